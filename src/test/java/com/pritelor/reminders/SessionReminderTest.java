/*
 * Drives session reminders through the app's ReminderUseCase and Robolectric's alarm and
 * notification shadows. Toggling an off reminder for session 9 should turn it on and schedule one
 * alarm. Delivering that alarm's saved intent to RemindersAlarmReceiver should show one
 * notification titled with the session's name, and toggling again should turn it off and clear the
 * alarm. A reminder in the disabled state comes back unchanged and schedules nothing. Suspending
 * calls run through a runBlocking helper.
 */
package com.pritelor.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pritelor.core.model.ObjectIdentifier;
import com.pritelor.core.model.ObjectType;
import com.pritelor.core.model.Product;
import com.pritelor.reminders.feature.data.model.Reminder;
import com.pritelor.reminders.feature.data.model.ReminderStatus;
import com.pritelor.reminders.feature.domain.ReminderUseCase;
import com.pritelor.reminders.feature.receiver.RemindersAlarmReceiver;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.fragments.Screens;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

/** Session reminders: turning one on sets an alarm, the alarm shows the session's notification, turning it off cancels it. */
@RunWith(AppTestRunner.class)
public class SessionReminderTest {

    @Test
    public void aReminderSetsAnAlarmThatNotifiesAndIsCancelledWhenTurnedOff() throws Exception {
        Screens.open("/richpush"); // the app as started: model and event database
        Context app = RuntimeEnvironment.getApplication();
        // A new use case is created from the component for each test.
        ReminderUseCase reminders = Product.getInstance().getAppComponent(RemindersComponent.class).createUseCase();
        // session 9 of the event data, "Testing Android Without a Device", starts on 2026-12-18 10:30 (a reminder is set only before a session starts)
        Reminder off = new Reminder(new ObjectIdentifier(new ObjectType("session", null), "9"), ReminderStatus.ReminderOff);

        // toggleStatus turns ReminderOff into ReminderOn; the returned reminder carries the new
        // status.
        Reminder on = await(c -> reminders.toggleStatus(off, c));
        assertEquals(ReminderStatus.ReminderOn, on.getStatus());
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm is polled for rather than checked at once: the loop idles in 100 ms steps, at
        // most 300 times, until one is scheduled.
        for (int i = 0; i < 300 && alarms.getScheduledAlarms().isEmpty(); i++) {
            Screens.idle(100);
        }
        assertEquals(1, alarms.getScheduledAlarms().size());

        // the alarm goes off
        Intent fired = Shadows.shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        // The receiver is called directly with the intent saved in the alarm's PendingIntent, as
        // the system would call it when the alarm fires.
        new RemindersAlarmReceiver().onReceive(app, fired);
        List<Notification> shown = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        // The title is read from the notification's extras through String.valueOf, so a missing
        // title compares as the text null and fails.
        assertEquals("Testing Android Without a Device", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));

        // turned off again: no alarm is left
        Reminder again = await(c -> reminders.toggleStatus(new Reminder(on.getObjectIdentifier(), ReminderStatus.ReminderOn), c));
        // Toggling a ReminderOn reminder gives ReminderOff; the loop then waits, with the same
        // limits, for the alarm list to empty.
        assertEquals(ReminderStatus.ReminderOff, again.getStatus());
        for (int i = 0; i < 300 && !alarms.getScheduledAlarms().isEmpty(); i++) {
            Screens.idle(100);
        }
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aDisabledReminderIsNotTurnedOnAndSetsNoAlarm() throws Exception {
        Screens.open("/richpush");
        Context app = RuntimeEnvironment.getApplication();
        ReminderUseCase reminders = Product.getInstance().getAppComponent(RemindersComponent.class).createUseCase();
        Reminder disabled = new Reminder(new ObjectIdentifier(new ObjectType("session", null), "2"), ReminderStatus.ReminderDisabled);

        // A disabled reminder is returned equal to the one passed in, so toggling leaves its
        // status unchanged.
        assertEquals(disabled, await(c -> reminders.toggleStatus(disabled, c)));
        // A fixed 500 ms idle gives any scheduling a chance to happen before the check that none
        // did.
        Screens.idle(500);
        assertTrue(Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @SuppressWarnings("unchecked")
    static <T> T await(Function1<Continuation<? super T>, Object> call) throws InterruptedException {
        // Runs the suspend call to completion on the current thread and returns its result as T;
        // exceptions from the call propagate.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> call.invoke((Continuation<? super T>) c));
    }
}
