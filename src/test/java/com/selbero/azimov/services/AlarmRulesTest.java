/*
 * Simulates a reboot against Robolectric's shadow AlarmManager. The test favourites a session and
 * schedules its reminder. It then cancels the scheduled alarm as a reboot would and hands
 * AlarmSetter a boot-completed intent. Last it refreshes the database. It passes when the refresh
 * schedules an alarm again at the same trigger time; boot mark first, then refresh, is the order
 * under test.
 */
package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.pojo.RankingFavorite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** A reboot loses the alarms: AlarmSetter marks the boot, and the next database refresh sets the stored reminders again. */
@RunWith(AppTestRunner.class)
public class AlarmRulesTest {

    @Test
    public void remindersAreSetAgainAfterAReboot() throws Exception {
        FragmentActivity main = Attendees.open("/schedule");
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        // The session's serial is read from the event database by its original_serial instead of
        // being written as a constant.
        long serial = Long.parseLong(Database.getSqliteDb().rawString("SELECT serial FROM event WHERE original_serial = 's-202'"));
        Event event = new Event(serial);
        // The session is made a favourite before its reminder is scheduled with 10, and scheduling
        // must report true.
        new RankingFavorite(event).toggle(null, main, 0);
        assertTrue(EventFavorites.scheduleReminder(event, 10));
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        ShadowAlarmManager.ScheduledAlarm before = alarms.peekNextScheduledAlarm();
        assertNotNull(before);

        // the reboot: the alarm is gone, the system tells the app
        alarmManager.cancel(before.operation);
        // Confirms no alarm is left, so any alarm found later was set by the refresh.
        assertNull(alarms.peekNextScheduledAlarm());
        new AlarmSetter().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

        Model.refreshDatabase(context, true);
        assertTrue("the reminder was not set again", Attendees.waitFor(() -> alarms.peekNextScheduledAlarm() != null));
        // An equal triggerAtTime shows the stored reminder itself was set again.
        assertEquals(before.triggerAtTime, alarms.peekNextScheduledAlarm().triggerAtTime);
    }
}
