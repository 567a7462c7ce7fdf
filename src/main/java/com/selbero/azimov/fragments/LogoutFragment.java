/*
 * Logs the attendee out as soon as this fragment is created, through the shared AttendeeApi
 * instance.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.services.AttendeeApi;

/**
 * Fragment used to log out
 */
public class LogoutFragment extends Fragment {

  /*==========================================================================================
   * -- LIFECYCLE
   *=========================================================================================*/

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The logout follows the superclass setup and runs on every creation, including when the
    // system re-creates the fragment.
    super.onCreate(savedInstanceState);

    // perform logout
    AttendeeApi.getInstance().performLogout();
  }
}
