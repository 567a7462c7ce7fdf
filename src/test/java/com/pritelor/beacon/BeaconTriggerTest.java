/*
 * Drives the beacon controller with made-up visits for serial 7. It then checks what the app
 * posted, read through Robolectric's shadow notification manager, and the helper's map of last
 * trigger times. Each test first opens the app and marks the beacon database update complete, so
 * the DAO can return the beacon. Visits go through handleVisit, and the test waits through
 * Screens.idle before reading any result.
 */
package com.pritelor.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.pritelor.beacon.visit.GenericBeaconVisit;
import com.pritelor.core.model.Product;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.fragments.Screens;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Beacon triggers: a visit at a beacon of the event data fires the beacon's action as a notification, once. */
@RunWith(AppTestRunner.class)
public class BeaconTriggerTest {

    @Test
    public void anArrivalAtABeaconShowsItsActionOnce() throws Exception {
        // Prepares the app and its beacon data; the assertNotNull below reports the case where
        // serial 7 was still not loaded.
        BeaconComponent beacons = withBeaconData();
        BeaconDevice device = beacons.getBeaconDAOFactory().getBeaconDao().getBySerial("7");
        assertNotNull("the beacon was not loaded", device);
        assertEquals(1, device.getActions().size());
        BeaconController controller = beacons.getBeaconController();

        // Two identical arrivals at -60, stronger than the -80 threshold, at almost the same
        // instant; the test expects the action to show for only one of them.
        controller.handleVisit(new GenericBeaconVisit("7", TriggerType.ARRIVAL, -60, System.currentTimeMillis(), 0, null));
        controller.handleVisit(new GenericBeaconVisit("7", TriggerType.ARRIVAL, -60, System.currentTimeMillis(), 0, null));
        // Gives the app 200 ms to post its notifications before the shadow manager is read.
        Screens.idle(200);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
        // Counts only notifications whose text is this beacon's greeting, so anything else the app
        // posts cannot change the count; 1 means the second arrival did not show it again.
        long welcomes = shown.stream()
                .filter(n -> "Welcome to Hall A".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))).count();
        assertEquals("notifications: " + shown, 1, welcomes);
        // The helper must have recorded a trigger time under key "70" once the action fired.
        assertTrue(beacons.getBeaconHelper().getLastTriggerTimes().containsKey("70"));
    }

    @Test
    public void aWeakSignalOrADepartureFiresNothing() throws Exception {
        BeaconComponent beacons = withBeaconData();
        // -90 is weaker than the -80 threshold, so this arrival must not fire.
        beacons.getBeaconController().handleVisit(new GenericBeaconVisit("7", TriggerType.ARRIVAL, -90, System.currentTimeMillis(), 0, null));
        // A departure must not fire even with a strong -60 signal, since the action greets
        // arrivals.
        beacons.getBeaconController().handleVisit(new GenericBeaconVisit("7", TriggerType.DEPARTURE, -60, System.currentTimeMillis(), 0, null));
        Screens.idle(200);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Shadows.shadowOf(manager).getAllNotifications().isEmpty());
        // Nothing fired, so no trigger time may be recorded, unlike the "70" entry in the first
        // test.
        assertTrue(beacons.getBeaconHelper().getLastTriggerTimes().isEmpty());
    }

    /** The event data's beacons: serial 7 greets arrivals with a signal above -80 dBm. */
    private static BeaconComponent withBeaconData() throws Exception {
        Screens.open("/richpush"); // the app as started: model and event database
        BeaconComponent beacons = Product.getInstance().getAppComponent(BeaconComponent.class);
        // Called before the DAO is queried so that it works from the event database the screen
        // opened.
        beacons.getBeaconDAOFactory().onDatabaseUpdateComplete();
        return beacons;
    }
}
