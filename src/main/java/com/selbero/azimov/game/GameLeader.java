package com.selbero.azimov.game;

import org.json.JSONObject;

/**
 * Establishes the various leader board entries found in the UI
 */
public class GameLeader {

    // the id of the attendee
    private long id;

    // the rank of the attendee
    private int rank;

    // the user name
    private String name;

    // the points with the attendee
    private int points;

    /**
     * Missing keys default to 0 for rank, points and id and to "" for name. A malformed entry
     * still builds a leader, with rank 0.
     */
    public GameLeader(JSONObject jsonObject) {
        this.rank = jsonObject.optInt("rank");
        this.name = jsonObject.optString("name");
        this.points = jsonObject.optInt("points");
        this.id = jsonObject.optLong("id");
    }

    /**
     * Gets the attendee id
     *
     * @return Returns the attendee id
     */
    public long getId() {
        return id;
    }

    /**
     * The name
     *
     * @return Returns the name of the user
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the points
     *
     * @return Returns the total points for the user
     */
    public int getPoints() {
        return points;
    }

    /**
     * The rank of the user
     *
     * @return Returns the rank in the leader board for this user
     */
    public int getRank() {
        return rank;
    }

}
