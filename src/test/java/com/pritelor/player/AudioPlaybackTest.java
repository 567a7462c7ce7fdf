/*
 * Starts the audio service under Robolectric with a play intent for a track served on port 8089,
 * then checks that exactly one notification shows the track title and that the audio service
 * manager reports AudioService as current. A stop intent on the same controller must then remove
 * the notification and clear the current service. Robolectric's media player only plays sources it
 * has MediaInfo for, so the track is registered before the service starts.
 */
package com.pritelor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.pritelor.core.model.Product;
import com.pritelor.player.service.AudioService;
import com.pritelor.player.service.AudioServiceManager;
import com.selbero.azimov.AppTestRunner;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Playing audio: the audio service plays a track with its notification and the app knows it runs; stopping ends both. */
@RunWith(AppTestRunner.class)
public class AudioPlaybackTest {

    @Test
    public void playingATrackShowsItsNotificationUntilStopped() {
        Context app = RuntimeEnvironment.getApplication();
        // The manager is taken from the app component, so it tracks the same service the
        // controller runs.
        AudioServiceManager services = Product.getInstance().getAppComponent(AudioServiceManager.class);
        // the device can play the track (Robolectric's media player knows its length)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8089/media/keynote.mp3"),
                new ShadowMediaPlayer.MediaInfo(180_000, 0));
        // Uses the same URL as the MediaInfo above (180000 ms long, no preparation delay); with
        // another URL the shadow player would have no info to play.
        ServiceController<AudioService> service = Robolectric.buildService(AudioService.class,
                AudioService.createPlayIntent(app, Uri.parse("http://127.0.0.1:8089/media/keynote.mp3"), "Opening Keynote", "Day 1"));
        // create() then startCommand with flags 0 and start id 1 delivers the play intent.
        service.create().startCommand(0, 1);
        // Runs the work posted to the main looper so that playback and its notification exist
        // before the checks.
        ShadowLooper.idleMainLooper();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Opening Keynote", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        // While playing, the manager reports the service class itself.
        assertEquals(AudioService.class, services.getCurrentService());

        // withIntent swaps in a stop intent and sends it as start id 2; the checks below read the
        // result without idling the looper again.
        service.withIntent(new android.content.Intent(app, AudioService.class).setAction(AudioService.ACTION_STOP)).startCommand(0, 2);
        assertTrue(Shadows.shadowOf(notifications).getAllNotifications().isEmpty());
        assertNull(services.getCurrentService());
    }
}
