/*
 * Event wrapper around one GameUserGlobalStats value, whose score, rank and players may each be
 * null when missing from the JSON.
 */
package com.selbero.azimov.game;

/**
 * Triggered when the global stats change
 *
 */

public class OnGameUserGlobalStatsChanged {

  private final GameUserGlobalStats stats;

  public OnGameUserGlobalStatsChanged(GameUserGlobalStats stats) {
    this.stats = stats;
  }

  public GameUserGlobalStats getStats() {
    return stats;
  }
}
