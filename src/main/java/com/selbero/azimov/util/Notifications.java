/*
 * Creates notification channels and posts notifications that open an activity, using a single
 * default channel id. showNotificationForClass wraps a target activity class in an immutable
 * PendingIntent and hands it to showNotification, which builds and posts an auto-cancelling
 * notification with the default sound and vibration. createBroadcastIntent separately builds a
 * broadcast PendingIntent that carries a request code, a title and a subtitle as extras.
 */
package com.selbero.azimov.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;

public class Notifications {

  /**
   * Only does something when a NotificationManager is available; on Android, creating a channel
   * whose id already exists does not create a second one.
   */
  @TargetApi(26)
  public static void createChannel(Context ctx, String id, String name, String description, int importance) {
    NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

    if (notificationManager != null) {
      NotificationChannel mChannel = new NotificationChannel(id, name, importance);

      // Configure the notification channel.
      mChannel.setDescription(description);
      notificationManager.createNotificationChannel(mChannel);
    }
  }

  /**
   * showNotification posts every notification to this channel id, so a channel with this id must
   * be created before notifications show on Android 8 and later.
   */
  public static String DEFAULT_CHANNEL_ID = "com.pritelor.notifications.default";

  /**
   * Posts under the given id, so a later notification with the same id replaces the earlier one;
   * auto-cancel removes it once it is tapped.
   */
  public static void showNotification(Context context, String contentTitle, String text, PendingIntent intent, int id) {
    NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID)
            .setSmallIcon(R.drawable.d)
            .setContentTitle(contentTitle)
            .setAutoCancel(true)
            .setContentText(text)
            .setContentIntent(intent);
    Notification notification = mBuilder.build();
    // The default-sound and default-vibrate bits are OR-ed into the built notification so that any
    // defaults the builder already set are kept.
    notification.defaults |= (Notification.DEFAULT_SOUND);
    notification.defaults |= (Notification.DEFAULT_VIBRATE);

    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationManager != null) {
      notificationManager.notify(id, notification);
    }
  }

  public static void showNotificationForClass(Context context, String contentTitle, String text, Class clazz, int id) {
    Intent myIntent = new Intent(context, clazz);
    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // The notification id doubles as the request code, so PendingIntents for different ids stay
    // distinct and do not overwrite each other.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, id, myIntent, PendingIntent.FLAG_IMMUTABLE);

    showNotification(context, contentTitle, text, pendingIntent, id);
  }


  /**
   * Builds a broadcast PendingIntent to the given receiver class and puts the id into the extras
   * as "requestCode".
   */
  public static PendingIntent createBroadcastIntent(int id, String title, String subtitle, Class clazz) {
    Intent intent = new Intent(Controller.getAppContext(), clazz);
    intent.putExtra("requestCode", id);
    intent.putExtra("title", title);
    intent.putExtra("subtitle", subtitle);
    // FLAG_UPDATE_CURRENT refreshes the title and subtitle extras of an existing PendingIntent
    // with the same id and class instead of keeping the old ones.
    return PendingIntent.getBroadcast(Controller.getAppContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

}
