/*
 * Follows a session reminder from scheduling to notification without any backend. It favourites a
 * session, schedules a 15-minute reminder through EventFavorites and inspects the alarm that
 * Robolectric's AlarmManager shadow recorded. Instead of waiting for the alarm, it broadcasts the
 * alarm's saved intent to fire it immediately. It then checks the notification that was posted and
 * that the reminder was cleared.
 */
package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.pojo.RankingFavorite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** A reminder on a favourite session sets an alarm; when it goes off, AlarmReceiver shows the session and clears the reminder. */
@RunWith(AppTestRunner.class)
public class SessionAlarmTest {

    @Test
    public void aSessionReminderGoesOffAsANotification() throws Exception {
        FragmentActivity main = Attendees.open("/schedule");
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the fixture session to its local serial. The serial also becomes the
        // notification id checked below.
        long serial = Long.parseLong(Database.getSqliteDb().rawString("SELECT serial FROM event WHERE original_serial = 's-201'"));
        Event event = new Event(serial);
        // Favourites the session through the same toggle the schedule screen uses, before any
        // reminder is set.
        new RankingFavorite(event).toggle(null, main, 0);

        // scheduleReminder returns true when it set the alarm, and getReminder then reads back the
        // lead time in minutes.
        assertTrue(EventFavorites.scheduleReminder(event, 15));
        assertEquals(15, EventFavorites.getReminder(serial));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertNotNull("no alarm was set", alarm);
        // The trigger time is the session start minus the lead time in milliseconds; 15 minutes
        // gives 900000 ms before the start.
        assertEquals(event.getStartDate().getTime() - 15 * 60_000L, alarm.triggerAtTime);

        // Broadcasting the pending intent's saved intent runs the receiver right away, without
        // advancing the clock.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        context.sendBroadcast(fired);
        // Gives the broadcast time to be handled and the notification time to be posted.
        Screens.idle(300);
        // The notification is looked up by the local serial cast to int, so each session has its
        // own notification.
        Notification shown = shadowOf(context.getSystemService(NotificationManager.class)).getNotification((int) serial);
        assertNotNull("no notification", shown);
        assertEquals("Day Two Keynote", shadowOf(shown).getContentTitle().toString());
        // A reminder of 0 means none is left once the alarm has gone off.
        assertEquals(0, EventFavorites.getReminder(serial));
    }
}
