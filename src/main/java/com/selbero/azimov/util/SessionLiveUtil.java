/*
 * Reads session-live timing values from the session-live config and converts them from seconds to
 * milliseconds, with a default when a key is absent.
 */
package com.selbero.azimov.util;

import com.pritelor.config.CONFIG;

import org.json.JSONObject;

public class SessionLiveUtil {
  public static long getSessionLiveCloseMillis() {
    // Multiplying as a long keeps the default of Integer.MAX_VALUE seconds from overflowing; it
    // becomes 2147483647000 ms.
    return getConfig().optLong("session_live_close", Integer.MAX_VALUE) * 1000;
  }

  public static long getStreamUpdateFrequencyMillis() {
    long frequency = getConfig().optLong("stream_update_frequency", 60) * 1000;

    // A missing value gives 60 s, or 60000 ms; configured values below 2 s are clamped up, so 1
    // becomes 1000 and then 2000 ms.
    if (frequency < 2000) {
      return 2000;
    }

    return frequency;
  }

  /**
   * Every getter reads the config again on each call, so updated config values take effect at
   * once.
   */
  private static JSONObject getConfig() {
    return CONFIG.getSessionLive();
  }

  public static long getSessionLiveStartMillis() {
    return getConfig().optLong("session_live_start", Integer.MAX_VALUE) * 1000;
  }
}
