package com.selbero.azimov.game;

import org.json.JSONObject;

/**
 * User's global stats
 *
 */

public class GameUserGlobalStats {

  private Integer score;
  private Integer rank;
  private Integer players;

  /**
   * The score, null if not set
   *
   * @return
   */
  public Integer getScore() {
    return score;
  }

  /**
   * The rank, null if not set
   *
   * @return
   */
  public Integer getRank() {
    return rank;
  }

  /**
   * The players, null if not set
   *
   * @return
   */
  public Integer getPlayers() {
    return players;
  }

  public GameUserGlobalStats(JSONObject json) {
    // has() is checked first because optInt turns a missing key into 0; absent keys stay null
    // instead.
    rank = json.has("rank") ? json.optInt("rank") : null;
    players = json.has("players") ? json.optInt("players") : null;
    score = json.has("score") ? json.optInt("score") : null;
  }

  /**
   * Leaves all stats null.
   */
  public GameUserGlobalStats() {

  }

}
