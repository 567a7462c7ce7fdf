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
import com.selbero.azimov.model.Database;
import com.selbero.azimov.util.SqliteDB;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Beacon triggers: a visit at a beacon of the event data fires the beacon's action as a notification, once. */
@RunWith(AppTestRunner.class)
public class BeaconTriggerTest {

    @Test
    public void anArrivalAtABeaconShowsItsActionOnce() throws Exception {
        BeaconComponent beacons = withBeaconData();
        BeaconDevice device = beacons.getBeaconDAOFactory().getBeaconDao().getBySerial("7");
        assertNotNull("the beacon was not loaded", device);
        assertEquals(1, device.getActions().size());
        BeaconController controller = beacons.getBeaconController();

        controller.handleVisit(new GenericBeaconVisit("7", TriggerType.ARRIVAL, -60, System.currentTimeMillis(), 0, null));
        controller.handleVisit(new GenericBeaconVisit("7", TriggerType.ARRIVAL, -60, System.currentTimeMillis(), 0, null));
        Screens.idle(200);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
        long welcomes = shown.stream()
                .filter(n -> "Welcome to Hall A".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))).count();
        assertEquals("notifications: " + shown, 1, welcomes);
        assertTrue(beacons.getBeaconHelper().getLastTriggerTimes().containsKey("70"));
    }

    @Test
    public void aWeakSignalOrADepartureFiresNothing() throws Exception {
        BeaconComponent beacons = withBeaconData();
        beacons.getBeaconController().handleVisit(new GenericBeaconVisit("7", TriggerType.ARRIVAL, -90, System.currentTimeMillis(), 0, null));
        beacons.getBeaconController().handleVisit(new GenericBeaconVisit("7", TriggerType.DEPARTURE, -60, System.currentTimeMillis(), 0, null));
        Screens.idle(200);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Shadows.shadowOf(manager).getAllNotifications().isEmpty());
        assertTrue(beacons.getBeaconHelper().getLastTriggerTimes().isEmpty());
    }

    /** The event database with one beacon (serial 7) whose action greets arrivals with a signal above -80 dBm. */
    private static BeaconComponent withBeaconData() throws Exception {
        Screens.open("/richpush"); // the app as started: model and event database
        SqliteDB sqlite = Database.getSqliteDb();
        assertNotNull("no event database", sqlite);
        SQLiteDatabase db = sqlite.getDatabase();
        // the beacon tables as the event data delivers them (the bundled demo event has no beacons)
        db.execSQL("CREATE TABLE IF NOT EXISTS beacon_device (serial TEXT, major TEXT, minor TEXT, label TEXT, original_serial TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS beacon_action (serial TEXT, message TEXT, deep_link_url TEXT, trigger_time_start TEXT,"
                + " trigger_time_stop TEXT, on_departure INTEGER, on_arrival INTEGER, linger_seconds INTEGER, fallback_deep_link_url TEXT,"
                + " fallback_message TEXT, background_mode INTEGER, in_range INTEGER, track_footfall INTEGER, trigger_frequency INTEGER,"
                + " trigger_min_rssi INTEGER, trigger_max_rssi INTEGER, description TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS beacon_link (beacon_device_serial TEXT, beacon_action_serial TEXT)");
        db.execSQL("INSERT INTO beacon_device VALUES ('7', '1', '2', 'Hall A door', 'b-hall-a')");
        db.execSQL("INSERT INTO beacon_action VALUES ('70', 'Welcome to Hall A', '', NULL, NULL, 0, 1, 0, '', '', 1, 1, 0, 0, -80, 0, 'hall a')");
        db.execSQL("INSERT INTO beacon_link VALUES ('7', '70')");

        BeaconComponent beacons = Product.getInstance().getAppComponent(BeaconComponent.class);
        beacons.getBeaconDAOFactory().onDatabaseUpdateComplete();
        return beacons;
    }
}
