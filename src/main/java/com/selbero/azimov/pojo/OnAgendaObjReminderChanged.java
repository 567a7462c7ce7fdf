package com.selbero.azimov.pojo;

import com.selbero.azimov.interfaces.AgendaObj;

/**
 * Bus event posted when the reminder of an agenda object was set or cancelled.
 */
public class OnAgendaObjReminderChanged {
    public final AgendaObj agendaObj;
    /**
     * true when a reminder is now set
     */
    public final boolean isReminder;

    public OnAgendaObjReminderChanged(AgendaObj agendaObj, boolean isReminder) {
        this.agendaObj = agendaObj;
        this.isReminder = isReminder;
    }
}
