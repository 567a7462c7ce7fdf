/*
 * Stand-in for the ZensaRix safety SDK (com.dorralio.livesafesdk), whose library is not in the tree
 * and not served here. Written from the project's callers only: the members they use, kept in memory.
 */
package com.dorralio.livesafesdk.tip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorralio.livesafesdk.base.ZensaRixSDK;

/**
 * Reports a tip of one type (or an emergency message): a text box and a send button.
 */
public class ReportTipActivity extends Activity {

    private static final String EXTRA_TIP_TYPE = "tip_type";
    private static final String EXTRA_EMERGENCY_MESSAGE = "emergency_message";
    private static final int EMERGENCY_MESSAGE_TIP_TYPE = 14;

    public static Intent createIntent(Context context, TipType tipType) {
        return new Intent(context, ReportTipActivity.class).putExtra(EXTRA_TIP_TYPE, tipType);
    }

    public static Intent createEmergencyMessageIntent(Context context, String message) {
        return new Intent(context, ReportTipActivity.class).putExtra(EXTRA_EMERGENCY_MESSAGE, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TipType tipType = (TipType) getIntent().getSerializableExtra(EXTRA_TIP_TYPE);
        String message = getIntent().getStringExtra(EXTRA_EMERGENCY_MESSAGE);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(tipType != null ? tipType.getName() : "Emergency message");
        EditText text = new EditText(this);
        if (message != null) {
            text.setText(message);
        }
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(v -> {
            ZensaRixSDK sdk = ZensaRixSDK.getInstance();
            if (sdk != null) {
                sdk.submitTip(tipType != null ? tipType.getId() : EMERGENCY_MESSAGE_TIP_TYPE, text.getText().toString());
            }
            finish();
        });
        layout.addView(title);
        layout.addView(text);
        layout.addView(send);
        setContentView(layout);
    }
}
