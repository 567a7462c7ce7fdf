/*
 * Static Android helpers used across the app. They build and launch intents (browser, maps,
 * dialer, SMS, email, market, PDF and audio viewers), convert between JSON and Java collections,
 * convert display units, answer layout questions (tablet, landscape, split slot), and turn
 * Bluetooth on with an asynchronous callback. Most helpers that take no Context read resources and
 * services from Controller.getAppContext(). Process-wide state is limited to the cached unique id
 * and a boolean flag. The nested OpenWebSite builder gathers options through chained setters;
 * open() then routes the url to the in-app navigation, a web dialog, a PDF download or an outside
 * app.
 */
package com.selbero.azimov.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.dialogs.RatingDialogFragment;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.AzimovDialog_F;
import com.selbero.azimov.fragments.WebView_Fragment;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.FileCacher;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IAlertBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util functions
 */
public class Util {
    /**
     * Cache for getUniqueId: null until its first call, then the stored or newly generated id for
     * the rest of the process.
     */
    private static String uniqueId = null;
    /**
     * Process-wide boolean, read and written only through getFlag and setFlag.
     */
    private static boolean flag;

  /**
   * Hides the keyboard using the fragment's activity and root view; if the fragment has no view
   * yet, hideKeyboard does nothing.
   */
  public static void hideKeyboardForFragment(final Fragment f) {
    hideKeyboard(f.getActivity(), f.getView());
  }

  /**
   * FLAG_ACTIVITY_NEW_TASK lets a non-activity context (such as the application context) start the
   * viewer; startActivity throws ActivityNotFoundException when no app handles the url.
   */
  public static void openInBrowser(final Context c, final String url) {
    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    c.startActivity(intent);
  }

  /**
   * Walks set1 and keeps each element that set2 contains, building a new HashSet and leaving both
   * inputs untouched; for example {1,2,3} and {2,3,4} give {2,3}.
   */
  public static <T> Set<T> intersection(Set<T> set1, Set<T> set2) {
    Set<T> intersection = new HashSet<T>();

    for (T t : set1) {
      if (set2.contains(t)) {
        intersection.add(t);
      }
    }

    return intersection;
  }

  public static boolean getFlag() {
    return flag;
  }

  /**
   * Returns false when the device has no Bluetooth adapter and when reading the adapter state
   * throws a SecurityException, for example because a Bluetooth permission has not been granted.
   */
  @SuppressLint("MissingPermission")
  public static boolean isBluetoothEnabled() {
    try {
      BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
      return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    } catch (SecurityException e) {
      Log.debug("UTIL", e.getMessage());
      return false;
    }
  }

  /**
   * Whether the app uses Google Maps: a maps API key is set in the manifest.
   */
  /**
   * True when the app offers a login (the LOGIN start step then runs): its event is chosen
   * (isDatabaseReady) and the setting "CONFIG_login_enabled" is on (by default). Otherwise the
   * Loader opens the event guide.
   */
  public static boolean isLoginEnabled() {
    return isDatabaseReady() && Settings.getBoolean("CONFIG_login_enabled", true);
  }

  /**
   * Reads the application's manifest meta-data and returns true only when the key
   * com.google.android.geo.API_KEY holds a non-empty string.
   */
  public static boolean isGoogleMapsEnabled(Context context) {
    try {
      android.content.pm.ApplicationInfo info = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
      return info.metaData != null && !TextUtils.isEmpty(info.metaData.getString("com.google.android.geo.API_KEY"));
    } catch (android.content.pm.PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * Restart the app on the given activity: a new task, the current one cleared.
   */
  public static void restartApp(Activity activity, Class<?> activityClass) {
    Intent intent = new Intent(activity, activityClass);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    activity.startActivity(intent);
    activity.finish();
  }

  /**
   * Any result other than ConnectionResult.SUCCESS, such as a missing, disabled or outdated Play
   * services install, counts as not available.
   */
  public static boolean isGooglePlayServicesAvailable(Context context) {
    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
    int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
    if (resultCode == ConnectionResult.SUCCESS) {
      return true;
    }
    return false;
  }

  /**
   * Reads the orientation from the application context's current configuration, so it reflects the
   * device rather than any single activity.
   */
  public static boolean isLandscape() {
    final Resources r = Controller.getAppContext().getResources();
    final Configuration cfg = r.getConfiguration();
    return (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE);
  }

  /**
   * Landscape layout is used only in landscape and only when this fragment is not sharing the
   * screen with a visible split slot.
   */
  public static boolean shouldUseLandscapeLayout(final Activity a, final FragmentPlacement placement) {
    return !isSplitPanelVisible(a, placement) && isLandscape();
  }

  /**
   * True when the tablet slot view is on screen and the placement is anything but SLAVE; a null
   * placement also counts as not SLAVE.
   */
  public static boolean isSplitPanelVisible(final Activity a, final FragmentPlacement placement) {
    return isSlotShown(a) && !FragmentPlacement.SLAVE.equals(placement);
  }

  /**
   * Whether the app is in the foreground (one of its activities is shown).
   */
  public static boolean isAppInForeground() {
    android.app.ActivityManager.RunningAppProcessInfo info = new android.app.ActivityManager.RunningAppProcessInfo();
    android.app.ActivityManager.getMyMemoryState(info);
    // A smaller importance value means a more important process, so IMPORTANCE_FOREGROUND and
    // IMPORTANCE_VISIBLE both pass this check.
    return info.importance <= android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
  }

  /**
   * Compares the calling thread with the main looper's thread; runOnMainThread uses this to choose
   * between running now and posting.
   */
  public static boolean isMainThread() {
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }

    /**
     * Relies on getGlEsMajorVersion, which reports 1 when the device declares no GL ES version, so
     * such devices return false.
     */
    public static boolean supportsGlEs2(Context context) {
        final int glEsMajorVersion = getGlEsMajorVersion(context);
        return glEsMajorVersion >= 2;
    }

    /**
     * Single-event apps are always ready; multi-event apps are ready only once the global
     * preferences hold a "currentDbName" entry.
     */
    public static boolean isDatabaseReady() {
        return !CONFIG.isMultiEventApp() || PrefsGlobal.getInstance().contains2("currentDbName");
    }

    /**
     * Whether we are running in a tablet layout
     */
  public static boolean isTabletLayout() {
    // Both the R.bool.m resource and the app's tablet setting must be true for the tablet layout
    // to apply.
    final Resources r = Controller.getAppContext().getResources();
    return r.getBoolean(R.bool.m) && CONFIG.isTabletEnabled();
  }

  /**
   * Whether the activity is there and neither finishing nor destroyed
   */
  public static boolean isActivityValid(Activity activity) {
    return activity != null && !activity.isFinishing() && !activity.isDestroyed();
  }

  /**
   * Check if we have a split column
   */
  public static boolean hasTabletSlot(Activity activity) {
    // Short-circuit order matters: the null check comes first, and the R.id.H1 view must exist in
    // the activity before isSlotShown calls isShown on it.
    return null != activity
       && activity.getResources().getBoolean(R.bool.h)
       && null != activity.findViewById(R.id.H1)
       && Util.isTabletLayout();
  }

  /**
   * Whether the slot is shown
   */
  public static boolean isSlotShown(final Activity activity) {
    // hasTabletSlot has already confirmed that R.id.H1 exists, so findViewById here cannot return
    // null; isShown also requires every ancestor to be visible.
    return null != activity
            && hasTabletSlot(activity)
            && activity.findViewById(R.id.H1).isShown();
  }

  /**
   * Check if we are in a tablet and not a slave fragment (if we are, then we are in the split view in master)
   */
  public static boolean isTabletNotSlave(final Activity a, final FragmentPlacement placement) {
    // True on a tablet layout unless a split slot is visible and this fragment is not the SLAVE
    // placement.
    return !isSplitPanelVisible(a, placement) && isTabletLayout();
  }

  /**
   * Whether we are running in a tablet layout landscape
   */
  public static boolean isTabletLandscape() {
    return isTabletLayout() && isLandscape();
  }

  /**
   * Whether the url starts with an http or https scheme
   */
  public static boolean isHttpUrl(final String url) {
    return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
  }

  /**
   * Convert an integer array to a integer list
   */
  public static ArrayList<Integer> jsonArrayToIntegerList(JSONArray array) {
    // Each element goes through optInt, so a non-numeric entry becomes 0 instead of throwing; for
    // example [1,"x",3] gives [1,0,3].
    ArrayList<Integer> result = new ArrayList<Integer>(array.length());
    for (int i = 0; i < array.length(); i++)
      result.add(array.optInt(i));
    return result;
  }

  /**
   * Parses a JSON array string into integers. Null, empty or malformed input yields an immutable
   * empty list, so callers must not add to the result.
   */
  public static List<Integer> parseIntegerList(String jsonArray) {
    List<Integer> list;
    if (TextUtils.isEmpty(jsonArray)) {
      list = Collections.emptyList();
    } else {
      try {
        JSONArray jsonItems = new JSONArray(jsonArray);
        list = jsonArrayToIntegerList(jsonItems);
      } catch (JSONException e) {
        // Malformed JSON is logged and turned into an empty list rather than passed to the caller.
        Log.errorWithThrowable("Util", "jsonArrayToIntegerList", e);
        list = Collections.emptyList();
      }
    }
    return list;
  }

  /**
   * Convert a json array to an array list of strings
   */
  public static ArrayList<String> jsonArrayToStringList(JSONArray array) throws JSONException {
    // Unlike the integer version, getString throws JSONException for a bad entry, and the whole
    // conversion fails.
    ArrayList<String> result = new ArrayList<String>(array.length());
    for (int i = 0; i < array.length(); i++)
      result.add(array.getString(i));
    return result;
  }

  /**
   * Null or empty input gives an immutable empty list, and so does any JSON error, including a
   * failing element inside jsonArrayToStringList.
   */
  public static List<String> parseStringList(String jsonArray) {
    List<String> list;
    if (TextUtils.isEmpty(jsonArray)) {
      list = Collections.emptyList();
    } else {
      try {
        JSONArray jsonItems = new JSONArray(jsonArray);
        list = jsonArrayToStringList(jsonItems);
      } catch (JSONException e) {
        Log.errorWithThrowable("Util", "jsonArrayToStringList", e);
        list = Collections.emptyList();
      }
    }
    return list;
  }

  /**
   * Convert a json object to a map of strings
   */
  public static Map<String, String> jsonToMap(JSONObject object) {
    // Every value goes through optString, so numbers and nested objects come back as their string
    // form and the map never holds non-string values.
    Map<String, String> result = new HashMap<String, String>(object.length());
    Iterator<String> keys = object.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      result.put(key, object.optString(key));
    }
    return result;
  }

  /**
   * Open a link, adding an http:// prefix when the url has no scheme
   */
  public static void openLink(final Context c, final String url) {
    openLinkWithPrefix(c, url, true);
  }

  /**
   * Open a link, adding an http:// prefix when the url has no scheme
   *
   * @param allowImplicitHttpsPrefix set to false when url is fully qualified with the scheme
   */
  public static void openLinkWithPrefix(final Context c, final String url, boolean allowImplicitHttpsPrefix) {
    openInBrowser(c, (allowImplicitHttpsPrefix && url != null && url.length() >= 4 && !url.substring(0, 4).equalsIgnoreCase("http") && !url.startsWith(c.getString(R.string.G0))) ? "http://" + url : url);
  }

  /**
   * Builds a camera intent that writes the photo to the given file; it returns null when
   * getFileUri cannot give the file a content uri, for example because it lies outside the cache
   * directory.
   */
  public static Intent createImageCaptureIntent(Context context, File photo) {
    final Uri resultUri = getFileUri(context, photo);
    Intent intent = null;
    // The read-grant flag lets the camera app open the FileProvider uri passed in EXTRA_OUTPUT.
    if (resultUri != null) {
      intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, resultUri);
      intent.putExtra("return-data", true);
      intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
    return intent;
  }

  public static void downloadAndOpenPdf(String pageUrl, Activity activity) {
    // Fetches the PDF through FileCacher with no progress reporting. The completion callback may
    // run on a background thread, so opening is posted to the main thread, and a null cached file
    // (a failed download) opens nothing.
    FileCacher.fetchPdf(activity, pageUrl, false,
      null, (type, cachedFile, url, success) -> {
        // open in main thread once downloaded
        Util.runOnMainThread(() -> {
          if (cachedFile != null) {
            Util.openPdf(activity, cachedFile);
          }
        });

      }, (progress, total) -> {
        // silent
      });
  }

  /**
   * Returns an unique identifier for this app/device/user combo
   *
   * @return the unique id, created and stored on first use
   */
  public static synchronized String getUniqueId(Context context) {
    // The synchronized method and the static cache make concurrent first calls share one id. Later
    // calls skip SharedPreferences, and the id then lasts until the app's data is cleared.
    if (uniqueId == null) {
      SharedPreferences sharedPrefs = context.getSharedPreferences(
              "PREF_UNIQUE_ID", Context.MODE_PRIVATE);
      uniqueId = sharedPrefs.getString("PREF_UNIQUE_ID", null);
      if (uniqueId == null) {
        uniqueId = UUID.randomUUID().toString();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("PREF_UNIQUE_ID", uniqueId);
        // apply() writes to disk asynchronously; the in-memory cache already holds the value, so
        // this process never rereads it.
        editor.apply();
      }
    }
    return uniqueId;
  }

    /**
     * Returns a list of '?' to be used for queries.
     *
     * @param len The number of placeholders needed
     * @return A string of comma separated '?'
     */
    public static String makePlaceholders(int len) {
        // A count below 1 throws instead of returning an empty string that would make an invalid
        // SQL IN list.
        if (len < 1) {
            // It will lead to an invalid query anyway ..
            throw new RuntimeException("No placeholders invalid length");
        } else {
            // The capacity fits exactly: len "?" plus len-1 commas; for example len 3 builds
            // "?,?,?", which is 5 characters.
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

  /**
   * Dials a number
   */
  public static void dial(final Context context, final String title, final Uri phoneUri) {
    // Opens a chooser with the given title so the user picks the dialer; the number is shown but
    // not called.
    context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_DIAL, phoneUri), title));
  }

  /**
   * Create a JSON object from a map
   */
  public static JSONObject mapToJson(final Map<String, Object> map) {
    JSONObject jso = new JSONObject();
    for (final Map.Entry<String, Object> entry : map.entrySet()) {
      try {
        // JSONObject.put rejects some values (for example a NaN or infinite double), and such an
        // entry is skipped while the rest are kept.
        jso.put(entry.getKey(), entry.getValue());
      } catch (JSONException e) {
        // ignore
      }
    }
    return jso;
  }

  /**
   * Calls a phone number
   */
  public static void callPhone(final Context context, final String number, final String title) {
    // The number is placed after the "tel:" scheme without encoding, and dial only opens the
    // dialer with it filled in.
    dial(context, title, Uri.parse("tel:" + number));
  }

  public static void rateApp(final Activity parent, final String title) {
    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + parent.getPackageName()));
    parent.startActivity(Intent.createChooser(intent, title));
  }

  /**
   * Pixels to density-independent pixels (the reverse of dpToPx).
   */
  public static float pxToDp(int px) {
    // Divides by the display density; for example 30 px at density 2.0 gives 15.0 dp.
    return px / Controller.getAppContext().getResources().getDisplayMetrics().density;
  }

  /**
   * TypedValue computes dp times density, and the int cast truncates: 3 dp at density 1.5 gives
   * 4.5, which becomes 4.
   */
  public static int dpToPx(int dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
      Controller.getAppContext().getResources()
        .getDisplayMetrics());
  }

  public static void openAudio(final Context c, final String audioUrl, final String title) {
    final Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.parse(audioUrl), "audio/*");
    c.startActivity(Intent.createChooser(intent, title));
  }

  /**
   * Opens a map
   */
  public static void openMap(final Context c, final LatLng latLng, final String address) {
    String mapSource;
    // A (0,0) position counts as no position, so the encoded address is used as the destination
    // instead.
    if (latLng == null || (latLng.latitude == 0 && latLng.longitude == 0)) {
      mapSource = Uri.encode(address);
    } else {
      mapSource = latLng.latitude + "," + latLng.longitude;
    }
    // Coordinates go in as "lat,lng" (for example "48.1,11.5"); either form becomes the
    // destination of a Google Maps directions url.
    openInBrowser(c, "https://maps.google.com/maps?daddr=" + mapSource);
  }

  public static void sendMailTo(final Context c, final String sourceUrl) {
    // Anything other than a non-empty "mailto:" url with a context is ignored.
    if (c != null && !TextUtils.isEmpty(sourceUrl) && sourceUrl.startsWith("mailto:")) {
      MailTo mailTo = MailTo.parse(sourceUrl);
      // Only the "to" field, subject and body of the mailto url are used; no attachment, and
      // sendEmail falls back to its default chooser title.
      Util.sendEmail(c, new String[]{mailTo.getTo()}, mailTo.getSubject(), mailTo.getBody(), null, null);

    }
  }

  /**
   * A null or empty package name does nothing.
   */
  public static void openMarket(final Context context, final String androidPackageName) {
    if (TextUtils.isEmpty(androidPackageName)) {
      return;
    }
    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + androidPackageName));
    if (!(context instanceof Activity)) {
      // we have to use FLAG_ACTIVITY_NEW_TASK if launching it outside of an activity
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);

  }

  /**
   * Send an email to the specified addresses.
   *
   * @param ctx     the parent context
   * @param emails  a list of email addresses to send to
   * @param subject the subject of the email
   * @param body    the body of the email, plain text or html
   * @param content the content file that is sent if defined
   */
  public static void sendEmail(final Context ctx, final String[] emails, final String subject,
                               final String body, final File content, String title) {
    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emails);
    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

    // Body counts as HTML only when it contains both "<html>" and "</html>"; it is then sent as
    // Spanned text with type text/html.
    if (body != null && body.contains("<html>") && body.contains("</html>")) {
      emailIntent.setType("text/html");
      emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY));
    } else {
      emailIntent.setType("plain/text");
      // The second setType replaces the first, so a plain body is sent as message/rfc822, a type
      // that mostly email apps accept.
      emailIntent.setType("message/rfc822");
      emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
    }

    if (content != null) {
      // getFileUri can return null for files outside the cache directory; the read grant lets the
      // receiving app open the attachment uri.
      emailIntent.putExtra(Intent.EXTRA_STREAM, getFileUri(ctx, content));
      emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    // A null or empty title falls back to the R.string.i3 string.
    if (TextUtils.isEmpty(title)) {
      title = ctx.getString(R.string.i3);
    }
    // The chooser also gets NEW_TASK because ctx may be a non-activity context.
    ctx.startActivity(Intent.createChooser(emailIntent, title)
      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
  }

  public static void openPdf(final Context context, File pdfFile) {

    // A null context or file leaves the method without any message.
    if (context == null || pdfFile == null) {
      return;
    }
    Intent intent;
    try {
      // The authority must match the app's FileProvider declaration, package name plus
      // ".fileprovider"; a file outside the provider's roots makes getUriForFile throw.
      final Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", pdfFile);

      // open through the FileProvider, whose roots hold the app's cache and files folders
      intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(fileUri, "application/pdf");
      // The read grant lets the chosen PDF viewer open the content uri.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

    } catch (Exception e) {
      // expected error: FileProvider can't find the file under a configured root
      AlertUtil.createToast()
        .setMessage(e.getLocalizedMessage())
        .setDuration(IAlertBuilder.Duration.LONG)
        .show();

      return;
    }

    // When no installed app can view PDFs, a long toast with R.string.q3 is shown instead of
    // starting an activity, which would otherwise throw.
    if (intent.resolveActivity(context.getPackageManager()) == null) {

      AlertUtil.createToast()
        .setMessageResource(R.string.q3)
        .setDuration(IAlertBuilder.Duration.LONG)
        .show();

    } else {
      Intent chooser = Intent.createChooser(intent, context.getString(R.string.g7));

      // NEW_TASK is set because context may not be an activity; MULTIPLE_TASK goes with it so the
      // viewer opens in its own task.
      chooser.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

      context.startActivity(chooser);

    }

  }

    /**
     * Returns null when Play services are missing, when the user has limited ad tracking, or when
     * the lookup fails. The client call blocks and throws IllegalStateException on the main
     * thread, so it must run on a worker thread or it also yields null.
     */
    public static String getAdvertisingId() {
        final Context context = Controller.getAppContext();
        if (Util.isGooglePlayServicesAvailable(context)) {
            try {
                AdvertisingIdClient.Info adInfo =
                        AdvertisingIdClient.getAdvertisingIdInfo(context);
                // An id is returned only when limit-ad-tracking is off; otherwise null is
                // returned.
                if (!adInfo.isLimitAdTrackingEnabled()) {
                    return adInfo.getId();
                }
            } catch (IOException | IllegalStateException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                Log.debug("UTIL", e.getMessage());
            }
        }
        return null;
    }

    /**
     * Rounds to the nearest pixel, unlike dpToPx: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
     */
    public static int dpToPixels(int dp) {
        float density = Controller.getAppContext()
                .getResources()
                .getDisplayMetrics()
                .density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Null when the system has no Bluetooth service or no adapter; both callers treat null as
     * Bluetooth being unavailable.
     */
    private static BluetoothAdapter getBluetoothAdapter() {
        final BluetoothManager manager = (BluetoothManager) Controller.getAppContext()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    /**
     * Uses scaledDensity, which includes the user's font scale; for example 24 px at scaledDensity
     * 2.0 gives 12.0 sp.
     */
    public static float pxToSp(float px) {
        return px / Controller.getAppContext().getResources().getDisplayMetrics().scaledDensity;
    }

  /**
   * Load a class from settings
   *
   * @param key      The key of the class to load
   * @param fallback The default class we want to load
   * @return The class named in settings (null if it can't be loaded), or the fallback if no class name is set
   */
  @Deprecated
  public static Class<?> getClassFromSettings(final String key, final Class<?> fallback) {
    // An empty or missing setting selects the fallback; a name that fails to load gives null, not
    // the fallback.
    final String className = Settings.getString(key);
    if (!TextUtils.isEmpty(className)) {
      return loadClass(className);
    } else {
      // no class name provided in settings
      return fallback;
    }
  }

  /**
   * Navigates to the clazz activity replacing the current one
   */
  public static void navigateReplacing(final Activity current, final Class clazz) {
    // The new activity gets the same data uri and extras as the current one, so it sees the same
    // launch arguments.
    final Intent intent = new Intent(current, clazz);
    intent.setData(current.getIntent().getData());
    final Bundle args = current.getIntent().getExtras();

    if (args != null) {
      intent.putExtras(args);
    }
    // finish() only schedules the current activity's removal, so the startActivity call right
    // after it still runs from this activity.
    current.finish();
    current.startActivity(intent);
  }

  /**
   * Load class from name
   *
   * @return Class<?>, null if not found
   */
  @Deprecated
  public static Class<?> loadClass(final String className) {

    // Null or empty names return null without a lookup.
    if (TextUtils.isEmpty(className)) {
      return null;
    }

    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      Log.warn("UTIL", "Class " + className + " not found");
    }
    return null;
  }

  /**
   * The intent is only checked for null. The read and write grants on the uri are revoked for the
   * whole application context.
   */
  public static void revokeUriPermission(Intent intent, Uri uri) {

    if (intent != null && uri != null) {
      Context ctx = Controller.getAppContext();
      ctx.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
  }

  /**
   * Looks in a fragment hierarchy if there's an AzimovDialog_F that has the actionbar enabled and returns the Dialog object
   *
   * @param f the initial fragment
   */
  public static Dialog findDialog(Fragment f) {
    // Walks up through parent fragments until it finds an AzimovDialog_F with an action bar,
    // returning null once it passes the top fragment.
    if (f == null) {
      return null;
    }
    if ((f instanceof AzimovDialog_F) && ((AzimovDialog_F) f).hasActionBar()) {
      return ((AzimovDialog_F) f).getDialog();
    }
    // Each step moves one level up, so the recursion ends at a fragment with no parent.
    return findDialog(f.getParentFragment());
  }

  /**
   * Executes a runnable on the main thread
   */
  public static void runOnMainThread(final Runnable runnable) {
    // On the main thread the runnable runs at once, before this method returns; from any other
    // thread it is only queued, so the caller does not wait for it.
    if (isMainThread()) {
      runnable.run();
    } else {
      // A new Handler on the main looper is made for each call; the runnable runs once the main
      // thread reaches it in its queue.
      final Handler handler = new Handler(Looper.getMainLooper());
      handler.post(runnable);
    }
  }

  /**
   * The "sms:" uri has no number; the recipient and text go in the "address" and "sms_body"
   * extras, and a null recipient lets the user pick one.
   */
  public static void sendSms(Context context, String recipient, String message) {

    final Intent sms = new Intent(Intent.ACTION_VIEW);

    sms.setData(Uri.parse("sms:"));

    sms.putExtra("sms_body", message);

    if (recipient != null) {
      sms.putExtra("address", recipient);
    }

    context.startActivity(Intent.createChooser(sms, "Send SMS"));
  }

  /**
   * Looks for the system feature whose name is null, which holds the device's GL ES version in
   * reqGlEsVersion. If that feature has no version, or no such feature exists, the result is 1.
   */
  private static int getGlEsMajorVersion(final Context context) {
    final FeatureInfo[] allFeatures = context.getPackageManager().getSystemAvailableFeatures();
    if ((allFeatures != null) && (allFeatures.length > 0)) {
      for (final FeatureInfo fi : allFeatures) {
        if (fi.name == null) {
          if (fi.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED)
            return extractMajorVersion(fi.reqGlEsVersion);
          else
            return 1; // Lack of property means OpenGL ES version 1
        }
      }
    }
    return 1;
  }

    private static int extractMajorVersion(final int featureInfoVersion) {
        // The major version sits in the upper 16 bits; for example 0x00030001 gives 3.
        return (featureInfoVersion & 0xffff0000) >> 16;
    }

    public static void setFlag(boolean flag) {
        Util.flag = flag;
    }

    /**
     * Returns a new rating dialog until the default prefs record "market_opened" as true, then
     * null; callers must check for null.
     */
    public static DialogFragment getRatingDialog() {
        DialogFragment dialog = null;
        final boolean appRated = Prefs.getDefault().getBoolean2("market_opened", false);

        if (!appRated) {
            dialog = new RatingDialogFragment();
        }

        return dialog;
    }

    /**
     * The cast needs an AppCompatActivity. The method shows the support action bar if it is hidden
     * and also makes the R.id.U7 layout visible when it exists.
     */
    public static void showActionBar(FragmentActivity activity) {
        final androidx.appcompat.app.ActionBar ab = ((AppCompatActivity) activity).getSupportActionBar();
        if (ab != null) {
            if (!ab.isShowing()) {
                ab.show();
            }
        }
        final View actionBarLayout = activity.findViewById(R.id.U7);
        if (actionBarLayout != null) {
            actionBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts a file path to an Uri we can post to components outside the app
     */
  public static Uri getFileUri(final Context context, final File file) {
    // Builds a FileProvider uri only for files whose path string begins with the cache path; any
    // other file, or one the provider rejects, gives null.
    final String cacheDirString = Model.getCachePath(context);
    Uri resultUri = null;
    if (file.toString().startsWith(cacheDirString)) {
      try {
        resultUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
          file);
      } catch (IllegalArgumentException e) {
        // ignore
      }
      // only files under the cache dir get a uri
    }
    return resultUri;
  }

  /**
   * SHOW_IMPLICIT asks for the keyboard as a hint, and the system may decline to show it.
   */
  public static void showSoftKeyboard(final Context context, View v) {
    final InputMethodManager imm = (InputMethodManager) context
      .getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  /**
   * Returns 0 when the package lookup fails.
   */
  public static int getVersionCode() {
    Context context = Controller.getAppContext();
    int versionCode = 0;
    try {
      versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // should never happen
      Log.debug("UTIL", "getVersionCode " + e.getMessage());
    }
    return versionCode;
  }

    /**
     * Trims the url and encodes its spaces ("a b.pdf" gives "a%20b.pdf"); null stays null.
     */
    public static String normalizeUrl(final String url) {
        if (url == null) {
            return null;
        }
        return url.trim().replace(" ", "%20");
    }

    /**
     * Hides the status bar of the activity's window (e.g. while a video plays).
     */
    public static void enterFullScreen(final Activity activity) {
        if (activity != null) {
            activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Shows the status bar of the activity's window again.
     */
    public static void exitFullScreen(final Activity activity) {
        if (activity != null) {
            activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static String ensureHttps(final String url) {
        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
            return "https://" + url;
        }
        return url;
    }

  /**
   * Returns the empty string when the package lookup fails; versionName can also be null if the
   * manifest sets none.
   */
  public static String getVersionName() {
    Context context = Controller.getAppContext();
    String versionName = "";
    try {
      versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // should never happen
      Log.debug("UTIL", "getVersionName " + e.getMessage());
    }
    return versionName;
  }

  /**
   * Reports the outcome through onFinish: true once Bluetooth is on or turning on, false if it is
   * off, turning off, refused or denied by a SecurityException. When the device has no adapter,
   * the receiver is removed and onFinish is not called.
   */
  @SuppressLint("MissingPermission")
  public static void enableBluetooth(final OnFinishListener onFinish) {
        // The receiver unregisters itself on its first ON, TURNING_ON, OFF or TURNING_OFF
        // broadcast, so onFinish fires at most once from here. Other states leave it registered.
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent bluetoothIntent) {
                switch (bluetoothIntent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    case BluetoothAdapter.STATE_ON:
                    case BluetoothAdapter.STATE_TURNING_ON:
                        if (onFinish != null) {
                            onFinish.onFinish(true);
                        }
                        context.unregisterReceiver(this);
                        break;
                    case BluetoothAdapter.STATE_OFF:
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        if (onFinish != null) {
                            onFinish.onFinish(false);
                        }
                        context.unregisterReceiver(this);
                        break;
                }
            }
        };

        Context context = Controller.getAppContext();
        // The receiver is registered before the adapter is touched, so a state change caused by
        // enable() cannot be missed.
        context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // The adapter is checked and enabled on a background thread, and callbacks are posted back
        // to the main thread.
        ThreadManager.getInstance().runInBackground(() -> {
            try {
                BluetoothAdapter adapter = getBluetoothAdapter();
                if (adapter != null) {
                    // When Bluetooth is already on, no broadcast will come, so the receiver is
                    // removed and success is reported directly.
                    if (adapter.isEnabled()) {
                        context.unregisterReceiver(receiver);
                        Util.runOnMainThread(() -> {
                            if (onFinish != null) {
                                onFinish.onFinish(true);
                            }
                        });
                    } else if (!adapter.enable()) {
                        // enable() returned false, so no state change will follow; the receiver is
                        // removed and failure is reported. When enable() returns true, the
                        // receiver stays and reports when the broadcast arrives.
                        context.unregisterReceiver(receiver);
                        Util.runOnMainThread(() -> {
                            if (onFinish != null) {
                                onFinish.onFinish(false);
                            }
                        });
                    }
                } else {
                    // Without an adapter, the receiver is removed and no callback is made.
                    context.unregisterReceiver(receiver);
                }
            } catch (SecurityException e) {
                // A missing Bluetooth permission surfaces here; the receiver is removed and
                // failure is reported on the main thread.
                Log.debug("UTIL", e.getMessage());
                context.unregisterReceiver(receiver);
                Util.runOnMainThread(() -> {
                    if (onFinish != null) {
                        onFinish.onFinish(false);
                    }
                });
            }
        });
    }

    /**
     * Negates TextUtils.isEmpty, so null and "" both return false.
     */
    public static boolean isNotEmpty(final String string) {
        return !TextUtils.isEmpty(string);
    }

    /**
     * Returns false for null as well as for an empty map.
     */
    public static boolean isNotEmptyMap(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    /**
     * The counterpart of showActionBar: it needs an AppCompatActivity, hides the support action
     * bar if it is showing, and sets the R.id.U7 layout to GONE.
     */
    public static void hideActionBar(FragmentActivity activity) {
        final androidx.appcompat.app.ActionBar ab = ((AppCompatActivity) activity).getSupportActionBar();
        if (ab != null) {
            if (ab.isShowing()) {
                ab.hide();
            }
        }
        final View actionBarLayout = activity.findViewById(R.id.U7);
        if (actionBarLayout != null) {
            actionBarLayout.setVisibility(View.GONE);
        }
    }

  /**
   * A null activity or a missing input method service leaves the keyboard unchanged; flags 0 hides
   * the keyboard however it was opened.
   */
  public static void hideSoftInput(Activity context, final IBinder windowToken) {
    if (null == context)
      return;
    final InputMethodManager imm = (InputMethodManager) context
      .getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(windowToken, 0);
    }
  }

  /**
   * Nothing happens without a focused view, because the window token comes from that view.
   */
  public static void hideKeyboard(final Activity activity, final View currentFocus) {
    if (currentFocus != null) {
      hideSoftInput(activity, currentFocus.getWindowToken());
    }
  }

  /**
   * Builder that opens a url or a page title in the app or outside it. Create it with forUrl or
   * forPageTitle, chain option methods, then call open(). open() may rewrite url, so reuse after
   * open() sees the rewritten value.
   */
  public static class OpenWebSite {

        private Context appContext;
        private FragmentActivity activity;
        private String url;
        private String pageTitle;
        private boolean externalFlag;
        private boolean dialogFlag;
        /**
         * Starts as true and is passed to the Nav as setCanGoBack.
         */
        private boolean toolbarVisible = true;
        private boolean closeButtonFlag;
        private boolean hideNavFlag;
        private boolean fullScreenFlag;
        private String customTitle;

        /**
         * Opens the "/web" navigation target with all builder options applied; ReplaceInfoUtil
         * decides where it is shown.
         */
        private void openWebNav() {
            final Nav navTo = new Nav("/web");
            applyOptions(navTo);
            ReplaceInfoUtil.openNav(navTo);
        }

        /**
         * Copies the builder fields onto the Nav: url as target url, customTitle as title,
         * pageTitle as html, toolbarVisible as can-go-back, closeButtonFlag as hide-action-bar,
         * hideNavFlag as force-landscape and fullScreenFlag as disable-login-check.
         */
        private void applyOptions(Nav navTo) {
            navTo.setTargetUrl(url);
            navTo.setTitle(customTitle);
            navTo.setHtml(pageTitle);
            navTo.setCanGoBack(toolbarVisible);
            navTo.setHideActionBar(closeButtonFlag);
            navTo.setForceLandscape(hideNavFlag);
            navTo.setDisableLoginCheck(fullScreenFlag);
        }

        /**
         * Stores the application context beside the activity so that link and mail helpers do not
         * need the activity.
         */
        public static OpenWebSite forUrl(final FragmentActivity activity, final String url) {
            OpenWebSite openWebSite = new OpenWebSite();
            openWebSite.appContext = activity.getApplicationContext();
            openWebSite.activity = activity;
            openWebSite.url = url;
            return openWebSite;
        }

        /**
         * No url is set, so open() goes straight to the "/web" navigation with pageTitle passed as
         * its html.
         */
        public static OpenWebSite forPageTitle(final FragmentActivity activity, final String pageTitle) {
            final OpenWebSite openWebSite = new OpenWebSite();
            openWebSite.appContext = activity.getApplicationContext();
            openWebSite.activity = activity;
            openWebSite.pageTitle = pageTitle;
            return openWebSite;
        }

        public OpenWebSite fullScreen() {
            fullScreenFlag = true;
            return this;
        }

        /**
         * Checks in order: no url, mailto, the app's own scheme, outside browser, PDF, dialog, and
         * finally plain in-app navigation. The first matching branch wins.
         */
        public void open() {
            if (TextUtils.isEmpty(url)) {
                openWebNav();
                return;
            }

            // The R.string.G0 string is the scheme that marks in-app navigation urls.
            final String schemePrefix = appContext.getString(R.string.G0);
            // relative url?
          if (url.startsWith("/")) {
            url = schemePrefix + "://" + url;
          }

            // isExternal is true for urls in the app's own scheme, which are handed to in-app
            // navigation below.
            boolean isExternal = url.startsWith(schemePrefix);
            final boolean openMail = url.startsWith("mailto:");

            if (openMail) {
                Util.sendMailTo(appContext, url);
            } else if (isExternal) {
                // Builds the navigation target from the uri; customTitle is used only when the url
                // itself gives no title.
                final Nav m = new Nav(Uri.parse(url));
                if (customTitle != null && TextUtils.isEmpty(m.getTitle())) {
                    m.setTitle(customTitle);
                }
                // Stores the uri form of the Nav back into url before navigating.
                url = (m.toAndroidUri().toString());
                ReplaceInfoUtil.openNav(m);

            } else if (externalFlag || MultiEventMode.isEnabled() || url.contains("/play.spotify.com/")) {

                Util.openLink(appContext, url);

            } else if (activity != null) {

                // Urls ending in ".pdf" are downloaded and opened in a PDF viewer; the check is
                // case-sensitive, so ".PDF" is not matched.
                if (url.endsWith(".pdf")) {
                    Util.downloadAndOpenPdf(url, activity);
                } else if (dialogFlag) {
                    // The web fragment reads the same Nav options that openWebNav would pass, here
                    // through its argument bundle.
                    final WebView_Fragment webFragment = new WebView_Fragment();
                    final Nav navTo = new Nav("/web");
                    applyOptions(navTo);
                    final Bundle args = new Bundle();

                    NavUtil.putNav(navTo, args);
                    webFragment.setArguments(args);
                    // STYLE_NO_TITLE drops the dialog's own title bar while keeping the fragment's
                    // current theme.
                    webFragment.setStyle(DialogFragment.STYLE_NO_TITLE,
                            webFragment.getTheme());

                    // Shown with the "dialog" tag in the activity's support fragment manager.
                    webFragment.show(activity.getSupportFragmentManager(), "dialog");
                } else {
                    openWebNav();
                }

            } else if (appContext != null) {

                // With no activity, the in-app navigation is still opened through ReplaceInfoUtil.
                openWebNav();

            }
        }

        /**
         * The dialog is used only for non-PDF http urls when an activity is present.
         */
        public OpenWebSite asDialog() {
            dialogFlag = true;
            return this;
        }

        /**
         * Passed to the Nav as force-landscape.
         */
        public OpenWebSite setHideNav(boolean hideNavFlag) {
            this.hideNavFlag = hideNavFlag;
            return this;
        }

        /**
         * Passed to the Nav as hide-action-bar.
         */
        public OpenWebSite withClose() {
            this.closeButtonFlag = true;
            return this;
        }

        /**
         * Sends any url that is not mailto and not in the app's scheme to an outside app through
         * openLink.
         */
        public OpenWebSite openExternally() {
            this.externalFlag = true;
            return this;
        }

        /**
         * Sets the Nav title; for in-app scheme urls it applies only when the url carries no title
         * of its own.
         */
        public OpenWebSite withTitle(String title) {
            this.customTitle = title;
            return this;
        }
    }


}
