/*
 * Builds the ticket row of an event's details: createTicketView inflates the layout, adds it to
 * the parent and hands it to bindTicketView, which sets the status text and colour and a tap
 * handler that opens the ticket's url through a "/web" navigation.
 */
package com.selbero.azimov.factories;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.ITicketViewFactory;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.TicketStatus;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * Builds the ticket view of an event's details rows: the ticket's status, opening the ticket's
 * page when tapped.
 */
public class DetailTicketViewFactory implements ITicketViewFactory {

    @Override
    public View createTicketView(final TicketStatus ticketStatus, ViewGroup parent) {
        // Inflating with the parent but without attaching gives the row the parent's layout
        // params, so the next line must add it explicitly.
        View ticketView = LayoutInflater.from(Controller.getAppContext())
                .inflate(R.layout.detail_ticket_view, parent, false);
        parent.addView(ticketView);
        bindTicketView(ticketStatus, ticketView);
        return ticketView;
    }

    @Override
    public void bindTicketView(final TicketStatus ticketStatus, View ticketView) {
        TextView status = ticketView.findViewById(R.id.ticket_status);
        status.setTextColor(ticketStatus.statusColor);
        status.setText(ticketStatus.statusText);
        ticketView.setOnClickListener(v -> {
            // the ticket's page opens in the in-app browser
            Nav nav = new Nav("/web");
            // The url is read from the captured status when tapped, not when bound.
            nav.setTargetUrl(ticketStatus.url);
            ReplaceInfoUtil.openNav(nav);
        });
    }
}
