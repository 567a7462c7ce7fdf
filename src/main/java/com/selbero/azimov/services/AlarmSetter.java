/*
 * Reacts to its broadcast by setting a fresh-boot flag in the global preferences, which other code
 * reads later to run deferred work.
 */
package com.selbero.azimov.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AlarmSetter extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		
			SharedPreferences prefs = context.getSharedPreferences("prefsGlobal", Context.MODE_PRIVATE); // PrefsGlobal's store, where Model.runPostUpdateTasks reads the flag
		
		// commit writes synchronously, so the flag is on disk before onReceive returns.
		prefs.edit().putBoolean("AlarmSetter.PREF_FRESH_BOOT", true).commit();
		
	}
}
