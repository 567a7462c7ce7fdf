/*
 * Plays one audio item at a time: a start command with the play action releases any earlier
 * player, builds a new one for the URI, starts it and shows a media notification whose resume,
 * pause and dismiss actions come back as start commands. Bound clients get a binder that reads
 * title, state and position, seeks, toggles play and stops. The service forwards its player's
 * errors and state changes to the one bound listener and stops itself when playback reaches its
 * end. The service manager hears of each start and of each stop made through stopPlayback.
 */
package com.pritelor.player.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.pritelor.core.model.Product;
import com.pritelor.player.AzimovMediaPlayer;
import com.pritelor.player.AzimovMediaPlayerFactory;
import com.pritelor.player.GenericAzimovMediaPlayerFactory;
import com.selbero.azimov.Loader;

/**
 * Headless service that plays one audio item and shows its media notification.
 *
 * Start it with {@link #ACTION_PLAY}, the media URI as data and the EXTRA_TITLE / EXTRA_SUBTITLE
 * texts; the notification's buttons send ACTION_RESUME, ACTION_PAUSE and ACTION_STOP. Screens bind
 * to it (without creating it) and drive it through {@link AudioServiceBinder}.
 */
public class AudioService extends Service implements AzimovMediaPlayer.EventListener {

    public static final String ACTION_PLAY = "com.pritelor.player.action.PLAY";
    public static final String ACTION_RESUME = "com.pritelor.player.action.RESUME";
    public static final String ACTION_PAUSE = "com.pritelor.player.action.PAUSE";
    public static final String ACTION_STOP = "com.pritelor.player.action.STOP";
    /**
     * Intent extra keys for the notification's title and text; createPlayIntent fills both.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUBTITLE = "subtitle";

    /**
     * Hears the player of the service.
     */
    public interface AudioEventListener {

        void onError(Exception error);

        void onPlayerStateChanged(int state, boolean playWhenReady);
    }

    /**
     * The bound screens' handle on the playing item.
     */
    public class AudioServiceBinder extends Binder {

        /**
         * Only one listener is held: a second screen setting its own replaces the first, and null
         * stops forwarding.
         */
        public void setEventListener(AudioEventListener listener) {
            eventListener = listener;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        /**
         * @return the player's playback state, 1 (idle) when nothing plays.
         */
        public int getState() {
            // With no player each getter here returns a fixed default: state 1, buffer 0 percent,
            // position 0 and duration -1; isPlaying is false.
            return player == null ? 1 : player.getState();
        }

        /**
         * @return true once the media is ready to play.
         */
        public boolean isReady() {
            return getState() == 4;
        }

        public int getBufferPercentage() {
            return player == null ? 0 : player.getBufferPercentage();
        }

        public long getCurrentPosition() {
            return player == null ? 0 : player.getCurrentPosition();
        }

        public long getDuration() {
            return player == null ? -1 : player.getDuration();
        }

        public boolean isPlaying() {
            // Reports the play-when-ready flag, so an item still buffering with play requested
            // already reads true.
            return player != null && player.isPlayWhenReady();
        }

        public void seekTo(long time) {
            if (player != null) {
                player.seekTo(time);
            }
        }

        public void setPlayWhenReady(boolean playWhenReady) {
            // Routed through the service's method, which also refreshes the notification; calling
            // the player directly would leave it stale.
            AudioService.this.setPlayWhenReady(playWhenReady);
        }

        public void stopService() {
            stopPlayback();
        }
    }

    private final AudioServiceBinder binder = new AudioServiceBinder();
    private AzimovMediaPlayer player;
    private MediaNotificationHelper notificationHelper;
    private AudioEventListener eventListener;
    private String title;
    private String subtitle;

    public static Intent createPlayIntent(Context context, Uri uri, String title, String subtitle) {
        return new Intent(context, AudioService.class)
                .setAction(ACTION_PLAY)
                .setData(uri)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_SUBTITLE, subtitle);
    }

    /**
     * Protected, so a subclass can supply another player factory or service manager.
     */
    protected AzimovMediaPlayerFactory createPlayerFactory() {
        return new GenericAzimovMediaPlayerFactory();
    }

    protected AudioServiceManager getServiceManager() {
        return Product.getInstance().getAppComponent(AudioServiceManager.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent may be null; it then matches no action and the service just returns.
        final String action = intent == null ? null : intent.getAction();
        // A play command without a URI is ignored.
        if (ACTION_PLAY.equals(action) && intent.getData() != null) {
            play(intent.getData(), intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_SUBTITLE));
        } else if (ACTION_RESUME.equals(action)) {
            setPlayWhenReady(true);
        } else if (ACTION_PAUSE.equals(action)) {
            setPlayWhenReady(false);
        } else if (ACTION_STOP.equals(action)) {
            stopPlayback();
        }
        // Not sticky: if the system kills the process, the service is not restarted with a null
        // intent.
        return START_NOT_STICKY;
    }

    private void play(Uri uri, String title, String subtitle) {
        // Releasing first keeps a single player alive when a new item replaces the current one.
        releasePlayer();
        this.title = title;
        this.subtitle = subtitle;

        player = createPlayerFactory().create(this, uri, 0);
        player.setEventListener(this);
        player.setPlayWhenReady(true);

        // Resume, pause and dismiss each send a start command back to this service with their own
        // request code; tapping the notification body opens the main activity.
        notificationHelper = new MediaNotificationHelper.Builder(this,
                servicePendingIntent(ACTION_RESUME, 1),
                servicePendingIntent(ACTION_PAUSE, 2))
                .setTitle(title)
                .setText(subtitle)
                .setContentIntent(PendingIntent.getActivity(this, 0,
                        new Intent(this, Loader.getMainActivityClass()),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setDismissIntent(servicePendingIntent(ACTION_STOP, 3))
                .build();
        // true matches the play request just made; setPlayWhenReady later passes its own flag the
        // same way.
        notificationHelper.showNotification(true);

        getServiceManager().notifyServiceStarted(AudioService.class);
    }

    private PendingIntent servicePendingIntent(String action, int requestCode) {
        // Immutable pending intents; an equal one already registered is updated in place.
        return PendingIntent.getService(this, requestCode,
                new Intent(this, AudioService.class).setAction(action),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Without a player the command is ignored and the notification is left as it is.
     */
    private void setPlayWhenReady(boolean playWhenReady) {
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
            if (notificationHelper != null) {
                notificationHelper.showNotification(playWhenReady);
            }
        }
    }

    /**
     * Unlike onDestroy, this path also tells the service manager and stops the service; stopSelf
     * then leads to onDestroy, whose repeat cleanup finds player and helper already null.
     */
    private void stopPlayback() {
        releasePlayer();
        if (notificationHelper != null) {
            notificationHelper.cancel();
            notificationHelper = null;
        }
        getServiceManager().notifyServiceStopped(AudioService.class);
        stopSelf();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        if (notificationHelper != null) {
            notificationHelper.cancel();
            notificationHelper = null;
        }
        super.onDestroy();
    }

    // ----------------------------------------------------------------------------------- //
    //  PLAYER LISTENER.
    // ----------------------------------------------------------------------------------- //

    @Override
    public void onError(Exception error) {
        // The playing notification is swapped for an idle one; the player is kept, so a later play
        // command or stop still releases it.
        if (notificationHelper != null) {
            notificationHelper.cancel();
            notificationHelper.showIdleNotification();
        }
        // Copied to a local so the null check and the call use the same listener.
        final AudioEventListener listener = eventListener;
        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        final AudioEventListener listener = eventListener;
        if (listener != null) {
            // The listener hears every state, the final one included, before stopPlayback releases
            // the player.
            listener.onPlayerStateChanged(playbackState, playWhenReady);
        }
        // Playback ran to its end: stop the service.
        if (playbackState == 5) {
            stopPlayback();
        }
    }
}
