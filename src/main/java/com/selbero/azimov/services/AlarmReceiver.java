/*
 * Turns a fired reminder broadcast into a user notification that opens the main activity, then
 * clears the stored reminder with the same request code. The title, subtitle and request code come
 * from the intent extras.
 */
package com.selbero.azimov.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selbero.azimov.Loader;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Notifications;

/**
 * Receiver for all reminders set by the app.
 */
public class AlarmReceiver extends BroadcastReceiver {

  private static final String TAG = "AlarmReceiver";

  private static final String DEFAULT_TITLE = "Reminder";

  public void onReceive(Context context, Intent intent) {

    String title = DEFAULT_TITLE;
    String subtitle = "";
    // These defaults survive if reading the extras throws, for example when the intent has no
    // extras bundle, so a notification is still shown.
    int requestCode = 0;
    try {

      Bundle extras = intent.getExtras();

      requestCode = extras.getInt("requestCode");

      // Bundle.getString returns null for a missing key, which replaces the default title.
      title = extras.getString("title");

      subtitle = extras.getString("subtitle");

    } catch (Exception e) {
      Log.debug(TAG, e.toString());
    }

    Notifications.showNotificationForClass(context, title, subtitle, Loader.getMainActivityClass(), requestCode);
    // The request code ties the notification to the stored reminder, so this clears the entry that
    // fired.
    EventFavorites.clearReminders(requestCode, true);

  }
}
