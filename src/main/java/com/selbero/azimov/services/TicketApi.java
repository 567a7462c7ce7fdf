/*
 * Holds ticket-type statuses by id, refreshed at most once per configured window from the ticket
 * status URL. A response is parsed into a fresh map, which replaces the old one on the main thread
 * before a TicketStatusUpdate is posted on the bus so readers can call getStatus again.
 * getInstance lazily creates one shared instance, though the constructor is public too.
 */
package com.selbero.azimov.services;

import android.graphics.Color;

import com.pritelor.config.API;
import com.pritelor.config.CONFIG;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.TicketStatusUpdate;
import com.selbero.azimov.pojo.TicketStatus;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ticket api handler
 */
public class TicketApi {

	/**
	 * Window in seconds from CONFIG; shouldRefresh multiplies it by 1000.
	 */
	private long refreshIntervalSeconds = (long)CONFIG.getTicketSyncWindow();

	/**
	 * Records the time whenever it returns true, so the window starts at the request and not at
	 * its success, and a failed request still blocks the next one. For a 300-second window, a
	 * request at time t allows the next after t + 300000 ms.
	 */
	private boolean shouldRefresh() {
		long now = System.currentTimeMillis();
		
		if(now - this.lastRequestTime > (refreshIntervalSeconds * 1000)) {
			this.lastRequestTime = now;
			return true;
		}
		return false;
	}


	/**
	 * -1 makes the first shouldRefresh call pass.
	 */
	private long lastRequestTime = -1;
	/**
	 * Replaced wholesale, only on the main thread inside refresh.
	 */
	private HashMap<String,TicketStatus> statuses;
	/**
	 * When null, refresh does nothing.
	 */
	private String url;
	
	private static TicketApi instance;
	
	public TicketApi() { 
        statuses = new HashMap<>();

        this.url = API.getTicketStatusUrl();
	}
	
	public static TicketApi getInstance() {
		if(instance == null) {
			instance = new TicketApi();
		}
		return instance;
	}
	
	/**
	 * Null for an unknown code or before the first successful refresh.
	 */
	public TicketStatus getStatus(String code) {
		return statuses.get(code);
	}
	
	/**
	 * Refresh the ticket schedule
	 */
	public void refresh() {
		// check if we need to refresh
        if(this.url == null) {
            return;
        }

        if (shouldRefresh()) {
            final ApiRequest r = ApiRequest.create(Controller.getAppContext(), url);

            r.get();
            r.onJsonObject(new ApiRequest.JsonObjectRequestListener() {

                @Override
                public void onResult(boolean success, ApiRequest request,
                        JSONObject data) {
                    // A failed request, a null body or a missing "schedule" array keeps the old
                    // statuses and posts no update.
                    if(success) {
                        if(data == null) {
                            return;
                        }
                        JSONArray schedule = data.optJSONArray("schedule");

                        if (schedule == null) {
                            return;
                        }
                        
                        final HashMap<String,TicketStatus> newStatuses = new HashMap<>();
                        
                        // Each entry needs "id", "detail_picture_url", "title", "color" and "url",
                        // plus a color Color.parseColor accepts. A bad entry is logged and skipped
                        // while the others are kept, and a repeated id keeps the later entry.
                        for(int i=0; i<schedule.length(); i++) {
                            try {
                                JSONObject typeData = schedule.getJSONObject(i);

                                String typeIdentifier = typeData.getString("id");
                                String pictureUrl = typeData.getString("detail_picture_url");
                                String typeName = typeData.getString("title");
                                String hexColor = typeData.getString("color");
                                String ticketUrl = typeData.getString("url");
                                int typeColor = Color.parseColor(hexColor);

                                newStatuses.put(typeIdentifier,new TicketStatus(pictureUrl,typeName,typeColor, ticketUrl));

                            } catch(JSONException | IllegalArgumentException | StringIndexOutOfBoundsException e) {
                                Log.verbose("TicketApi", e.getMessage());
                            }
                        }
                        
                        // The map is swapped and the update posted on the main thread, so
                        // getStatus callers there see the new map together with the event.
                        Util.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                statuses = newStatuses;
                                BusProvider.post(new TicketStatusUpdate());
                            }
                        });
                    }
                }
            });

            r.schedule();
		}
	}
}
