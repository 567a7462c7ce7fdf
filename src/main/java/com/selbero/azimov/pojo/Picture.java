package com.selbero.azimov.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A picture of a social network message as the stream service describes it: its address and
 * size in pixels.
 */
public class Picture {
    private final String url;
    private final int width;
    private final int height;

    public Picture(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public Picture(JSONObject json) {
        this(json.optString("url", null), json.optInt("width", 0), json.optInt("height", 0));
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * @return the picture as the stream service expects it
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("url", url);
        if (width > 0) {
            json.put("width", width);
        }
        if (height > 0) {
            json.put("height", height);
        }
        return json;
    }
}
