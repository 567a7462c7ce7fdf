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

public class ScheduleTicketViewFactory implements ITicketViewFactory {


    @Override
    public void bindTicketView(final TicketStatus ticketStatus, View ticketView) {
        //set right status text and text color
        TextView ticketStatusTv = ticketView.findViewById(R.id.ticket_status);
        ticketStatusTv.setTextColor(ticketStatus.statusColor);
        ticketStatusTv.setText(ticketStatus.statusText);

        // set onclicklistner
        ticketView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens the ticket's url through the in-app "/web" route, not an external
                // browser.
                Nav nav = new Nav("/web");
                nav.setTargetUrl(ticketStatus.url);
                ReplaceInfoUtil.openNav(nav);
            }
        });
    }

    @Override
    public View createTicketView(final TicketStatus ticketStatus, ViewGroup parent) {
        // The new layout is inflated without attaching, then added to the parent, so the status
        // lookup, the click listener and the returned view all refer to the new layout.
        View scheduleTicketView =
                LayoutInflater.from(Controller.getAppContext()).inflate(R.layout.schedule_ticket_view,
                        parent, false);
        if (parent != null) {
            parent.addView(scheduleTicketView);
        }
        bindTicketView(ticketStatus, scheduleTicketView);
        return scheduleTicketView;
    }

}
