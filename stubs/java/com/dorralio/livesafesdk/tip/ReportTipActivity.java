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

/**
 * The SDK's screen for reporting a tip; the stand-in closes at once.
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
        finish();
    }
}
