package com.selbero.azimov.pojo;

import com.selbero.azimov.interfaces.AgendaObj;

/**
 * Bus event posted when an agenda object was added to or removed from the device calendar.
 */
public class OnAgendaObjCalendarChanged {
    public final AgendaObj agendaObj;
    /**
     * true when the change was made with the default settings (it applies to the siblings too)
     */
    public final boolean isReminder;

    public OnAgendaObjCalendarChanged(AgendaObj agendaObj, boolean isReminder) {
        this.agendaObj = agendaObj;
        this.isReminder = isReminder;
    }
}
