/*
 * Stand-in for the ZensaRix safety SDK (com.dorralio.livesafesdk), whose library is not in the tree
 * and not served here. Written from the project's callers only: the members they use, kept in memory.
 */
package com.dorralio.livesafesdk.tip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorralio.livesafesdk.base.ZensaRixSDK;

/**
 * Lists the tips submitted in this session.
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
        if (sdk != null) {
            for (Tip tip : sdk.getSubmittedTips()) {
                TextView row = new TextView(this);
                row.setText(tip.getCreated() + ": " + tip.getMessage());
                layout.addView(row);
            }
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }
}
