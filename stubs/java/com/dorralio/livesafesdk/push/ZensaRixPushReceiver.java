/*
 * Stand-in for the ZensaRix safety SDK (com.dorralio.livesafesdk), which no registry serves: a plain
 * stand-in with only the members the project calls, written from its callers, so that the
 * project's code runs. It talks to no safety service.
 */
package com.dorralio.livesafesdk.push;

import android.content.Context;

import java.util.Map;

public final class ZensaRixPushReceiver {

    private ZensaRixPushReceiver() {
    }

    /**
     * Whether the SDK handled the push message; the stand-in handles none, so the app's own push
     * handling takes it.
     */
    public static boolean handleMessage(Context context, Map<String, String> data) {
        return false;
    }
}
