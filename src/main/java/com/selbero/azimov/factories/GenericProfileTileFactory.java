/*
 * Builds the profile screen's tiles from a JSON array in the app config, or a built-in set when
 * that config is missing or cannot be parsed. getProfileTiles hands each array entry to
 * parseProfileTile, skips entries that give no tile, and keeps only tiles whose isAvailable check
 * passes. A tile's type comes from its type field or, failing that, from its url. Its colour,
 * background, login flag, height and column span are then copied from the entry, with theme values
 * as the size defaults.
 */
package com.selbero.azimov.factories;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.google.zxing.BarcodeFormat;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.ProfileTile;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.tile.BarcodeViewerTile;
import com.selbero.azimov.model.tile.InboxTile;
import com.selbero.azimov.model.tile.NoteTile;
import com.selbero.azimov.model.tile.RolesTile;
import com.selbero.azimov.model.tile.SettingTile;
import com.selbero.azimov.model.tile.WebsiteTile;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generates the profile tiles
 * <p>
 * {@link ProfileTileFactory}
 */
public class GenericProfileTileFactory implements ProfileTileFactory {

    /**
     * Names are matched case-insensitively against the type field. BARCODE_CODE_39 and ROLES can
     * only be picked that way, because the url lookup in parseProfileTile never yields them.
     */
    public enum Type {
        NOTES,
        INBOX,
        SETTINGS,
        WEBSITE,
        BARCODE_VIEWER,
        QR_VIEWER,
        BARCODE_CODE_39,
        ROLES
    }

    @Override
    public List<ProfileTile> getProfileTiles() {

        // A null or empty config string gives the default tiles, but an empty array "[]" parses
        // and returns an empty list.
        String myProfileJsonStr = CONFIG.getMyProfileTile();
        List<ProfileTile> profileTileList = null;

        if (!TextUtils.isEmpty(myProfileJsonStr)) {

            List<ProfileTile> tiles = new ArrayList<>();

            try {

                JSONArray myProfileJsonArray = new JSONArray(myProfileJsonStr);

                for (int i = 0; i < myProfileJsonArray.length(); i++) {

                    JSONObject tile = myProfileJsonArray.getJSONObject(i);
                    ProfileTile profileTile = parseProfileTile(tile);

                    // unknown profile tile
                    if (profileTile == null) {
                        continue;
                    }

                    // Unavailable tiles are dropped here, so if every entry is unavailable the
                    // result is an empty list, not the defaults.
                    if (profileTile.isAvailable(Controller.getAppContext())) {
                        tiles.add(profileTile);
                    }

                }
                // The list is only kept once the whole array has parsed. A JSONException from any
                // entry, such as an element that is not an object, throws away the tiles built so
                // far, and the defaults are returned.
                profileTileList = tiles;
            } catch (JSONException e) {
                Log.debugWithThrowable("ProfileTileFactory",
                        "getMyProfileTiles", e);
            }
        }

        // Default tiles
        return profileTileList == null ? createDefaultTiles() : profileTileList;
    }

    /**
     * All three barcode cases in parseProfileTile build their tile through this method, so
     * overriding it affects each of them.
     */
    protected BarcodeViewerTile createBarcodeViewerTile(String title, String url) {
        return new BarcodeViewerTile(title, url);
    }

    protected List<ProfileTile> createDefaultTiles() {
        int defaultColSpan = Theme.getIntOrResource("my_profile_tile_default_tile_col_span", 1);
        int defaultHeight = Theme.getIntOrResource("my_profile_tile_default_tile_height", 130);

        Context context = Controller.getInstance();

        List<ProfileTile> profileTileList = new ArrayList<>();
        profileTileList.add(new NoteTile(context.getString(R.string.my_profile_notes)));
        profileTileList.add(new InboxTile(context.getString(R.string.my_profile_inbox)));

        boolean showSettings = CONFIG.isMyProfileShowSettings();
        boolean showSettingsInTopBar = CONFIG.isMyProfileShowSettingsInTopBar();

        if (showSettings && !showSettingsInTopBar) {
            profileTileList.add(new SettingTile(context.getString(R.string.my_profile_settings)));
        }

        List<ProfileTile> tiles = new ArrayList<>();

        // Height and column span are set even on tiles left out as unavailable; only the available
        // ones are returned.
        for (ProfileTile tile : profileTileList) {
            if (tile.isAvailable(context)) {
                tiles.add(tile);
            }
            tile.setHeight(defaultHeight);
            tile.setColumnSpan(defaultColSpan);
        }
        return tiles;
    }

    protected ProfileTile parseProfileTile(JSONObject tile) throws JSONException {
        int defaultColSpan = Theme.getIntOrResource("my_profile_tile_default_tile_col_span", 1);
        int defaultHeight = Theme.getIntOrResource("my_profile_tile_default_tile_height", 130);
        String title = tile.optString("title");
        // optString gives "" for a missing key, and valueOf throws on "" or an unknown name, which
        // leaves type null for the url lookup. For example "qr_viewer" upper-cases to QR_VIEWER.
        String typeStr = tile.optString("type");
        Type type = null;
        if (typeStr != null) {
            try{
                type = Type.valueOf(typeStr.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                // unknown type, resolved from the url below
            }
        }
        String url = tile.optString("link_url");
        if (TextUtils.isEmpty(url)) {
            url = tile.optString("url");
        }
        // Only /barcode_viewer is matched by prefix. So "/inbox?x=1" becomes WEBSITE, while
        // "/barcode_viewer?barcode_format=QR_CODE" stays BARCODE_VIEWER. Any other url, even an
        // empty one, maps to WEBSITE.
        if (type == null && url != null) {
            if (url.equals("/inbox")) {
                type = Type.INBOX;
            } else if (url.equals("/notes")) {
                type = Type.NOTES;
            } else if (url.equals("/qr_viewer")) {
                type = Type.QR_VIEWER;
            } else if (url.startsWith("/barcode_viewer")) {
                type = Type.BARCODE_VIEWER;
            } else if (url.equals("/settings")) {
                type = Type.SETTINGS;
            } else {
                type = Type.WEBSITE;
            }
        }
        ProfileTile profileTile = null;

        if (type == null) {
            Log.error("ProfileTileFactory", "Invalid profile tile type: " +
                    typeStr);
            return null;
        }

        switch (type) {
            case NOTES:
                profileTile = new NoteTile(title);
                break;

            case INBOX:
                profileTile = new InboxTile(title);
                break;

            case SETTINGS:
                profileTile = new SettingTile(title);
                break;

            case QR_VIEWER:
                // The enum name goes into the query, giving
                // /barcode_viewer?barcode_format=QR_CODE&width=512&height=512. The Code 39 case
                // below uses 512 by 256, and the entry's own url is ignored in both cases.
                profileTile = createBarcodeViewerTile(title,
                        "/barcode_viewer?barcode_format=" +
                                BarcodeFormat.QR_CODE + "&width=512&height=512");
                break;

            case BARCODE_CODE_39:
                profileTile = createBarcodeViewerTile(title,
                        "/barcode_viewer?barcode_format=" +
                                BarcodeFormat.CODE_39 + "&width=512&height=256");
                break;

            case BARCODE_VIEWER:
                profileTile = createBarcodeViewerTile(title, url);
                break;

            case WEBSITE:
                // An entry with no usable type and no url ends up here and returns null, which
                // getProfileTiles skips.
                if (TextUtils.isEmpty(url)) {
                    return null;
                }
                profileTile = new WebsiteTile(title, url);
                break;

            case ROLES:
                profileTile = new RolesTile(title);
                break;

            default:
                break;
        }

        String color = tile.optString("titleColor");

        if (!TextUtils.isEmpty(color)) {
            Integer parsed = ViewUtil.parseHexColor(color);

            if (parsed != null) {
                profileTile.setColor(parsed);
            }
        }

        String imageUrl = tile.optString("thumb-android");

        if (!TextUtils.isEmpty(imageUrl)) {
            profileTile.setBackgroundName(imageUrl);
        }

        boolean needsLogin;
        try {
            // getBoolean accepts a JSON boolean or a "true"/"false" string. Any other value falls
            // back to an integer read, where only 1 means true, and a missing key gives 0, so
            // false.
            needsLogin = tile.getBoolean("needs_login");
        } catch (JSONException ex) {
            needsLogin = tile.optInt("needs_login", 0) == 1;
        }
        profileTile.setRequiresLogin(needsLogin);
        profileTile.setHeight(tile.optInt("height", defaultHeight));
        profileTile.setColumnSpan(tile.optInt("column_span", defaultColSpan));

        return profileTile;
    }
}
