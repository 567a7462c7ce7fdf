package com.selbero.azimov.game;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selbero.azimov.services.AttendeeApi;

import java.util.ArrayList;

/**
 * Pages the game tabs for a logged-in attendee; otherwise it shows a single login page.
 */
public class GameTabsPagerAdapter extends FragmentStatePagerAdapter {

  private ArrayList<GameTab> tabs;

  /**
   * tabs must be non-null once the attendee is logged in, since getCount calls size() on it.
   */
  public GameTabsPagerAdapter(FragmentManager fm, ArrayList<GameTab> tabs) {
    // Only the visible page is resumed; the other pages stay started.
    super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    this.tabs = tabs;
  }

  private boolean isAttendeeMode() {
    return AttendeeApi.getInstance().isLoggedIn();
  }

  @Override
  public int getCount() {
    // If not attendee show one page with a login fragment
    return isAttendeeMode() ? tabs.size() : 1;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // Login state is read on every call, so a change only takes effect after notifyDataSetChanged.
    return isAttendeeMode() && !tabs.isEmpty() ? tabs.get(position).getLabel() : "";
  }

  @Override
  public Fragment getItem(int position) {
    return isAttendeeMode() && !tabs.isEmpty() ? tabs.get(position).createFragment() : new GameIntroLogin_F();
  }

  /**
   * Updates the tabs and notifies that the dataset has changed
   * to update the UI.
   *
   * @param tabs
   */
  public void setTabs(ArrayList<GameTab> tabs) {
    this.tabs = tabs;
    notifyDataSetChanged();
  }
}
