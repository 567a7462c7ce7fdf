package com.selbero.azimov.model;

/**
 * A document attached to an event (a PDF of the documents service): its name (title), its id, its
 * size as shown (subtitle) and the url it is downloaded from.
 */
public class Doc {

    private final String title;

    private final String id;

    private final String subtitle;

    private String url;

    public Doc(String title, String id, String subtitle) {
        this.title = title;
        this.id = id;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    /**
     * The document's size, formatted ("1.2 MB").
     */
    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
