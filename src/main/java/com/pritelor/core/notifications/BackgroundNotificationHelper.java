/*
 * Builds and posts a local notification from a Nav request. It picks an icon and a channel, sets
 * the tap intent from the Nav's alert Nav, and adds optional OK and Cancel actions. Each action
 * opens either its own URL or the original Nav. The hash of the Nav's URL is both the
 * PendingIntent request code and the notification id, so showing the same Nav again replaces its
 * earlier notification instead of adding another. Beacon major and action id are copied onto every
 * derived Nav, so the follow-up navigation carries them.
 */
package com.pritelor.core.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Notifications;
import com.selbero.azimov.util.Util;

/**
 * Helper to build and show local notifications
 */

public class BackgroundNotificationHelper {

    /**
     * Create and show a local notification
     *
     * @param nav The Nav object request
     */
    public void showNotification(Nav nav) {
        final Context context = Controller.getAppContext();
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager nothing can be shown, so the request is dropped after a
        // debug log.
        if (notificationManager == null) {
            Log.debug("BackgroundNotification", "No NotificationManager found");
            return;
        }

        // A non-positive id means no drawable name was given or it did not resolve, so the bundled
        // notification icon is used; the builder needs a valid small icon.
        int iconResId = 0;
        if (nav.getAlertPictureUrl() != null) {
            iconResId = Reflect.getResourceId("drawable", nav.getAlertPictureUrl());
        }

        if (iconResId <= 0) {
            iconResId = R.drawable.notificationIcon;
        }

        final String title = context.getString(R.string.appName);
        final String message = nav.getAlertMessage();

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        bigTextStyle.setSummaryText(title);

        // The same URL always yields the same code, so a second call for one Nav reuses the id and
        // replaces the first notification. The value may be negative, which notify accepts.
        final int requestCode = nav.buildUrl(false).hashCode();
        final String beaconMajor = nav.getBeaconMajor();
        final String beaconActionId = nav.getBeaconActionId();

        // Beacon fields are copied onto the alert Nav before its intent is built, so the tapped
        // navigation keeps them.
        Nav alertNav = nav.getAlertNav();
        PendingIntent pendingIntentWrapper = null;
        if (alertNav != null) {
            alertNav.setBeaconMajor(beaconMajor);
            alertNav.setBeaconActionId(beaconActionId);
            pendingIntentWrapper = alertNav.buildNotificationIntent(requestCode);
        }

        // The SDK check comes first, so getNotificationChannel, which exists only from Android O,
        // is never called on older versions. An empty id or a channel that is not registered both
        // fall back to the default channel.
        String channelId = nav.getAlertChannelId();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !Util.isNotEmpty(channelId)) {
            channelId = Notifications.DEFAULT_CHANNEL_ID;
        } else if (notificationManager.getNotificationChannel(channelId) == null) {
            channelId = Notifications.DEFAULT_CHANNEL_ID;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setSmallIcon(iconResId);
        builder.setContentTitle(title);
        builder.setAutoCancel(true);
        builder.setContentText(message);
        builder.setStyle(bigTextStyle);

        if (pendingIntentWrapper != null) {
            builder.setContentIntent(pendingIntentWrapper);
        }

        // The OK action appears only when it has a label. Its target is a new Nav parsed from the
        // OK URL when one is set, otherwise the original Nav.
        if (Util.isNotEmpty(nav.getAlertOk())) {
            PendingIntent okPendingIntent = null;
            if (!TextUtils.isEmpty(nav.getAlertOkUrl())) {
                Nav okNav = new Nav(Uri.parse(nav.getAlertOkUrl()));
                okNav.setBeaconMajor(beaconMajor);
                okNav.setBeaconActionId(beaconActionId);
                okPendingIntent = okNav.buildNotificationIntent(requestCode);
            } else {
                okPendingIntent = nav.buildNotificationIntent(requestCode);
            }
            builder.addAction(new NotificationCompat.Action(0, nav.getAlertOk(), okPendingIntent));
        }

        // Cancel follows the same rules as OK: it is shown only when labelled and opens the Cancel
        // URL, or else the original Nav.
        if (Util.isNotEmpty(nav.getAlertCancel())) {
            PendingIntent cancelPendingIntent = null;
            if (!TextUtils.isEmpty(nav.getAlertCancelUrl())) {
                Nav cancelNav = new Nav(Uri.parse(nav.getAlertCancelUrl()));
                cancelNav.setBeaconMajor(beaconMajor);
                cancelNav.setBeaconActionId(beaconActionId);
                cancelPendingIntent = cancelNav.buildNotificationIntent(requestCode);
            } else {
                cancelPendingIntent = nav.buildNotificationIntent(requestCode);
            }
            builder.addAction(new NotificationCompat.Action(0, nav.getAlertCancel(), cancelPendingIntent));
        }

        notificationManager.notify(requestCode, builder.build());
    }

}
