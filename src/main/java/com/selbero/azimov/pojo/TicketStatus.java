package com.selbero.azimov.pojo;

/**
 * The status of a ticket type as the ticket service reports it: its label, colour, picture and
 * the page where the ticket is shown or bought.
 */
public class TicketStatus {
    public final String pictureUrl;
    public final String statusText;
    public final int statusColor;
    public final String url;

    public TicketStatus(String pictureUrl, String statusText, int statusColor, String url) {
        this.pictureUrl = pictureUrl;
        this.statusText = statusText;
        this.statusColor = statusColor;
        this.url = url;
    }
}
