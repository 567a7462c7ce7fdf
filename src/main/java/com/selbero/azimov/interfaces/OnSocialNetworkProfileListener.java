package com.selbero.azimov.interfaces;

import java.util.Map;

/**
 * Receives the profile fetched from a social network (field name to value) or the error.
 */
public interface OnSocialNetworkProfileListener {

    void onProfileFetched(Map<String, String> profile);

    void onError(String error);
}
