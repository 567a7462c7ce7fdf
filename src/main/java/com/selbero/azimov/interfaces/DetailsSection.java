package com.selbero.azimov.interfaces;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;

import com.selbero.azimov.listeners.SectionUpdateListener;

import org.json.JSONObject;

/**
 * A section of a details screen: it builds its view, may load its data through a loader, and reports
 * its status (visible, hidden, not attached) to its update listener.
 */
public interface DetailsSection extends LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The status of a section.
     */
    enum Status {
        VISIBLE,
        HIDDEN,
        NOT_ATTACHED
    }

    /**
     * Build (or return) the section's view in the given parent.
     */
    View getView(ViewGroup parent);

    String getTitle();

    Status getStatus();

    void setUpdateListener(SectionUpdateListener updateListener);

    void refresh();

    default void onDetach() {
    }

    /**
     * Whether the section gives its tab its title.
     */
    default boolean isTabTitleSource() {
        return false;
    }

    default void onResume() {
    }

    /**
     * Reload the section's data; by default a refresh.
     */
    default void reload() {
        refresh();
    }

    /**
     * Register on the event bus (sections that subscribe to events).
     */
    default void registerBus() {
    }

    default void unregisterBus() {
    }

    default boolean usesLoader() {
        return false;
    }

    default boolean isRefreshable() {
        return false;
    }

    default String getTag() {
        return getClass().getSimpleName();
    }

    default long getSortOrder() {
        return 0;
    }

    default JSONObject getJsonConfig() {
        return null;
    }

    default boolean isExpandable() {
        return false;
    }

    default boolean isCollapsible() {
        return false;
    }

    /**
     * Whether the section's title is kept out of the tab's labels.
     */
    default boolean isHeaderHidden() {
        return false;
    }

    /**
     * Whether the section's content is shown.
     */
    default boolean showsContent() {
        return true;
    }

    /**
     * Called when the tab holding this section is shown.
     */
    default void onShow() {
    }

    /**
     * A count appended to the title of the tab holding this section ("(3)"), empty when none.
     */
    default String getCountText() {
        return "";
    }

    /**
     * @return when the section's data was last updated (0 when unknown)
     */
    default long getLastUpdated() {
        return 0;
    }

    /**
     * Stop the section's loader.
     */
    default void destroyLoader() {
    }

    default String getSubtitle() {
        return null;
    }

    default JSONObject getStyleOptions() {
        return null;
    }

    /**
     * @return true when the section shows even without content
     */
    default boolean isVisibleWhenEmpty() {
        return false;
    }

    default boolean isEditable() {
        return false;
    }

    default boolean isEnabled() {
        return true;
    }
}
