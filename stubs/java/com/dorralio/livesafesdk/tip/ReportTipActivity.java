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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorralio.livesafesdk.base.TipTypeTable;
import com.dorralio.livesafesdk.base.ZensaRixSDK;

/**
 * The SDK's screen for reporting a tip: the tip type's name, a message and a send button; a sent tip is
 * kept by the SDK and the screen closes. An empty message is not sent.
 */
public class ReportTipActivity extends Activity {

    public static final String EXTRA_TIP_TYPE_ID = "tip_type_id";
    public static final String EXTRA_EMERGENCY_MESSAGE = "emergency_message";

    public static Intent createIntent(Context context, TipType tipType) {
        return new Intent(context, ReportTipActivity.class)
            .putExtra(EXTRA_TIP_TYPE_ID, tipType == null ? 0 : tipType.getId());
    }

    public static Intent createEmergencyMessageIntent(Context context, String message) {
        return new Intent(context, ReportTipActivity.class)
            .putExtra(EXTRA_EMERGENCY_MESSAGE, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int tipTypeId = getIntent().getIntExtra(EXTRA_TIP_TYPE_ID, 0);
        String emergencyMessage = getIntent().getStringExtra(EXTRA_EMERGENCY_MESSAGE);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(emergencyMessage != null ? "Emergency message" : TipTypeTable.init(this).get(tipTypeId).getName());
        final EditText message = new EditText(this);
        message.setHint("What happened?");
        if (emergencyMessage != null) {
            message.setText(emergencyMessage);
        }
        final TextView error = new TextView(this);
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(v -> {
            String text = message.getText().toString().trim();
            ZensaRixSDK sdk = ZensaRixSDK.getInstance();
            if (text.isEmpty()) {
                error.setText("Please describe what happened.");
            } else if (sdk == null || sdk.getOrganization() == null) {
                error.setText("The safety service is not available.");
            } else {
                sdk.submitTip(tipTypeId, text);
                finish();
            }
        });
        layout.addView(title);
        layout.addView(message);
        layout.addView(error);
        layout.addView(send);
        setContentView(layout);
    }
}
