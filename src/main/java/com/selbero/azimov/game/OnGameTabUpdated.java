package com.selbero.azimov.game;

/**
 * Represents a change in a game tab
 *
 */
public class OnGameTabUpdated {

  /**
   * Holds the tab reference as passed; no copy is made.
   */
  private final GameTab tab;

  public OnGameTabUpdated(GameTab tab) {
    this.tab = tab;
  }

  public GameTab getTab() {
    return tab;
  }
}
