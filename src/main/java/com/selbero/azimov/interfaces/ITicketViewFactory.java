package com.selbero.azimov.interfaces;

import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.pojo.TicketStatus;

/**
 * Builds the view that shows a ticket's status and binds a new status to it.
 */
public interface ITicketViewFactory {

    View createTicketView(TicketStatus ticketStatus, ViewGroup parent);

    void bindTicketView(TicketStatus ticketStatus, View ticketView);
}
