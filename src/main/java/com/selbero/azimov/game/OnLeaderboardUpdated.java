package com.selbero.azimov.game;

import java.util.ArrayList;

/**
 * Triggered when the leader board is updated
 *
 */

public class OnLeaderboardUpdated {

  /**
   * Holds the caller's list itself, so later changes stay visible to subscribers.
   */
  private final ArrayList<GameLeader> leaders;

  public OnLeaderboardUpdated(ArrayList<GameLeader> leaders) {
    this.leaders = leaders;
  }

  public ArrayList<GameLeader> getLeaders() {
    return leaders;
  }
}
