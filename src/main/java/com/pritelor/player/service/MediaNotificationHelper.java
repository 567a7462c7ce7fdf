/*
 * Builds and posts a media-playback notification whose action row puts a play or pause button
 * between caller-added actions, and posts a separate idle notification. Builder collects icons,
 * text and intents, fills in defaults for the small icon, large icon and title in build, and
 * copies them into a single helper it creates at construction; creating the helper also registers
 * the notification channel on Android O and later. Actions added through addAction go into one
 * list shown before the center button or one shown after it. showNotification rebuilds the whole
 * notification from this state on every call, so setters only take effect at the next show. cancel
 * removes the playback notification but not the idle one, which is posted under a different id.
 */
package com.pritelor.player.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.util.Notifications;

import java.util.ArrayList;
import java.util.List;

public class MediaNotificationHelper {

    public static class Builder {

        /**
         * Created in the constructor, so actions added before build go straight into it, and build
         * returns this same instance every time it is called.
         */
        private final MediaNotificationHelper helper;
        private final Context context;
        /**
         * Zero means unset; no Builder method assigns it, so build always substitutes the default
         * small icon.
         */
        private int iconResId = 0;
        private Bitmap largeIcon;
        private String title;
        private String text;
        private String subText;
        private PendingIntent contentIntent;
        private PendingIntent dismissIntent;

        /**
         * Uses the default play and pause drawables for the center button.
         */
        public Builder(Context context, PendingIntent playIntent, PendingIntent pauseIntent) {
            this(context,
                    R.drawable.ic_notification_play, playIntent,
                    R.drawable.ic_notification_pause, pauseIntent);
        }

        public Builder(Context context, int playIcon, PendingIntent playIntent, int pauseIcon, PendingIntent pauseIntent) {
            // Both center actions are flagged compact, but addActions puts the center position
            // into the compact view whatever that flag says.
            this.helper = new MediaNotificationHelper(
                    context,
                    new MediaNotificationAction(playIcon, playIntent, true),
                    new MediaNotificationAction(pauseIcon, pauseIntent, true)
            );
            this.context = context;
        }

        /**
         * The third argument picks the side of the center button (true before it, false after it)
         * and the fourth asks for a compact-view slot; the helper's addAction applies the limits
         * on both.
         */
        public Builder addAction(int icon, PendingIntent pendingIntent,
                boolean compact, boolean forceCompact) {
            this.helper.addAction(icon, pendingIntent, compact, forceCompact);
            return this;
        }

        public Builder addPlayAction(PendingIntent pendingIntent, boolean compact,
                boolean forceCompact) {
            this.helper.addAction(R.drawable.ic_notification_play_action, pendingIntent, compact, forceCompact);
            return this;
        }

        public Builder addPauseAction(PendingIntent pendingIntent, boolean compact,
                boolean forceCompact) {
            this.helper.addAction(R.drawable.ic_notification_pause_action, pendingIntent, compact, forceCompact);
            return this;
        }

        public MediaNotificationHelper build() {
            // setup defaults
            if (iconResId == 0) {
                iconResId = R.drawable.ic_notification_small;
            }
            this.helper.setSmallIcon(iconResId);

            if (this.largeIcon == null) {
                // Decoded only when no large icon was given; the bitmap is kept in the builder, so
                // a second build reuses it instead of decoding again.
                this.largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large_icon);
            }
            this.helper.setLargeIcon(this.largeIcon);

            // set title/text
            if (this.title == null) {
                this.title = context.getString(R.string.media_notification_title);
            }
            this.helper.setTitle(this.title);
            // Text, subtext and both intents are copied even when null; showNotification passes
            // the text through and skips null intents.
            this.helper.setText(this.text);
            this.helper.setSubText(this.subText);
            this.helper.setContentIntent(this.contentIntent);
            this.helper.setDismissIntent(this.dismissIntent);

            return helper;
        }

        public Builder setContentIntent(PendingIntent contentIntent) {
            this.contentIntent = contentIntent;
            return this;
        }

        public Builder setSubText(String subText) {
            this.subText = subText;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDismissIntent(PendingIntent dismissIntent) {
            this.dismissIntent = dismissIntent;
            return this;
        }
    }

    private final Context context;
    private final NotificationManager notificationManager;
    private final MediaNotificationAction playAction;
    private final MediaNotificationAction pauseAction;
    /**
     * Actions placed before the center play/pause button, in the order they were added.
     */
    private final List<MediaNotificationAction> primaryActions;
    /**
     * Actions placed after the center play/pause button.
     */
    private final List<MediaNotificationAction> secondaryActions;
    private int smallIcon;
    private Bitmap largeIcon;
    private String title;
    private String text;
    private String subText;
    private PendingIntent contentIntent;
    private PendingIntent dismissIntent;
    /**
     * Number of actions granted a compact-view slot; addAction never lets it pass 2.
     */
    private int compactActionCount = 0;

    private MediaNotificationHelper(Context context,
            MediaNotificationAction playAction, MediaNotificationAction pauseAction) {
        this.context = context;
        this.playAction = playAction;
        this.pauseAction = pauseAction;
        this.primaryActions = new ArrayList<>();
        this.secondaryActions = new ArrayList<>();
        // May be null, in which case cancel and both show methods do nothing.
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel();
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notifications.createChannel(
                    this.context,
                    "com.pritelor.notifications.media",
                    this.context.getString(R.string.media_channel_name),
                    this.context.getString(R.string.media_channel_description),
                    NotificationManager.IMPORTANCE_HIGH
            );
        }
    }

    /**
     * Once four actions exist across both lists, further calls are dropped without notice. A
     * compact slot is granted only while fewer than two actions hold one, so three calls with
     * forceCompact true give compact, compact, not compact. compactIfPossible only decides whether
     * the action lands before or after the center button.
     */
    public void addAction(int icon, PendingIntent pendingIntent, boolean compactIfPossible,
            boolean forceCompact) {
        if (this.primaryActions.size() + this.secondaryActions.size() < 4) {
            // cannot go over max
            forceCompact = compactActionCount < 2
                    && forceCompact; // something that fits in the compact view
            if (forceCompact) {
                compactActionCount++;
            }
            MediaNotificationAction action = new MediaNotificationAction(
                    icon,
                    pendingIntent,
                    forceCompact
            );
            if (compactIfPossible) {
                primaryActions.add(action);
            } else {
                secondaryActions.add(action);
            }
        }
    }

    /**
     * Walks indices 0 through actionCount inclusive, so there is one extra slot for the center
     * button inserted right after the primary actions; secondary actions shift one position to the
     * right, which is why their compact index is i + 1. With two primary and one secondary action,
     * i=0 and 1 add the primaries, i=2 adds the center at position 2 and the secondary at 3, and
     * i=3 adds nothing.
     */
    private void addActions(NotificationCompat.Builder mBuilder, boolean isPlaying) {
        // add actions
        List<Integer> compactActions = new ArrayList<>();
        int actionCount = this.primaryActions.size() + this.secondaryActions.size();
        for (int i = 0; i <= actionCount; i++) {
            if (i < this.primaryActions.size()) { // simple case
                MediaNotificationAction action = this.primaryActions.get(i);
                mBuilder.addAction(action);
                if (action.isCompact()) {
                    compactActions.add(i);
                }
            } else { // depending on play state
                if (i == this.primaryActions.size()) { // center button
                    mBuilder.addAction(isPlaying ? this.pauseAction : this.playAction);
                    compactActions.add(i);
                }
                if (i < actionCount) {
                    MediaNotificationAction action = this.secondaryActions.get(
                            i - this.primaryActions.size()
                    );
                    mBuilder.addAction(action);
                    if (action.isCompact()) {
                        compactActions.add(i + 1);
                    }
                }
            }
        }

        // compact view indices
        int[] compactArray = new int[compactActions.size()];
        // MediaStyle takes an int array; the indices are already ascending because each is
        // recorded as its position is filled.
        for (int i = 0; i < compactArray.length; i++) {
            compactArray[i] = compactActions.get(i);
        }

        // configure media style
        MediaStyle mediaStyle = new MediaStyle();
        // The cancel button appears only when a dismiss intent was set.
        if (this.dismissIntent != null) {
            mediaStyle.setShowCancelButton(true);
            mediaStyle.setCancelButtonIntent(dismissIntent);
        }

        // finish building media style
        mediaStyle.setShowActionsInCompactView(compactArray);
        mBuilder.setStyle(mediaStyle);
    }

    public void cancel() {
        if (this.notificationManager != null) {
            // Same id as showNotification, so this removes the playback notification and leaves
            // the idle one in place.
            this.notificationManager.cancel(214754);
        }
    }

    public void setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDismissIntent(PendingIntent dismissIntent) {
        this.dismissIntent = dismissIntent;
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    /**
     * Ignores the stored title, text and icons: it uses a fixed idle icon, a title from SEMANTICS
     * and the default media title as text, is not ongoing, and shows its post time.
     */
    public void showIdleNotification() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.context, "com.pritelor.notifications.media");
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        mBuilder.setSmallIcon(com.selbero.azimov.R.drawable.ic_notification_idle);
        mBuilder.setContentTitle(SEMANTICS.mediaPlayerError());
        mBuilder.setContentText(this.context.getString(com.selbero.azimov.R.string.media_notification_title));
        mBuilder.setShowWhen(true);
        mBuilder.setOngoing(false);
        if (this.contentIntent != null) {
            mBuilder.setContentIntent(this.contentIntent);
        }

        // configure notification
        if (this.notificationManager != null) {
            // Posted under an id distinct from the playback notification, so both can be visible
            // at once.
            this.notificationManager.notify(214755, mBuilder.build());
        }
    }

    public void showNotification(boolean isPlaying) {
        // configure builder
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.context, "com.pritelor.notifications.media");
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        mBuilder.setSmallIcon(this.smallIcon);
        mBuilder.setLargeIcon(this.largeIcon);
        mBuilder.setContentTitle(this.title);
        mBuilder.setContentText(this.text);
        mBuilder.setSubText(subText);
        mBuilder.setShowWhen(false);
        // Ongoing while playing, so it cannot be swiped away; when paused it can, and the dismiss
        // intent is then attached as the delete intent.
        mBuilder.setOngoing(isPlaying);
        if (this.contentIntent != null) {
            mBuilder.setContentIntent(this.contentIntent);
        }
        if (!isPlaying && this.dismissIntent != null) {
            mBuilder.setDeleteIntent(this.dismissIntent);
        }

        // set actions
        addActions(mBuilder, isPlaying);

        // configure notification
        if (this.notificationManager != null) {
            this.notificationManager.notify(214754, mBuilder.build());
        }
    }

    /**
     * Action with an empty title that also records whether it asked for a slot in the compact
     * view.
     */
    private static class MediaNotificationAction extends NotificationCompat.Action {

        private final boolean compact;

        private MediaNotificationAction(int icon, PendingIntent pendingIntent, boolean compact) {
            super(icon, "", pendingIntent);
            this.compact = compact;
        }

        private boolean isCompact() {
            return this.compact;
        }
    }
}
