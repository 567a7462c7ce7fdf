/*
 * Manages the HMAC signing credentials kept in the default Prefs, signs request paths with
 * HMAC-SHA256, and checks and prompts for network connectivity. The stored key is expected as two
 * parts joined by ":::". sign() keys the HMAC with the second part followed by the app's
 * token-secret string resource. computeAuthentication() checks that the separator is present
 * before calling sign(), and hasHmacCredentials() decides whether signing is enabled at all. The
 * connectivity helpers read the system ConnectivityManager through the application context, and
 * ensureNetwork() shows a short toast when the device is offline.
 */
package com.selbero.azimov.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IAlertBuilder;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class NetworkUtil {

  private final static String TAG = NetworkUtil.class.getCanonicalName();


  /**
   * Reads the stored key under one fixed preference name and returns "" when nothing has been
   * stored; setHmacKey, clearHmacKey and every reader share that name.
   */
  protected static String getHmacKey() {
    return Prefs.getDefault().getString2("PREF_EB_API_HMAC_KEY", "");
  }

  /**
   * Clears the key by storing an empty string, not by removing the entry, so readers afterwards
   * see "" either way.
   */
  public static void clearHmacKey() {
    Prefs.getDefault().putString2("PREF_EB_API_HMAC_KEY", "");
  }

  public static void setHmacKey(String hmacKey) {
    Prefs.getDefault().putString2("PREF_EB_API_HMAC_KEY", hmacKey);
  }

  /**
   * Signs a base string with HMAC-SHA256 and relies on the stored key containing ":::";
   * computeAuthentication performs that check before it calls in.
   */
  public static String sign(String signatureBaseString) {
    Context ctx = Controller.getAppContext();

    String key = getHmacKey();
    String tokenSecret = ctx.getString(R.string.B0);

    // For a stored key "a:::b", items is ["a", "b"]; a key without the separator yields a single
    // element, so items[1] would throw.
    String[] items = key.split(":::");

    // the part after the ":::" separator is combined with the app's token secret
    String hmacToken = items[1] + tokenSecret;

    try {
      return MathUtil.hmac(hmacToken, signatureBaseString, "HmacSHA256");
    } catch (NoSuchAlgorithmException | InvalidKeyException e) {
      Log.verbose(TAG, "Error generating HMAC key: " + e.getMessage());
      // When the algorithm or key is rejected, the error is only logged at verbose level and the
      // unsigned base string is returned as-is.
      return signatureBaseString;
    }

  }

  /**
   * Only checks that both the stored key and the token-secret resource are non-empty; it does not
   * check for the ":::" separator that sign() needs.
   */
  public static boolean hasHmacCredentials() {
    String key = getHmacKey();
    String tokenSecret = Controller.getAppContext().getString(R.string.B0);
    return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(tokenSecret);
  }

  /** Forgets the stored HMAC key (used at logout). */
  public static void reset() {
    clearHmacKey();
  }

  /** Requests are signed only when HMAC credentials are available. */
  public static boolean isSecurityEnabled() {
    return hasHmacCredentials();
  }

  /**
   * Computes the "auth" parameter for a request path (path plus query string). Returns an empty
   * string when the stored key has no ":::" part, since {@link #sign(String)} needs it.
   */
  public static String computeAuthentication(String path) {
    String key = getHmacKey();
    // Java's split drops trailing empty strings, so a stored key "a:::" splits to ["a"] (length 1)
    // and yields "", just like a key with no separator.
    if (key == null || key.split(":::").length < 2) {
      return "";
    }
    return sign(path);
  }

  public static boolean isNetworkAvailableOrAlert() {
    return ensureNetwork(R.string.B5);
  }

  /**
   * Returns true when connected or connecting; otherwise it shows a short toast with the given
   * string resource and returns false.
   */
  public static boolean ensureNetwork(int msg) {
    if (!NetworkUtil.isNetworkAvailable()) {
      AlertUtil.createToast().setMessageResource(msg).setDuration(IAlertBuilder.Duration.SHORT).show();
      return false;
    } else {
      return true;
    }
  }

  /**
   * With no application context yet, the device is reported offline instead of throwing.
   */
  public static boolean isNetworkAvailable() {
    Context ctx = Controller.getAppContext();
    if (ctx != null) {
      ConnectivityManager cm = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = cm.getActiveNetworkInfo();
      // A network that is still connecting counts as available, and no active network (null)
      // counts as offline.
      return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    } else {
      return false;
    }
  }


  /**
   * Tries two ways of opening Wi-Fi settings and does nothing when there is no application
   * context; any failure is logged and never reaches the caller.
   */
  public static void openWifiSettings() {
    Context ctx = Controller.getAppContext();
    if (ctx != null) {
      // First targets the system settings app's Wi-Fi activity explicitly; FLAG_ACTIVITY_NEW_TASK
      // is required because the activity is started from the application context rather than from
      // an Activity.
      try {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
        intent.setComponent(comp);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ctx.startActivity(intent);
      } catch (Exception e) {
        Log.verbose(TAG, "Error opening wifi settings: " + e.getMessage());

        // If the explicit component cannot be started, this falls back to the standard Wi-Fi
        // settings action and lets the system resolve it.
        try {
          Intent intentMethod2 = new Intent(Settings.ACTION_WIFI_SETTINGS, null);
          intentMethod2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          ctx.startActivity(intentMethod2);

        } catch (Exception e2) {
          Log.verbose(TAG, "Error opening wifi settings method 2: " + e2.getMessage());
        }
      }
    }
  }

}
