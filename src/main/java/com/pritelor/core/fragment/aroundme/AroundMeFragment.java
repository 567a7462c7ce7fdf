package com.pritelor.core.fragment.aroundme;

import com.selbero.azimov.fragments.VenuesAroundMe_Fragment;

/**
 * The "/around_me" screen and the attendee list's "around me" tab: the venues whose beacons are
 * in range (VenuesAroundMe_Fragment).
 */
public class AroundMeFragment extends VenuesAroundMe_Fragment {
}
