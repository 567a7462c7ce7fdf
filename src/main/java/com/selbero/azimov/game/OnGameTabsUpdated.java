/*
 * Bus event carrying a full replacement list of game tabs, which Game_Fragment passes to its pager
 * adapter.
 */
package com.selbero.azimov.game;

import java.util.ArrayList;

/**
 * When the tabs are updated
 *
 */

public class OnGameTabsUpdated {

  private final ArrayList<GameTab> tabs;

  public OnGameTabsUpdated(ArrayList<GameTab> tabs) {
    this.tabs = tabs;
  }

  public ArrayList<GameTab> getTabs() {
    return tabs;
  }
}
