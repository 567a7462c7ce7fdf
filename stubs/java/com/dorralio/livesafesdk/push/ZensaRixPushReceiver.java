/*
 * Stand-in for the ZensaRix safety SDK (com.dorralio.livesafesdk), whose library is not in the tree
 * and not served here. Written from the project's callers only: the members they use, kept in memory.
 */
package com.dorralio.livesafesdk.push;

import android.content.Context;

import java.util.Map;

public class ZensaRixPushReceiver {
    /**
     * True when the push was the SDK's own and was handled; this stand-in receives none.
     */
    public static boolean handleMessage(Context context, Map<String, String> data) {
        return false;
    }
}
