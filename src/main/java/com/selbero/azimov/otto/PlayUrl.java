package com.selbero.azimov.otto;

/**
 * Posted on the bus to play a media url.
 */
public class PlayUrl {

    public final String url;

    public PlayUrl(String url) {
        this.url = url;
    }
}
