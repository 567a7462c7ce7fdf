/*
 * A ticket widget whose children are created and refreshed by an ITicketViewFactory from the
 * status TicketApi returns for the stored ticket id. setTicket stores the factory and id and
 * rebuilds the children. While attached, the view listens on the bus, and each TicketStatusUpdate
 * rebinds the existing children. setTicket must run before an update arrives, since onUpdate uses
 * the factory.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.interfaces.ITicketViewFactory;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.TicketStatusUpdate;
import com.selbero.azimov.pojo.TicketStatus;
import com.selbero.azimov.services.TicketApi;
import com.selbero.azimov.util.Util;

public class TicketView extends RelativeLayout {

	private final int padding = Util.dpToPx(5);

	private ITicketViewFactory factory;
	private String ticketId;
	
	public TicketView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		
		setGravity(RelativeLayout.CENTER_VERTICAL);
		setPadding(padding, padding, padding, padding);
	}
	
	private TicketStatus getTicketStatus(){
		return TicketApi.getInstance().getStatus(ticketId);
	}

	public void setTicket(String ticketId, ITicketViewFactory factory){
		this.factory = factory;
		this.ticketId = ticketId;

		TicketStatus status = getTicketStatus();
		
		// Children are cleared on every call, so a null status leaves the view empty.
		removeAllViews();
		if (status != null)
			this.factory.createTicketView(status, this);
}
	
	@Override
	protected void onAttachedToWindow() {
		// Registered only while attached, so updates are not delivered to a detached view.
		BusProvider.register(this);
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		BusProvider.unregister(this);
		super.onDetachedFromWindow();
	}
	
	@Subscribe
	public void onUpdate(TicketStatusUpdate update){
		// The update's contents are not read: any update re-reads this view's own ticket status.
		TicketStatus status = getTicketStatus();
		if (status != null)
			factory.bindTicketView(status, this);
	}
}
