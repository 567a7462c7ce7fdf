/*
 * Describes one in-app navigation target as a path plus a string-to-string parameter map, and
 * builds such targets from plain paths, links and data objects. A static registry filled by
 * registerRoutes maps paths to fragment class names and optional creators, with path aliases and
 * query-key aliases; every constructor reads these shared maps, so routes must be registered
 * first. Parsing a link resolves aliases, splits off a trailing serial, renames query keys, merges
 * screen params from ScreenHelper, and may switch the path to /tabs or to an interstitial route.
 * The getters and setters read and write the param map, buildUrl turns the map back into a link,
 * and createFragment and buildNotificationIntent hand the Nav to the UI.
 */
package com.selbero.azimov.pojo;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;

import com.pritelor.beacon.debug.BeaconDebugFragment;
import com.pritelor.beacon.debug.BeaconStatusFragment;
import com.pritelor.config.CONFIG;
import com.pritelor.core.fragment.DebugFragment;
import com.pritelor.core.fragment.aroundme.AroundMeFragment;
import com.pritelor.core.fragment.attendeetags.AttendeeTagsFragment;
import com.pritelor.screen.barcode.BarcodeViewerFragment;
import com.pritelor.screen.createaccount.CreateAccountFragment;
import com.pritelor.screen.login.LoginFragment;
import com.pritelor.screen.search.SearchFragmentCreator;
import com.pritelor.screen.search.results.EventSearchResults_Fragment;
import com.pritelor.screen.search.results.SearchResultsFragmentCreator;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Loader;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.About_Fragment;
import com.selbero.azimov.fragments.ActionLinks_Fragment;
import com.selbero.azimov.fragments.AddTags_Fragment;
import com.selbero.azimov.fragments.AttendeeList_Activity_Fragment;
import com.selbero.azimov.fragments.AttendeeList_F;
import com.selbero.azimov.fragments.BadgeScanner_Fragment;
import com.selbero.azimov.fragments.BarcodeScannerGeneric_Fragment;
import com.selbero.azimov.fragments.DetailMapFragment;
import com.selbero.azimov.fragments.Dialogs.LogoutDialog_Fragment;
import com.selbero.azimov.fragments.DirectMessageConversation_Fragment;
import com.selbero.azimov.fragments.DirectMessageInbox_Fragment;
import com.selbero.azimov.fragments.Discover_Fragment;
import com.selbero.azimov.fragments.EventCategoryList_Fragment;
import com.selbero.azimov.fragments.EventList_Activity_Fragment;
import com.selbero.azimov.fragments.EventsWithPollList_Fragment;
import com.selbero.azimov.fragments.Favorites_Activity_Fragment;
import com.selbero.azimov.fragments.FeedbackViewPager_Fragment;
import com.selbero.azimov.fragments.FriendsList_Fragment;
import com.selbero.azimov.fragments.GenericTabs_Fragment;
import com.selbero.azimov.fragments.IndexCategoryList_Fragment;
import com.selbero.azimov.fragments.IndexList_Fragment;
import com.selbero.azimov.fragments.Interstitial_Image_Fragment;
import com.selbero.azimov.fragments.Interstitial_Video_Fragment;
import com.selbero.azimov.fragments.InviteFriends_Fragment;
import com.selbero.azimov.fragments.LogoutFragment;
import com.selbero.azimov.fragments.MyFriendSchedule_Fragment;
import com.selbero.azimov.fragments.MyProfile_Fragment;
import com.selbero.azimov.fragments.Notes_Fragment;
import com.selbero.azimov.fragments.Places_GMap_Activity_Fragment;
import com.selbero.azimov.fragments.Private_Social_Network_Fragment;
import com.selbero.azimov.fragments.Private_Social_Network_Message_Fragment;
import com.selbero.azimov.fragments.Private_Social_Network_Message_Post_Fragment;
import com.selbero.azimov.fragments.RolesList_Fragment;
import com.selbero.azimov.fragments.Schedule_Pager_Fragment;
import com.selbero.azimov.fragments.Search_Activity_Fragment;
import com.selbero.azimov.fragments.SessionLiveStreamComposer_F;
import com.selbero.azimov.fragments.Settings_Fragment;
import com.selbero.azimov.fragments.TagList_Fragment;
import com.selbero.azimov.fragments.VenueCategoryList_Fragment;
import com.selbero.azimov.fragments.VenueList_Fragment;
import com.selbero.azimov.fragments.VideoPlayer_F;
import com.selbero.azimov.fragments.View_Image_Fragment;
import com.selbero.azimov.fragments.WebView_Fragment;
import com.selbero.azimov.fragments.ZoomImage_Fragment;
import com.selbero.azimov.game.GameActionDetails_Fragment;
import com.selbero.azimov.game.GameLeaderBoard_F;
import com.selbero.azimov.game.GameLeaderRules_F;
import com.selbero.azimov.game.Game_Fragment;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.JSONUtil;
import com.selbero.azimov.util.LocationUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NavUtil;
import com.selbero.azimov.util.Util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Serializable, but the static maps are not part of an instance's serialized state, so
 * a deserialized Nav still depends on registerRoutes having run in the current process.
 */
public final class Nav implements Serializable {
    /**
     * Registered routes keyed by alias-resolved path; each entry is a template whose className and
     * fragmentCreator are copied into new instances, and callers only ever receive copies of it.
     */
    private static HashMap<String, Nav> routesByPath = new HashMap<String, Nav>();
    /**
     * The same templates keyed by class name; when several paths share a class, the later
     * registration replaces the earlier one here.
     */
    private static HashMap<String, Nav> routesByClassName = new HashMap<String, Nav>();
    /**
     * Maps an alternative path to a registered path; it is looked up once per resolution, so an
     * alias that points at another alias is not followed further.
     */
    private static HashMap<String, String> pathAliases = new HashMap<String, String>();
    /**
     * Maps incoming query keys, after android_ is stripped, to the names the getters read, for
     * example url becomes target_url.
     */
    private static HashMap<String, String> queryKeyAliases = new HashMap<String, String>();
    /**
     * Read from resources in registerRoutes; while it is empty, buildUrl writes neither the scheme
     * nor the host.
     */
    private static String appScheme = "";

    /**
     * Alias-resolved path such as /events; stays null when the URI constructor returns early.
     */
    private String path;
    /**
     * Class name copied from the registered route; null when the path is not registered.
     */
    private String className;
    /**
     * True when the parsed link had a scheme; only the URI constructor, the private constructor
     * and copies set it.
     */
    private boolean hasScheme;
    /**
     * Host of the parsed link, written back by buildUrl when a scheme is added; copyFrom does not
     * carry it over.
     */
    private String host = "";
    /**
     * Set when the link path began with /custom; buildUrl puts that segment back in front of the
     * path.
     */
    private boolean custom;
    /**
     * All navigation options as strings. Booleans are stored as "1", "true" or "false", lists are
     * comma separated, and most setters remove a key rather than store an empty value.
     */
    private HashMap<String, String> params = new HashMap<String, String>();
    /**
     * Optional factory that createFragment tries before reflective instantiation.
     */
    private FragmentCreator fragmentCreator;
    /**
     * Cached result of the activity check
     */
    private Boolean activityCache = null;

    /**
     * Copies a registered template or another Nav; copyFrom decides which fields travel.
     */
    private Nav(Nav nav) {
        copyFrom(nav);
    }

    /**
     * The alias is resolved before the route lookup, so new Nav("/info") gets the /about class. An
     * unregistered path keeps a null className and creator.
     */
    public Nav(String path) {
        this.path = resolveAlias(path);
        this.className = getClassNameForPath(this.path);
        this.fragmentCreator = getFragmentCreator(this.path);
        this.hasScheme = false;

        // Merging before resolveScreen lets tabs supplied by the screen params decide whether the
        // path becomes /tabs.
        mergeScreenParams();

        resolveScreen();
    }

    /**
     * Constructor - builds the Nav from a URI
     * 
     * @param uri
     */
    public Nav(Uri uri) {
        // A null link leaves every field at its default, including a null path.
        if (uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        // Links without a scheme, or whose parsed scheme contains a slash, are re-parsed with
        // Model.getAppSubtitle() as scheme, so getHost and getPath split them as hierarchical
        // URIs.
        if (scheme == null || scheme.contains("/")) {
            uri = Uri.parse(Model.getAppSubtitle() + "://" + uri.toString());
        }

        host = uri.getHost();
        String urlPath = uri.getPath();
        // With no path there is no route and no query handling; the Nav keeps only the host.
        if (TextUtils.isEmpty(urlPath)) {
            return;
        }
        // String.split drops trailing empty strings, so "/events/" gives ["", "events"] and "/"
        // gives an empty array.
        String[] pathComponents = urlPath.split("/");
        if (pathComponents.length > 1) {
            // A leading /custom segment is remembered and dropped: ["", "custom", "events", "123"]
            // becomes ["custom", "events", "123"], so index 1 again holds the first real segment.
            if (pathComponents[1].equals("custom")) {
                custom = true;
                String[] temp = new String[pathComponents.length - 1];
                System.arraycopy(pathComponents, 1, temp, 0, pathComponents.length - 1);
                pathComponents = temp;
            }
        }
        // Legacy pin links set their own path and location; every other link builds its path from
        // the segments.
        if (!parseLegacyPin(pathComponents, uri)) {
            StringBuilder sb = new StringBuilder();
            // Worked example: "/events" gives path /events with no serial, "/events/123" gives
            // /events with wildcard serial 123, and "/a/b/c/42" gives /a/b/c with 42.
            if (pathComponents.length > 1) {
                sb.append('/').append(pathComponents[1]);
            }
            // With more than two components the middle segments extend the path and the last one
            // always becomes the wildcard serial, numeric or not.
            if (pathComponents.length > 2) {
                for (int i = 2; i < pathComponents.length - 1; i++) {
                    sb.append('/').append(pathComponents[i]);
                }
                setWildcardSerial(pathComponents[pathComponents.length - 1]);
            }
            path = sb.toString();
            if (path != null && path.length() == 0 && "xomo_debug".equals(uri.getHost())) {
                path = "/xomo_debug";
            }
            // Resolve if an alias exist
            path = resolveAlias(path);
            // Only the class and creator come from the route; the route template's own params are
            // not merged.
            Nav routedNav = routesByPath.get(path);
            if (routedNav != null) {
                this.className = routedNav.className;
                this.fragmentCreator = routedNav.fragmentCreator;
            }
        }

        // Set-up the params array
        Set<String> names = new HashSet<String>();
        try {
            names = uri.getQueryParameterNames();
        } catch (IllegalArgumentException e) {
            Log.verbose("com.selbero.azimov.Nav", e.getMessage());
        }
        for (String name : names) {
            // Each key goes through resolveQueryKey and each value through resolveParamValue.
            // Pairs with an empty key or value are dropped, and when two keys alias to the same
            // name, the one met later in set order wins.
            String value = uri.getQueryParameter(name);
            String key = resolveQueryKey(name);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                // This call can switch the path to an interstitial route when the key is
                // interstitial_fg_url.
                value = resolveParamValue(key, value);
                params.put(key, value);
            }
        }

        // Preprocess the tabs
        if (!"/tabs".equals(path) && params.containsKey("tabs")) {
            path = "/tabs";
        }

        // No need to track tabs
        if ("/tabs".equals(path)) {
            // Tab containers always get the flag, whatever the link said about screen tracking.
            params.put("dont_track_screen", "1");
        }

        // Read from the possibly re-parsed link, so it is true whenever a scheme was added above.
        hasScheme = uri.getScheme() != null;
        // Screen params overwrite query params with the same key, because putAll runs after the
        // query loop.
        mergeScreenParams();
        resolveScreen();
    }

    /**
     * Constructor used to build Nav from a {@link DataObject}
     * 
     * @param dataObject
     */
    public Nav(DataObject dataObject) {
        // Use the alias
        this(resolveAlias(dataObject.getExtraInfo()));

        // Nav(String) has already run resolveScreen, so the type and serials set here are not
        // present when tabs are chosen. The alias is resolved a second time inside that
        // constructor.
        setObjTypes(new String[] { dataObject.getTypeName() });
        String serial = dataObject.getSerialString();
        // A null serial becomes "" so the original serial can stand in. For example, a null serial
        // with original "77" gives wildcard serial 77, while a present serial is kept.
        if (serial != null) {
            setSerial(serial);
        } else {
            serial = "";
        }
        String originalSerial = dataObject.getOriginalSerial();
        if (originalSerial != null) {
            setOriginalSerial(originalSerial);
            if (TextUtils.isEmpty(serial)) {
                serial = originalSerial;
            }
        }

        // Use the serial, or the original serial, as the wildcard serial
        setWildcardSerial(serial);

        // Stores Model.getAppSubtitle() as pid; buildUrl never writes pid, so it is lost when this
        // Nav is turned into a link.
        setPid(Model.getAppSubtitle());
    }

    /**
     * Builds registry templates without screen params or resolveScreen. The path still passes
     * through resolveAlias, so a path registered after an alias of the same name is stored under
     * the alias target.
     */
    private Nav(String path, String className, HashMap<String, String> params, FragmentCreator fragmentCreator,
            boolean hasScheme) {
        this.path = resolveAlias(path);
        this.className = className;
        this.fragmentCreator = fragmentCreator;
        // A null map keeps the fresh empty one; a given map is used as it is, not copied.
        if (params != null) {
            this.params = params;
        }
        this.hasScheme = hasScheme;
    }

    /**
     * Fills the static registry and reads the app scheme. It must run before any Nav is built from
     * a path or link, because the constructors, forPath and forClassName read these maps; a second
     * call puts the same entries again.
     */
    public static void registerRoutes(Context context) {
        appScheme = context.getResources().getString(R.string.app_scheme);

        register("/about", About_Fragment.class.getName());
        registerAlias("/info", "/about");

        // Has no class name, so this route is reachable by path only and createFragment finds no
        // class for it.
        register("/action_link", null);
        register("/action_links", ActionLinks_Fragment.class.getName());
        registerAlias("/action_tiles", "/action_links");

        register("/around_me", AroundMeFragment.class.getName());
        registerAlias("/attendee_around_me", "/around_me");

        register("/attendee_list", AttendeeList_F.class.getName());
        registerAlias("/attendee_table", "/attendee_list");

        // This class is registered again for /attendees below, so forClassName on it yields the
        // /attendees route.
        register("/attendee_category", AttendeeList_Activity_Fragment.class.getName());

        // An alias may be registered before its target path, because the alias map is read only
        // when a Nav is built.
        registerAlias("/attendee_message", "/inbox");

        register("/attendees", AttendeeList_Activity_Fragment.class.getName());

        register("/barcode_viewer", BarcodeViewerFragment.class.getName());

        register("/barcode_scanner", BarcodeScannerGeneric_Fragment.class.getName());

        register("/beacon_debug", BeaconDebugFragment.class.getName());

        register("/beacon_debug_status", BeaconStatusFragment.class.getName());

        register("/create_account", CreateAccountFragment.class.getName());

        // The class name is a plain string rather than a class reference, like "IntroVC" below;
        // routesByClassName still indexes it.
        register("/data_sets", "PidPickerVC");
        registerAlias("/data_set_categories", "/data_sets");

        register("/debug", DebugFragment.class.getName());
        registerAlias("/xomo_debug", "/debug");

        register("/discover", Discover_Fragment.class.getName());

        register("/event_category", EventCategoryList_Fragment.class.getName());
        registerAlias("/event_categories", "/event_category");

        registerAlias("/data_set_category", "/event_guide");

        register("/events", EventList_Activity_Fragment.class.getName());
        registerAlias("/events_az", "/events");
        registerAlias("/events_list", "/events");

        register("/sessions_with_polls", EventsWithPollList_Fragment.class.getName());

        register("/favorites", Favorites_Activity_Fragment.class.getName());

        register("/feedback", FeedbackViewPager_Fragment.class.getName());
        registerAlias("/incomplete_feedback", "/feedback");
        registerAlias("/feedback_favorites", "/feedback");
        registerAlias("/session_evaluation", "/feedback");

        register("/friend", MyFriendSchedule_Fragment.class.getName());

        register("/friends", FriendsList_Fragment.class.getName());
        registerAlias("/attendee_share_schedule", "/friends");

        register("/friends_invite", InviteFriends_Fragment.class.getName());

        register("/game", Game_Fragment.class.getName());
        register("/game_action", GameActionDetails_Fragment.class.getName());
        register("/game_rules", GameLeaderRules_F.class.getName());
        register("/leaderboard", GameLeaderBoard_F.class.getName());

        register("/psn_message", Private_Social_Network_Message_Fragment.class.getName());

        register("/html", WebView_Fragment.class.getName());
        registerAlias("/web", "/html");

        register("/inbox", DirectMessageInbox_Fragment.class.getName());

        registerAlias("/event_type", "/index");

        register("/index_category", IndexCategoryList_Fragment.class.getName());
        registerAlias("/event_type_category", "/index_category");
        registerAlias("/event_type_categories", "/index_category");
        registerAlias("/index_categories", "/index_category");

        register("/indexes", IndexList_Fragment.class.getName());
        registerAlias("/event_types", "/indexes");

        register("/interstitial_video", Interstitial_Video_Fragment.class.getName());
        register("/interstitial_image", Interstitial_Image_Fragment.class.getName());

        register("/intro", "IntroVC");

        register("/login", LoginFragment.class.getName());

        register("/logout", LogoutFragment.class.getName());
        register("/logout_dialog", LogoutDialog_Fragment.class.getName());

        register("/map", Places_GMap_Activity_Fragment.class.getName());
        register("/internal_map_detail", DetailMapFragment.class.getName());

        register("/messages", DirectMessageConversation_Fragment.class.getName());

        register("/my_profile", MyProfile_Fragment.class.getName());
        registerAlias("/my_attendee", "/my_profile");

        register("/notes", Notes_Fragment.class.getName());

        registerAlias("/passwordless_login", "/login");
        registerAlias("/magic-link", "/login");

        register("/psn_post", Private_Social_Network_Message_Post_Fragment.class.getName());

        register("/psn", Private_Social_Network_Fragment.class.getName());

        register("/roles", RolesList_Fragment.class.getName());

        register("/scanner", BadgeScanner_Fragment.class.getName());

        register("/schedule", Schedule_Pager_Fragment.class.getName());

        // Shares its class with /schedule and is registered later, so forClassName on that class
        // returns this path.
        register("/schedule_with_categories", Schedule_Pager_Fragment.class.getName());

        // With a creator, createFragment tries the creator first and uses the class name only when
        // the creator returns null.
        registerWithCreator("/search", Search_Activity_Fragment.class.getName(), new SearchFragmentCreator());

        registerWithCreator("/search_results", EventSearchResults_Fragment.class.getName(),
                new SearchResultsFragmentCreator());

        register("/session_live_stream_compose", SessionLiveStreamComposer_F.class.getName());

        register("/settings", Settings_Fragment.class.getName());
        registerAlias("/preferences", "/settings");

        register("/tabs", GenericTabs_Fragment.class.getName());

        register("/tags", AttendeeTagsFragment.class.getName());
        register("/tags_list", TagList_Fragment.class.getName());
        register("/tags_selection", AddTags_Fragment.class.getName());

        register("/venue_category", VenueCategoryList_Fragment.class.getName());
        registerAlias("/venue_categories", "/venue_category");

        register("/venues", VenueList_Fragment.class.getName());

        register("/video", VideoPlayer_F.class.getName());

        register("/view_image", View_Image_Fragment.class.getName());

        register("/zoom_image", ZoomImage_Fragment.class.getName());

        // Query key aliases
        queryKeyAliases.put("default_search_term", "search_query");
        queryKeyAliases.put("obj_type", "obj_types");
        queryKeyAliases.put("type", "obj_types");
        queryKeyAliases.put("url", "target_url");
        queryKeyAliases.put("home_url", "target_url");
        queryKeyAliases.put("bundle_filename", "target_url");
        queryKeyAliases.put("nav_title", "title");
        queryKeyAliases.put("show_browser_controls", "web_custom_buttons");
    }

    public static String getAppScheme() {
        return appScheme;
    }

    /**
     * Asks ScreenHelper for tabs when none are set. /search only receives search_tabs, and only
     * when legacy search is off; any other path that ends up with tabs is rerouted to /tabs with
     * that route's class and creator, and the original path is lost.
     */
    private void resolveScreen() {
        if ("/search".equals(path)) {
            if (!CONFIG.isSearchLegacyEnabled() && !hasSearchTabs()) {
                setSearchTabs(ScreenHelper.getInstance().getTabs(this));
            }
        } else {
            // Fragments can be specialized by the Screen
            if (!hasTabs()) {
                setTabs(ScreenHelper.getInstance().getTabs(this));
            }
            // If tabs exist path is AUTOMATICALLY converted to /tabs
            if (hasTabs()) {
                this.path = "/tabs";
                Nav navForPath = routesByPath.get("/tabs");
                if (navForPath != null) {
                    this.className = navForPath.className;
                    this.fragmentCreator = navForPath.fragmentCreator;
                }
            }
        }
    }

    /**
     * Delegates with the fully qualified class name.
     */
    public static Nav forClass(Class clazz) {
        return forClassName(clazz.getName());
    }

    /**
     * Returns a copy of the registered template, or null for an unknown class; the copy gets no
     * screen params and resolveScreen does not run.
     */
    public static Nav forClassName(String className) {
        Log.verbose("com.selbero.azimov.Nav", "Getting Nav for " + className);

        Nav registeredNav = routesByClassName.get(className);
        if (registeredNav == null) {
            Log.debug("com.selbero.azimov.Nav", "ClassName " + className + " is not recognized as a valid Nav class");
            return null;
        }
        return new Nav(registeredNav);
    }

    /**
     * Looks up the exact path without resolving aliases, so forPath("/info") returns null while
     * new Nav("/info") resolves to /about.
     */
    public static Nav forPath(String path) {
        Nav registeredNav = routesByPath.get(path);
        return registeredNav == null ? null : new Nav(registeredNav);
    }

    /**
     * The params get a new map, so changes to the copy do not reach the source or a registry
     * template; host, custom and activityCache are not copied.
     */
    private void copyFrom(Nav nav) {
        this.path = nav.path;
        this.className = nav.className;
        this.params = new HashMap<String, String>(nav.params);
        this.fragmentCreator = nav.fragmentCreator;
        this.hasScheme = nav.hasScheme;
    }

    /**
     * Public way to add a route; it behaves the same as registerClassName.
     */
    public static void register(String path, String className) {
        registerWithCreator(path, className, null);
    }

    /**
     * Stores the template under its alias-resolved path; registering the same path again replaces
     * the first route.
     */
    private static void registerWithCreator(String path, String className, FragmentCreator fragmentCreator) {
        Nav nav = new Nav(path, className, null, fragmentCreator, false);
        routesByPath.put(nav.getPath(), nav);

        // Routes with a null class name can be found by path only.
        if (className != null) {
            routesByClassName.put(className, nav);
        }
    }

    public static void registerClassName(String path, String className) {
        registerWithCreator(path, className, null);
    }

    /**
     * Get the class name for a path
     * 
     * @param path
     *            The path
     * @return The class name or null
     */
    public static String getClassNameForPath(String path) {
        // Exact lookup; callers pass a path that is already alias-resolved.
        Nav registeredNav = routesByPath.get(path);
        return registeredNav == null ? null : registeredNav.className;
    }

    private static FragmentCreator getFragmentCreator(String path) {
        Nav registeredNav = routesByPath.get(path);
        return registeredNav == null ? null : registeredNav.fragmentCreator;
    }

    public String getAction() {
        return params.get("action");
    }

    /**
     * The ad page determines which ad will be shown for the screen - falls back to the path
     * 
     * @return The ad page
     */
    public String getAdPage() {
        // An explicit ad_page param wins; after that, three paths have fixed names and every other
        // path is used without its leading slash, so /events gives "events". The path must not be
        // null at this point.
        String adPage = params.get("ad_page");
        if (adPage == null && "/schedule".equals(path)) {
            adPage = "event";
        }
        if (adPage == null && "/attendee_categories".equals(path)) {
            adPage = "attendee_categories";
        }
        if (adPage == null && "/attendees".equals(path)) {
            adPage = "attendees";
        }
        // Set the ad page as the path if still not set
        if (adPage == null) {
            adPage = path.substring(1);
        }
        return adPage;
    }

    public void setAlertBackground(boolean background) {
        // putJSONParam stores "1" or removes the key, so false leaves no trace in the built link.
        putJSONParam("alert_background", background);
    }

    public void setAlertChannelId(String alertChannelId) {
        addParam("alert_channel_id", alertChannelId);
    }

    public String getAlertChannelId() {
        return getString("alert_channel_id");
    }

    public String getAlertCancel() {
        return getString("alert_cancel");
    }

    public String getAlertCancelUrl() {
        return getString("alert_cancel_url");
    }

    public void setAlertMessage(String alertMessage) {
        addParam("alert_message", alertMessage);
    }

    public String getAlertMessage() {
        return getString("alert_message");
    }

    public void setAlertNav(String alertUri) {
        addParam("alert_nav", alertUri);
    }

    public Nav getAlertNav() {
        Nav navNav = null;
        // The alert_nav param is parsed as a full link through the URI constructor, so aliases and
        // screen params apply; an empty param gives null.
        String alertNav = getString("alert_nav");
        if (!TextUtils.isEmpty(alertNav)) {
            navNav = new Nav(Uri.parse(alertNav));
        }
        return navNav;
    }

    public String getAlertOk() {
        return getString("alert_ok");
    }

    public String getAlertOkUrl() {
        return getString("alert_ok_url");
    }

    public String getAlertPictureUrl() {
        return getString("alert_picture_url");
    }

    public void setAlertTitle(String alertTitle) {
        addParam("alert_title", alertTitle);
    }

    public void setAllLeaves(boolean allLeaves) {
        // addBooleanParam stores "true" or "false"; unlike putJSONParam, a false value stays in
        // the params and appears in buildUrl.
        addBooleanParam("all_leaves", allLeaves);
    }

    public boolean isAllLeaves() {
        return getBoolean("all_leaves");
    }

    public boolean isAudioCancel() {
        return getFlag("audio_cancel");
    }

    public String getBarcodeFormat() {
        return getString("barcode_format");
    }

    public void setBeaconActionId(String beaconActionId) {
        addParam("beacon_action_id", beaconActionId);
    }

    public String getBeaconActionId() {
        return getString("beacon_action_id");
    }

    public void setBeaconMajor(String beaconMajor) {
        addParam("beacon_major", beaconMajor);
    }

    public String getBeaconMajor() {
        return getString("beacon_major");
    }

    public String getBundleFilename() {
        return params.get("bundle_filename");
    }

    /**
     * @return true if screen tracking is disabled (false by default)
     */
    public boolean isDontTrackScreen() {
        return getBoolean("dont_track_screen");
    }

    public void setCanGoBack(boolean canGoBack) {
        addBooleanParam("can_go_back", canGoBack);
    }

    public boolean canGoBack() {
        // Defaults to true when the param is missing or empty; "0" or "false" turn it off.
        return getJSONBooleanOrDefault("can_go_back", true);
    }

    public void setCategory(String category) {
        addParam("category", category);
    }

    public String getCategory() {
        return params.get("category");
    }

    public String getClassName() {
        return className;
    }

    public boolean hasClassName() {
        return !TextUtils.isEmpty(className);
    }

    public boolean isCurrentEvent() {
        return getBoolean("current_event");
    }

    /**
     * Splits on commas: "a,b" gives [a, b] and an empty param gives an empty list. The list from
     * Arrays.asList has a fixed size.
     */
    public List<String> getDetailDisplayTypes() {
        String[] empty = new String[0];
        String displayTypes = getString("detail_display_types");
        return Arrays.asList(!TextUtils.isEmpty(displayTypes) ? displayTypes.split(",") : empty);
    }

    public void setDisableLoginCheck(boolean disableLoginCheck) {
        addBooleanParam("disable_login_check", disableLoginCheck);
    }

    public void setEditing(boolean editing) {
        putJSONParam("editing", editing);
    }

    public boolean isEditing() {
        return getFlag("editing");
    }

    public String getFallbackUrl() {
        return getString("fallback_url");
    }

    public void setForceLandscape(boolean forceLandscape) {
        addBooleanParam("force_landscape", forceLandscape);
    }

    public boolean isForceLandscape() {
        return getBoolean("force_landscape");
    }

    public void setForceLogin(boolean forceLogin) {
        addBooleanParam("force_login", forceLogin);
    }

    public boolean isForceLogin() {
        return getBoolean("force_login");
    }

    public void setFullscreen(boolean fullscreen) {
        putJSONParam("fullscreen", fullscreen);
    }

    public long getGroupId() {
        // -1 when the param is missing or is not a number.
        return getLongParam("group_id");
    }

    /**
     * @return the link filter of the discover screen ("link" param)
     */
    public String getLink() {
        return params.get("link");
    }

    /**
     * @return "now" or "next": which sessions an event list shows ("time_frame" param)
     */
    public String getTimeFrame() {
        return params.get("time_frame");
    }

    /**
     * @return where a list starts, e.g. "bottom" ("position" param)
     */
    public String getPosition() {
        return params.get("position");
    }

    /**
     * @return true when an event list shows the favorites of the parent category only
     */
    public boolean useParentCategory() {
        return getFlag("use_parent_category");
    }

    /**
     * @return true when an event list also shows the events outside the filters
     */
    public boolean isIncludeAll() {
        return getFlag("include_all");
    }

    public int getHeight() {
        // -1 when unset or not an int, like every getInt call here.
        return getInt("height");
    }

    public void setHideActionBar(boolean hideActionBar) {
        addBooleanParam("hide_actionbar", hideActionBar);
    }

    public boolean isHideActionBar() {
        return getBoolean("hide_actionbar");
    }

    public boolean isHideCellImage() {
        return getBoolean("hide_cell_image");
    }

    public void setHtml(String html) {
        addParam("html", html);
    }

    public String getHtml() {
        return params.get("html");
    }

    public String getImageUrl() {
        return getString("image_url");
    }

    public void setImageUrl(String imageUrl) {
        addParam("image_url", imageUrl);
    }

    public String getInterstitialBgUrl() {
        return getString("interstitial_bg_url");
    }

    /**
     * Set interstitial image or video
     * 
     * @param interstitialFgUrl
     */
    public void setInterstitialFgUrl(String interstitialFgUrl) {
        addParam("interstitial_fg_url", interstitialFgUrl);
    }

    public String getInterstitialFgUrl() {
        return getString("interstitial_fg_url");
    }

    public String getInterstitialFgUrlAlt() {
        return getString("interstitial_fg_url");
    }

    public boolean isInterstitialHideSkipButton() {
        return getBoolean("interstitial_hide_skip_button");
    }

    public int getInterstitialDuration() {
        return getInt("interstitial_duration");
    }

    public boolean isInternetRequired() {
        return getBoolean("internet_required");
    }

    public void setLocation(Location location) {
        // A null location removes both keys, so getLocation never sees half of a pair.
        if (location == null) {
            params.remove("lat");
            params.remove("lng");
        } else {
            // Stored as decimal strings through Double.toString, for example "12.5".
            params.put("lat", Double.toString(location.getLatitude()));
            params.put("lng", Double.toString(location.getLongitude()));
        }
    }

    public Location getLocation() {
        // Rebuilds the location from the lat and lng strings through the core LocationUtil.
        return com.pritelor.core.util.LocationUtil.fromLatLng(params.get("lat"),
                params.get("lng"));
    }

    public void setMenuId(int menuId) {
        // Always stores the number, so even -1 is written.
        addIntParam("menu_id", menuId);
    }

    public int getMenuId() {
        return getInt("menu_id");
    }

    public void setMenuText(String menuText) {
        addParam("menu_text", menuText);
    }

    public String getMenuText() {
        return getString("menu_text");
    }

    public void setMessage(String message) {
        addParam("message", message);
    }

    public String getMessageText() {
        return params.get("message");
    }

    public int getNavigationPageRef() {
        return getInt("navigation_page_ref");
    }

    public void setOpenExternally(boolean openExternally) {
        putJSONParam("open_externally", openExternally);
    }

    public boolean isOpenExternally() {
        return getBoolean("open_externally");
    }

    /**
     * Sets the data set pid - an empty value removes it
     * 
     * @param pid
     */
    public void setPid(String pid) {
        // Clearing with null or "" removes the key instead of storing an empty pid.
        if (pid == null || pid.length() == 0) {
            params.remove("pid");
        } else {
            params.put("pid", pid);
        }
    }

    public String getPostData() {
        return getString("post_data");
    }

    public String getRefresh() {
        return getString("refresh");
    }

    public long getRegion() {
        // -1 when the region is missing or not a number.
        return parseLongOrDefault(params.get("region"));
    }

    /**
     * Sets the serial of the displayed item
     * 
     * @param serial
     */
    public void setSerial(String serial) {
        addParam("serial", serial);
    }

    /**
     * Getter for the serial
     * 
     * @return The serial param
     */
    public String getSerial() {
        return params.get("serial");
    }

    public int getSerialAsInt() {
        // Integer.parseInt throws NumberFormatException when the serial is missing or is not an
        // int, so callers must already know it is numeric.
        return Integer.parseInt(getSerial());
    }

    public void setSessionId(String sessionID) {
        addParam("session_id", sessionID);
    }

    public String getSessionId() {
        return getString("session_id");
    }

    public boolean isShowChildEvents() {
        return getFlag("show_child_events");
    }

    public void setSkipCleanup(Boolean skipCleanup) {
        // The Boolean is unboxed, so passing null throws a NullPointerException.
        putJSONParam("skip_cleanup", skipCleanup);
    }

    public boolean isSkipCleanup() {
        return getFlag("skip_cleanup");
    }

    public String getSource() {
        return getString("source");
    }

    public void setSearchQuery(String searchQuery) {
        addParam("search_query", searchQuery);
    }

    public String getSearchQuery() {
        return getString("search_query");
    }

    public String getSearchType() {
        return getString("search_type");
    }

    public void setSomeFilters(String someFilters) {
        addParam("some_filters", someFilters);
    }

    public String getSomeFilters() {
        return getString("some_filters");
    }

    /**
     * Gets the title, falling back to the screen's title
     * 
     * @return The title
     */
    public String getTitle() {
        String title = getString("title");
        if (TextUtils.isEmpty(title)) {
            // An empty title param falls back to ScreenHelper's title for this Nav.
            title = ScreenHelper.getInstance().getTitle(this);
        }
        return title;
    }

    public void setTitle(String title) {
        addParam("title", title);
    }

    public int getTopFilter() {
        return getInt("top_filter");
    }

    public String getToken() {
        return getString("token");
    }

    /**
     * @return True if this is a login path carrying both a token and a refresh value
     */
    public boolean isTokenLogin() {
        String token = getToken();
        String refresh = getRefresh();
        // Aliases such as /magic-link and /passwordless_login resolve to /login at construction,
        // so links on those paths also count.
        return "/login".equals(getPath()) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(refresh);
    }

    public String getUaTags() {
        return getString("ua_tags");
    }

    public Venue getVenue() {
        // Runs the full getDataObject lookup; when current_event swaps a venue for its event, this
        // returns null.
        DataObject dataObject = getDataObject();
        if (dataObject instanceof Venue) {
            return (Venue) dataObject;
        }
        return null;
    }

    public int getWidth() {
        return getInt("width");
    }

    /**
     * Serial appended to the path; it is tried before the serial param
     * 
     * @param wildcardSerial
     */
    public void setWildcardSerial(String wildcardSerial) {
        // An empty value removes the key, and buildUrl then adds no trailing segment.
        addParam("wildcard_serial", wildcardSerial);
    }

    /**
     * Convenience method for retrieving the wildcard serial param
     * 
     * @return The wildcard serial
     */
    public String getWildcardSerial() {
        return params.get("wildcard_serial");
    }

    /**
     * Original serial - used when the wildcard serial or serial do not resolve
     * 
     * @param originalSerial
     */
    public void setOriginalSerial(String originalSerial) {
        addParam("original_serial", originalSerial);
    }

    /**
     * Convenience method for retrieving the original serial param
     * 
     * @return The original serial
     */
    public String getOriginalSerial() {
        return params.get("original_serial");
    }

    /*********************************************************************************
     * Methods setting/handling tabs
     *********************************************************************************/

    /**
     * Sets the tabs if the array is not empty
     * 
     * @param tabs
     */
    public void setTabs(JSONArray tabs) {
        if (!JSONUtil.isEmpty(tabs)) {
            // Stores the JSON text; an array that JSONUtil.isEmpty rejects leaves any existing
            // tabs untouched.
            addParam("tabs", tabs.toString());
        }
    }

    /**
     * Helper function to determine if tabs have been set
     * 
     * @return True is tabs exist - false otherwise
     */
    public boolean hasTabs() {
        return params.containsKey("tabs");
    }

    /**
     * Convenience method for returning the tabs
     * 
     * @return The tabs
     */
    public JSONArray getTabs() {
        String tabsJsonString = getString("tabs");
        JSONArray tabs = new JSONArray();
        try {
            // A missing param gives "", which JSONArray rejects, so the result is an empty array.
            // Decoding first lets percent-encoded tabs from a link parse as well.
            tabsJsonString = Uri.decode(tabsJsonString);
            tabs = new JSONArray(tabsJsonString);
        } catch (JSONException e) {
            Log.verbose("com.selbero.azimov.Nav", "Bad tabs json: " + e.getMessage());
        }
        return tabs;
    }

    public void setSearchTabs(JSONArray tabs) {
        // The same rule as setTabs, under search_tabs, which resolveScreen fills only for /search.
        if (!JSONUtil.isEmpty(tabs)) {
            addParam("search_tabs", tabs.toString());
        }
    }

    public boolean hasSearchTabs() {
        return params.containsKey("search_tabs");
    }

    /**
     * Convenience method for returning the search tabs
     * 
     * @return The tabs
     */
    public JSONArray getSearchTabs() {
        String tabsJsonString = getString("search_tabs");
        JSONArray tabs = new JSONArray();
        try {
            // Same decode-then-parse path as getTabs; bad or missing JSON yields an empty array.
            tabsJsonString = Uri.decode(tabsJsonString);
            tabs = new JSONArray(tabsJsonString);
        } catch (JSONException e) {
            Log.verbose("com.selbero.azimov.Nav", "Bad tabs json: " + e.getMessage());
        }
        return tabs;
    }

    public int getSelectedTabIndex() {
        // -1 when no tab index is given.
        return getInt("selected_tab");
    }

    public String getTab() {
        return params.get("tab");
    }

    public void setTab(String tab) {
        addParam("tab", tab);
    }

    public boolean isStartSearch() {
        return getBoolean("start_search");
    }

    /**
     * Sets the target URL to load
     * 
     * @param targetUrl
     */
    public void setTargetUrl(String targetUrl) {
        addParam("target_url", targetUrl);
    }

    public String getTargetUrl() {
        return getString("target_url");
    }

    /**
     * Sets the URI to redirect to
     * 
     * @param redirectUrl
     */
    public void setRedirect(URI redirectUrl) {
        // Stores the string form of the Java URI, which getRedirect parses back as an Android Uri;
        // a null argument throws.
        addParam("redirect", redirectUrl.toString());
    }

    public Uri getRedirect() {
        // A missing redirect parses "" into an empty Uri, not null.
        return getUriParam("redirect");
    }

    public void setRedirected(boolean redirected) {
        putJSONParam("redirected", redirected);
    }

    public void setVoiceReply(String voiceReply) {
        addParam("voice_reply", voiceReply);
    }

    /**
     * True when the link names an attendee: both its id and its key are set
     */
    public boolean hasAttendee() {
        return !TextUtils.isEmpty(params.get("attendee_id")) && !TextUtils.isEmpty(params.get("attendee_key"));
    }

    public String getAttendeeId() {
        return getString("attendee_id");
    }

    public String getAttendeeKey() {
        return getString("attendee_key");
    }

    public static void registerAlias(String alias, String path) {
        // A later registration of the same alias replaces the earlier one.
        pathAliases.put(alias, path);
    }

    private static String resolveAlias(String path) {
        // A single lookup: /info gives /about, an unknown path comes back unchanged, and null
        // stays null.
        String aliased = path == null ? null : pathAliases.get(path);
        return aliased == null ? path : aliased;
    }

    /**
     * Resolves the data object from the wildcard serial, serial, category or original serial params
     * 
     * @return May be null
     */
    public DataObject getDataObject() {
        // Lookup order is a numeric wildcard serial, then the original serial mapped through
        // DataObject.getSerialsTable, then the serial param, then the category, then the original
        // serial again. For example, wildcard "123" with no match and original "A1" tries the
        // table serial for A1 before reaching the serial param.
        String wildcardSerialString = getWildcardSerial();
        if (wildcardSerialString != null) {
            DataObject wildcardDataObject = null;
            try {
                // A non-numeric wildcard serial is not an error; the lookup just moves on to the
                // original serial.
                long wildCardSerial = Long.parseLong(wildcardSerialString);
                wildcardDataObject = findDataObject(wildCardSerial);
            } catch (NumberFormatException nfe) {
                // Not a number
            }
            // Check for the original serial number as well
            if (wildcardDataObject == null) {
                String originalSerialString = getOriginalSerial();

                if (!TextUtils.isEmpty(originalSerialString)) {

                    long originalSerial = -1;
                    originalSerial = DataObject.getSerialsTable(path, originalSerialString);
                    wildcardDataObject = findDataObject(originalSerial);
                }
            }

            if (wildcardDataObject != null) {
                return wildcardDataObject;
            }
        }
        // Reached when there is no wildcard serial or when it matched nothing.
        String serialString = getSerial();
        long serial = -1;
        if (TextUtils.isEmpty(serialString)) {
            // The category stands in as the serial when no serial param is set.
            if (TextUtils.isEmpty(serialString = getCategory())) {
                // Fall back on the original serial
                String originalSerialString = getOriginalSerial();
                if (TextUtils.isEmpty(originalSerialString)) {
                    return null;
                } else {
                    // In this branch serialString is empty or null, so the parse below fails, is
                    // logged, and leaves this table serial in place.
                    serial = DataObject.getSerialsTable(path, originalSerialString);
                }
            }
        }
        try {
            // When no source yields a number, serial stays -1 and findDataObject is asked for -1.
            serial = Long.parseLong(serialString);
        } catch (NumberFormatException nfe) {
            Log.debugWithThrowable("com.selbero.azimov.Nav", "invalid serial " + serialString, nfe);
        }
        DataObject dataObject = findDataObject(serial);
        // With current_event set, a venue whose current event serial is above -1 is replaced by
        // that event.
        if (dataObject instanceof Venue && isCurrentEvent()) {
            long eventSerial = ((Venue) dataObject).getCurrentEventSerial();
            if (eventSerial > -1) {
                dataObject = new Event(eventSerial);
            }
        }
        return dataObject;
    }

    private DataObject findDataObject(long objectSerial) {
        // Try and fall back on the obj types param
        String[] objTypes = getObjTypes();
        String objType = null;
        if (objTypes != null && objTypes.length != 0) {
            objType = objTypes[0];
        }

        // Use path to get data object
        DataObject dataObject = DataObject.fromTableName(path, objectSerial);

        // Use obj type to look it up
        if (dataObject == null && !TextUtils.isEmpty(objType)) {
            dataObject = DataObjectUtil.createObject(objType, objectSerial);
            if (dataObject == null) {
                dataObject = DataObject.byTypeCode(objType, objectSerial);
            }
        }
        return dataObject;
    }

    /**
     * Set the comma separated obj types
     * 
     * @param objTypes
     */
    public void setObjTypes(String[] objTypes) {
        // A null or empty array removes obj_types; ["event", "venue"] is stored as "event,venue".
        addStringArrayParam("obj_types", objTypes);
    }

    /**
     * Return the object types such as event, table etc
     * 
     * @return The types - if they exist - may be null
     */
    public String[] getObjTypes() {
        return getStringArrayParam("obj_types");
    }

    public long getPage() {
        // -1 when the page is missing or is not a number.
        return parseLongOrDefault(params.get("page"));
    }

    public long getId() {
        return getLongParam("id");
    }

    public String getLevel() {
        return getString("level");
    }

    public String getSection() {
        return params.get("section");
    }

    public String getEmailSubject() {
        return params.get("email_subject");
    }

    public String getEmailBody() {
        return params.get("email_body");
    }

    public String getEmailRecipient() {
        return params.get("email_recipient");
    }

    public String getParentRef() {
        String parentRef = params.get("parent_ref");
        // Returns "0" when the param is missing or empty, never null.
        return TextUtils.isEmpty(parentRef) ? "0" : parentRef;
    }

    public void setParentRef(String parentRef) {
        addParam("parent_ref", parentRef);
    }

    public String getPath() {
        return path;
    }

    private void mergeScreenParams() {
        // Overwrites existing keys with ScreenHelper's params for this Nav; a null map adds
        // nothing.
        Map<String, String> screenParams = ScreenHelper.getInstance().getParams(this);
        if (screenParams != null) {
            params.putAll(screenParams);
        }
    }

    private long parseLongOrDefault(String longString) {
        // Returns -1 for empty or unparsable input; the failure is logged, not thrown.
        long value = -1;
        if (!TextUtils.isEmpty(longString)) {
            try {
                value = Long.parseLong(longString);
            } catch (NumberFormatException e) {
                Log.debugWithThrowable("com.selbero.azimov.Nav", "invalid param to long", e);
            }
        }
        return value;
    }

    private long getLongParam(String key) {
        // The same rules as parseLongOrDefault, with the key read from params here.
        String value = params.get(key);
        long intValue = -1;
        if (!TextUtils.isEmpty(value)) {
            try {
                intValue = Long.parseLong(value);
            } catch (NumberFormatException e) {
                Log.debugWithThrowable("com.selbero.azimov.Nav", "getQueryInt", e);
            }
        }
        return intValue;
    }

    /**
     * Get the parameter as an int
     * 
     * @param key
     *            The parameter to parse
     * @return The parsed int value or default (-1)
     */
    public int getInt(String key) {
        return getIntOrDefault(key, -1);
    }

    public int getIntOrDefault(String key, int defaultValue) {
        // Example: "5" gives 5, "" or a missing key gives the default, and "5.0" or "abc" logs and
        // gives the default.
        String value = params.get(key);
        int intValue = defaultValue;
        if (!TextUtils.isEmpty(value)) {
            try {
                intValue = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                Log.debugWithThrowable("com.selbero.azimov.Nav", "getQueryInt", e);
            }
        }
        return intValue;
    }

    public String getString(String key) {
        // Returns "" instead of null, so callers can test with TextUtils.isEmpty but cannot tell a
        // missing key from an empty one.
        String value = params.get(key);
        return value == null ? "" : value;
    }

    /**
     * Puts the value, or removes the key if the value is empty
     * @param key
     *            The key
     * @param value
     *            The value
     */
    private void addParam(String key, String value) {
        // Most setters go through here, so passing null or "" to them is the way to clear a param.
        if (TextUtils.isEmpty(value)) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    private void addIntParam(String key, int value) {
        // Unlike addParam, this always stores, so no int value clears the key.
        params.put(key, Integer.toString(value));
    }

    private void addBooleanParam(String key, boolean value) {
        params.put(key, String.valueOf(value));
    }

    private void putJSONParam(String key, boolean value) {
        // Flag style: true stores "1" and false removes the key, which getBoolean then reads as
        // its default.
        if (value) {
            params.put(key, "1");
        } else {
            params.remove(key);
        }
    }

    /**
     * Puts the values comma separated, or removes the key if there are none
     * @param key
     *            The key
     * @param value
     *            The string array (with comma sep values)
     */
    private void addStringArrayParam(String key, String[] value) {
        if (value == null || value.length == 0) {
            params.remove(key);
        } else {
            String paramString = TextUtils.join(",", value);
            params.put(key, paramString);
        }
    }

    private String[] getStringArrayParam(String key) {
        String value = params.get(key);
        // Returns null rather than an empty array when the key is missing or empty; "a,,b" splits
        // into three entries, one of them empty.
        return value == null || value.length() == 0 ? null : value.split(",");
    }

    private Uri getUriParam(String key) {
        // getString turns a missing key into "", so this never receives null.
        return Uri.parse(getString(key));
    }

    public boolean getBoolean(String key) {
        return getJSONBooleanOrDefault(key, false);
    }

    public boolean getJSONBooleanOrDefault(String key, boolean defaultValue) {
        String value = params.get(key);
        // Empty or missing gives the default; otherwise "1" or any case of "true" is true, and
        // every other value, including "0" and "yes", is false.
        return TextUtils.isEmpty(value) ? defaultValue : "1".equals(value) || Boolean.parseBoolean(value);
    }

    private boolean getFlag(String key) {
        // Same as getBoolean, with false as the default.
        return getBoolean(key);
    }

    /**
     * Merge a JSON object of data in to a Nav object, overriding existing data
     * 
     * @param json
     *            The JSON object with data to merge
     */
    public void putAll(JSONObject json) {
        putJSON(json, false);
    }

    /**
     * Merge a JSON object of data in to a Nav object
     * 
     * @param json
     *            The JSON object with data to merge
     * @param keepExisting
     *            If true, maintains existing values, if false, overrides existing values
     */
    public void putJSON(JSONObject json, boolean keepExisting) {
        // Values are read with getString, so numbers and booleans arrive as text, for example true
        // becomes "true". The keepExisting check uses the key as written in the JSON, the value is
        // stored under the resolved key, and resolveParamValue is not applied.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {

            try {
                String key = keys.next();

                if (!keepExisting || params.get(key) == null) {

                    String value = json.getString(key);
                    key = resolveQueryKey(key);

                    params.put(key, value);
                }
            } catch (JSONException e) {
                Log.verbose("com.selbero.azimov.Nav", e.getMessage());
            }
        }
    }

    /**
     * Takes a JSON object, where each key represents a param key, and a value that either indicates the key's existence
     * ("*"), or the expected value. If any of the values match that in the JSON, a count is increased. The number of
     * increased counts is returned.
     * 
     * @param json
     *            The JSON object to match
     * @return The matched param count
     */
    public int countMatchingParams(JSONObject json) {
        // Keys are compared as written, without alias resolution, and a key missing from params
        // never counts. Example: {"obj_types":"*","tab":"a"} against params holding obj_types but
        // no tab gives 1.
        Iterator<String> keys = json.keys();
        int count = 0;
        while (keys.hasNext()) {

            try {
                String key = keys.next();
                String value = json.getString(key);
                String existingValue = params.get(key);

                // Check if value is the wildcard or matches
                if (value != null && existingValue != null) {
                    if ("*".equals(value)) {
                        count++;
                    } else {
                        // Check if any of the split strings match
                        String[] values = value.split(",");
                        String[] existingValues = existingValue.split(",");
                        if (ArrayUtil.countContained(values, existingValues)) {
                            count++;
                        }
                    }
                }

            } catch (JSONException e) {
                Log.verbose("com.selbero.azimov.Nav", e.getMessage());
            }
        }
        return count;
    }

    /**
     * Strip the android_ prefix and resolve query key aliases
     */
    private static String resolveQueryKey(String queryKey) {
        // replace removes every android_ occurrence, not only a leading one, and then a single
        // alias lookup follows: android_url becomes url and then target_url.
        queryKey = queryKey == null ? null : queryKey.replace("android_", "");
        String aliased = queryKey == null ? null : queryKeyAliases.get(queryKey);
        return aliased == null ? queryKey : aliased;
    }

    /**
     * Resolves placeholder values and the interstitial parameter
     * 
     * @param key
     * @param value
     * @return The resolved value
     */
    private String resolveParamValue(String key, String value) {
        // Replace user.top_filter
        if ("{:user.top_filter:}".equals(value)) {
            // The placeholder becomes the current top filter from Sync, as text.
            value = "" + Sync.getTopFilter();
        }
        // Resolve interstitial parameter
        if ("interstitial_fg_url".equals(key)
                && !"/interstitial_image".equals(this.path)
                && !"/interstitial_video".equals(this.path)) {
            // On any path other than the two interstitial routes, this key turns the Nav into an
            // interstitial. A copy of the Nav as it stands, holding only the params added before
            // this key, becomes the redirect, and the path, class and creator switch to the
            // interstitial route.
            Nav originalNav = new Nav(this);
            String originalImageOrVideo = null;
            if (!TextUtils.isEmpty(value)) {
                // The theme lookup result is used only to decide whether the foreground is a
                // video.
                originalImageOrVideo = Theme.getString(value);
            }

            // Set the interstitial foreground url
            setInterstitialFgUrl(value);

            // Redirect to the original nav after the interstitial
            setRedirect(originalNav.toUriObject());

            // Determine if we should show video or image
            if (value.toLowerCase().endsWith(".mp4")
                    || (originalImageOrVideo != null && originalImageOrVideo.toLowerCase().endsWith(".mp4"))) {
                // Video is chosen when the value or its theme lookup ends in .mp4 in any letter
                // case. The path is taken from a full Nav built for that route, so aliases and
                // resolveScreen apply to it.
                this.path = new Nav("/interstitial_video").getPath();
            } else {
                this.path = new Nav("/interstitial_image").getPath();
            }
            // Class and creator are re-read because the path changed after construction had
            // already copied the route.
            this.className = getClassNameForPath(this.path);
            this.fragmentCreator = getFragmentCreator(this.path);

            // Hide the action bar for the interstitial
            setHideActionBar(true);
        }

        // Apart from the placeholder the value comes back unchanged, so the caller also stores it
        // under interstitial_fg_url.
        return value;
    }

    /**
     * Convert the Nav representation of an intent to an Android URI
     * 
     * @return A URI from the intent encapsulated in this Nav object
     */
    public Uri toAndroidUri() {
        String urlString = buildUrl(true);
        // Includes the app scheme and host when a scheme is registered.
        Uri uri = Uri.parse(urlString);
        return uri;
    }

    /**
     * Convert the Nav representation of an intent to a Java URI
     * 
     * @return A URI from the intent encapsulated in this Nav object
     */
    public URI toUriObject() {
        String urlString = buildUrl(true);
        // URI.create throws IllegalArgumentException if the built string is not a valid URI; query
        // values are encoded, but the path and host are appended as they are.
        URI uri = URI.create(urlString);
        return uri;
    }

    /**
     * Convert the params for this URL in to a string, either "without" or "with" a scheme
     * 
     * @param addScheme
     *            If true => return with scheme
     * @return This instance as a URI string
     */
    public String buildUrl(boolean addScheme) {
        StringBuilder sb = new StringBuilder();
        // Without an app scheme the result starts with the path, and the URI constructor later
        // re-prefixes it with Model.getAppSubtitle().
        if (addScheme && !getAppScheme().equals("")) {
            sb.append(getAppScheme()).append("://").append(host == null ? "" : host);
        }
        if (custom) {
            sb.append("/custom");
        }
        sb.append(path);
        String wildcardSerial = getWildcardSerial();
        if (wildcardSerial != null) {
            sb.append("/").append(wildcardSerial);
        }
        boolean queryAdded = false;
        // Query order follows HashMap iteration and is not sorted.
        Set<String> keys = params.keySet();
        for (String key : keys) {
            // pid is never written and the wildcard serial already sits in the path, so neither
            // appears as a query key.
            if ("pid".equals(key) || "wildcard_serial".equals(key)) {
                continue;
            }
            sb.append(queryAdded ? "&" : "?");
            sb.append(key).append("=");
            String value = params.get(key);
            try {
                value = URLEncoder.encode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                Log.debugWithThrowable("com.selbero.azimov.Nav", "urlString", e);
            }
            sb.append(value);
            queryAdded = true;
        }
        return sb.toString();
    }

    /**
     * Attempt to parse a PIN using the old format.
     * 
     * @param pathComponents
     *            An array of path components from the original URL.
     * @return True if this was handled by this method, False otherwise.
     */
    private boolean parseLegacyPin(String[] pathComponents, Uri uri) {
        // Example: /pin/12.5_45.1_hello splits into 12.5, 45.1 and hello, giving path /share_pin
        // with that location, message hello and fullscreen. Fewer than three underscore parts, or
        // non-numeric coordinates, return false, and the normal path parsing runs instead.
        String potentialPinString = null;
        if (pathComponents.length > 1 && "pin".equals(pathComponents[1])) {
            potentialPinString = pathComponents[pathComponents.length - 1];
        } else if (pathComponents.length == 1 && pathComponents[0].length() == 0) {
            // With a single empty component, the host part is treated as the pin text.
            potentialPinString = uri.getHost();
        }
        if (potentialPinString != null) {
            String[] pinArray = potentialPinString.split("_");
            if (pinArray.length > 2) {
                try {
                    double latitude = Double.parseDouble(pinArray[0]);
                    double longitude = Double.parseDouble(pinArray[1]);
                    path = "/share_pin";
                    Nav navForPath = routesByPath.get("/share_pin");
                    if (navForPath != null) {
                        // Only the class is copied, and only when a /share_pin route is
                        // registered; the creator stays unset.
                        this.className = navForPath.className;
                    }
                    setFullscreen(true);
                    setLocation(LocationUtil.toLocation(latitude, longitude));
                    if (pinArray.length > 2) {
                        try {
                            // The message part is URL-decoded, so + and percent escapes become
                            // plain text.
                            setMessage(URLDecoder.decode(pinArray[2], "utf-8"));
                        } catch (UnsupportedEncodingException e) {
                            Log.debugWithThrowable("com.selbero.azimov.Nav", "parseOldPinSharingFormat", e);
                        }
                    }
                } catch (NumberFormatException nfe) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A creator that returns a fragment wins, and its fragment gets no arguments here. Otherwise
     * the class is loaded by name, built with its no-argument constructor and given this Nav
     * through NavUtil.putNav; a class that is not a Fragment, or fails to instantiate, yields
     * null.
     */
    public Fragment createFragment() {
        Fragment fragment = null;

        if (fragmentCreator != null) {
            fragment = fragmentCreator.create(this);
        }

        if (fragment == null) {
            Class fragmentClass = Util.loadClass(className);

            if (fragmentClass != null) {
                Object fragmentObj;
                try {
                    fragmentObj = fragmentClass.newInstance();

                    if (fragmentObj instanceof Fragment) {
                        fragment = (Fragment) fragmentObj;
                        Bundle args = new Bundle();
                        NavUtil.putNav(this, args);
                        fragment.setArguments(args);
                    }

                } catch (IllegalAccessException e) {
                    Log.verbose("com.selbero.azimov.Nav", "IllegalAccessException: " + e.getMessage());
                } catch (InstantiationException e) {
                    Log.verbose("com.selbero.azimov.Nav", "InstantiationException: " + e.getMessage());
                }
            }
        }

        return fragment;
    }

    public boolean isActivity() {
        // Decides by instantiating the class and checking whether it is an Activity; a failed load
        // or instantiation gives false, and the answer is cached for this instance.
        if (activityCache == null) {
            Class clazz = Util.loadClass(getClassName());
            if (clazz != null) {
                Object newActivity = null;
                try {
                    newActivity = clazz.newInstance();
                } catch (InstantiationException e) {
                    Log.verbose("com.selbero.azimov.Nav", "InstantiationException: " + e.getMessage());
                } catch (IllegalAccessException e) {
                    Log.verbose("com.selbero.azimov.Nav", "IllegalAccessException: " + e.getMessage());
                }
                activityCache = newActivity instanceof Activity;
            } else {
                activityCache = Boolean.FALSE;
            }
        }
        return activityCache;
    }

    /**
     * Builds the pending intent that opens this navigation from a notification
     * 
     * @param notificationId
     * @return The pending intent
     */
    public PendingIntent buildNotificationIntent(int notificationId) {
        // Drop the alert message from the navigation
        Nav nav = new Nav(Uri.parse(buildUrl(false)));
        // The round trip through buildUrl(false) and the URI constructor gives an independent Nav,
        // so clearing its alert message leaves this one unchanged; pid is not carried over, and
        // aliases and screen params are applied again.
        nav.setAlertMessage(null);

        Context context = Controller.getAppContext();

        Intent notificationIntent = new Intent(context, Loader.getMainActivityClass());
        notificationIntent.putExtra("navigation", nav.toAndroidUri());
        notificationIntent.putExtra("com.selbero.azimov.constants.NOTIFICATION_ID", notificationId);

        // The parent stack of DualPanelActivity is placed under the main activity intent, so going
        // back from the notification target reaches that parent.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(DualPanelActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        // Using notificationId as request code keeps one pending intent per notification id, and
        // FLAG_UPDATE_CURRENT refreshes its extras when the same id is reused.
        return stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public boolean equals(Object other) {
        // Equality uses path and params only; className, host, custom and hasScheme are ignored,
        // so a /custom link equals its plain form.
        if (this == other) {
            return true;
        }
        if (other == null || Nav.class != other.getClass()) {
            return false;
        }
        Nav nav = (Nav) other;
        if (path != null ? !path.equals(nav.path) : nav.path != null) {
            return false;
        }
        return params != null ? params.equals(nav.params) : nav.params == null;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal Navs hash alike.
        int result = (path != null ? path.hashCode() : 0) * 31;
        return result + (params != null ? params.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Schemeless form of buildUrl, so it starts with the path.
        return buildUrl(false);
    }

    /**
     * Factory hook registered per route; returning null makes createFragment fall back to
     * reflection.
     */
    public interface FragmentCreator {
        Fragment create(Nav nav);
    }
}
