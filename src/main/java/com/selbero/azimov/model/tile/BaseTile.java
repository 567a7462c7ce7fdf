package com.selbero.azimov.model.tile;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.ProfileTile;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;

/**
 * Simple tile implementation for display in a grid. Tiles can be used in any dashboard-like structure.
 *
 */
public abstract class BaseTile implements ProfileTile {
    protected String title;
    private String backgroundName;
    private boolean requiresLogin = false;
    /**
     * The color of text on the tile
     */
    protected int color;
    private int columnSpan;
    private int height;

    /**
     * Creates with the given title
     *
     * @param titleString
     */
    public BaseTile(final String titleString) {
        this.title = titleString;
        // The theme colour is set first. Subclasses such as RolesTile overwrite it afterwards in
        // their own constructors.
        color = Theme.getColor(Controller.getAppContext(), R.color.my_profile_tile_text);
    }

    /**
     * Check if we need to prompt for login, if so, prompt and return true.
     * @param activity context
      * @return true if we need to prompt for login
     */
    final boolean startLogin(final FragmentActivity activity) {

        // Navigation happens only after the prompt reports success, and it runs on the main
        // thread. A null or false result does nothing.
        if (AttendeeApi.getInstance().requiresLoginPrompt()) {
            AttendeeApi.getInstance().prepareLogin(activity, success -> {
                if (success != null && success) {
                    // Login successful, navigate.
                    Util.runOnMainThread(this::navigate);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Loads a drawable from a given key, falling back to the default one.
     *
     * @param drawableKey key to load the drawable with
     * @return the drawable
     */
    private Drawable loadDrawable(final String drawableKey) {
        final Application controller = Controller.getInstance();

        Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(controller);
        builder.addKey(drawableKey);

        // Falls back to "my_profile_default". The result may still be null if that key has no
        // drawable either.
        Drawable result = builder.build();

        // if there is no drawable
        // set the default
        if (result == null) {
            builder = Theme.DrawableBuilder.create(controller);
            builder.addKey("my_profile_default");

            result = builder.build();
        }

        return result;
    }

    /**
     * Navigates to the URL
     */
    final void navigate() {
        final Nav n = getNav();
        ReplaceInfoUtil.openNav(n);
    }

    /**
     * Gets the drawable associated with this tile, with info from the platform specific source
     *
     * @return the drawable to use
     */
    @Override
    public final Drawable getDrawable() {
        // The key comes from getBackgroundKey(), which subclasses override.
        return loadDrawable(getBackgroundKey());
    }

    @Override public void setRequiresLogin(boolean requiresLogin) {
        this.requiresLogin = requiresLogin;
    }

    /**
     * Returns the height of this tile in dp.
     *
     * @return the height
     */
    @Override
    public int getHeight() { return this.height; }

    /**
     * Returns the number of grid columns this tile spans.
     *
     * @return the column span
     */
    @Override
    public int getColumnSpan() {
        return this.columnSpan;
    }


    /**
     * Sets the column span for this tile
     * @param columnSpan
     */
    @Override
    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    /**
     * Sets the height in dp for this tile
     * @param height
     */
    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Sets the color of the tile
     * @param color
     */
    @Override
    public void setColor(int color) {
        this.color = color;
    }


    /**
     * Gets the preferred color for displaying text on this tile
     *
     * @return the color
     */
    @Override
    public int getTitleColor() {
        return this.color;

    }

    /**
     * @return the title of this tile
     */
    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Icon for the tile. This may be overridden, but the default implementation reflectively loads
     * the drawable named by the set background name
     *
     * @return the drawable resource id, 0 if no name is set
     */
    @Override
    public int getIconResId() {
        // Returns 0 without a reflective lookup when no background name is set.
        if (!TextUtils.isEmpty(backgroundName)) {
            return Reflect.getResourceId("drawable", backgroundName);
        }
        return 0;
    }

    /**
     * Sets the name of the drawable used for the icon
     *
     * @param bgName the name of the drawable
     */
    @Override
    public void setBackgroundName(final String bgName) {
        this.backgroundName = bgName;
    }

    /**
     * Returns a click listener that when clicked, navigates to this tile's nav,
     * prompting for login first if required
     *
     * @return a default click listener
     */
    @Override public View.OnClickListener getClickListener(final FragmentActivity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The order matters. Attendee activation comes first, then the login prompt.
                // Whichever flow starts consumes the click, and its callback navigates later.
                // Without requiresLogin the tile navigates directly.
                if (requiresLogin) {
                    if (ensureAttendee(activity)) {
                        return;
                    } else if (startLogin(activity)) {
                        return;
                    }
                }
                navigate();
            }
        };
    }

    /**
     * Returns true when the user is not logged in and activation was started. After activation the
     * login prompt is checked again before navigating. Unknown and denied results leave the user
     * where they are.
     */
    protected boolean ensureAttendee(FragmentActivity activity) {
        if (!AttendeeApi.getInstance().isLoggedIn()) {
            AttendeeApi.getInstance().login(activity, new AttendeeApi.OnAttendeeActivatedListener() {
                @Override public void onActivated(final boolean wasNew) {
                    // Runs on the main thread because it may show the login prompt or navigate.
                    Util.runOnMainThread(() -> {
                        if (!startLogin(activity)) {
                            navigate();
                        }
                    });
                }

                @Override public void onUnknown() {
                    // Ignore
                }

                @Override public void onDenied() {
                    // Ignore
                }
            });
            return true;
        }
        return false;
    }


    /**
     * Whether this tile should convey the count with an alert badge
     *
     * @return false by default
     */
    @Override
    public boolean showsBadge() {
        return false;
    }

    /**
     * Returns the intent for navigating to this tile
     *
     * @return the default to the URL
     */
    public abstract Nav getNav();

    /**
     * Gets the key used to load the resource
     * @return the my profile
     */
    protected String getBackgroundKey() {
        // Subclasses override this key. Missing drawables fall back to this same default in
        // loadDrawable.
        return "my_profile_default";
    }
}
