package com.selbero.azimov.otto;

/**
 * Posted on the bus to play a media url.
 */
public class PlayUrl {

    public final String url;

    /**
     * What is played (the item's name), shown by the player.
     */
    public final String title;

    public PlayUrl(String url, String title) {
        this.url = url;
        this.title = title;
    }
}
