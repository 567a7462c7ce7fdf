/*
 * Stand-in for the ZensaRix safety SDK (com.dorralio.livesafesdk), which no registry serves: a plain
 * stand-in with only the members the project calls, written from its callers, so that the
 * project's code runs. It talks to no safety service.
 */
package com.dorralio.livesafesdk.tip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorralio.livesafesdk.base.TipTypeTable;
import com.dorralio.livesafesdk.base.ZensaRixSDK;

/**
 * The SDK's list of previously submitted tips: each tip's type and message, the first one first.
 */
public class TipHistoryActivity extends Activity {

    public static Intent createIntent(Context context) {
        return new Intent(context, TipHistoryActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ZensaRixSDK sdk = ZensaRixSDK.getInstance();
        if (sdk == null || sdk.getSubmittedTips().isEmpty()) {
            TextView none = new TextView(this);
            none.setText("You have not submitted any tips.");
            layout.addView(none);
        } else {
            TipTypeTable types = TipTypeTable.init(this);
            for (Tip tip : sdk.getSubmittedTips()) {
                TextView row = new TextView(this);
                row.setText(types.get(tip.getTipTypeId()).getName() + ": " + tip.getMessage());
                layout.addView(row);
            }
        }
        setContentView(layout);
    }
}
