/*
 * Base for detail-screen sections built from one row of a section definition cursor. The
 * constructor reads the title, display style, JSON style options and last-updated time from that
 * row, and classifies the data object into a DetailsType. getView asks the subclass's createView
 * for the view, sets visibility from getStatus and, unless shouldStyleViews returns false, styles
 * the collected title and subtitle views. Each instance draws its own loader id from a shared
 * counter, so startLoader and destroyLoader act only on that section's loader. The default loader
 * yields an empty cursor and its callbacks do nothing; refresh only reapplies visibility, and only
 * after getView has run.
 */
package com.selbero.azimov.pojo.sections;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.core.model.Product;
import com.pritelor.detail.DetailScreenComponent;
import com.selbero.azimov.enums.DetailsType;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.listeners.SectionUpdateListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.DetailsUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DetailsSectionImpl implements DetailsSection {
    /**
     * Must already be positioned on this section's definition row, since the constructor reads
     * columns 1, 2, 4 and 6 from it.
     */
    protected final Cursor cursor;
    /**
     * Starts as an empty object, so getStyleOptions still returns an object when the column is
     * empty or not valid JSON.
     */
    protected JSONObject styleOptions = new JSONObject();

    /**
     * Shared by every section; getAndIncrement hands out 999, 1000, 1001 and so on, so two
     * sections on one screen never use the same id in the activity's LoaderManager.
     */
    private final static AtomicInteger idCounter = new AtomicInteger(999);

    protected final String title;
    protected final DetailsDisplay.EStyle style;
    protected final DataObject dataObject;
    protected final Nav nav;
    protected long lastUpdated;
    protected View view;
    /**
     * No-op default lets notifyUpdate call the listener before anyone has called
     * setUpdateListener.
     */
    protected SectionUpdateListener updateListener = new SectionUpdateListener() {
        @Override
        public void onSectionUpdated(final DetailsSection section) {
            // empty listener
        }
    };

    /**
     * Held weakly so a section does not keep the activity alive; getActivity can therefore return
     * null, and every caller here checks for that.
     */
    protected final WeakReference<FragmentActivity> activityRef;

    /**
     * The details screen showing this section
     */
    protected final DetailsView detailsView;
    protected DetailsType detailsType;

    /**
     * The application context, not the activity; it stays null if the details view had no activity
     * at construction.
     */
    protected Context context;

    private final List<TextView> titleViews = new ArrayList<>();
    private final List<TextView> subtitleViews = new ArrayList<>();

    private final int loaderId;

    public DetailsSectionImpl(final Cursor c, final DetailsView detailsView, final DataObject event) {
        this.loaderId = idCounter.getAndIncrement();
        this.cursor = c;
        this.detailsView = detailsView;
        final Activity a = detailsView.getActivity();
        this.activityRef = new WeakReference<FragmentActivity>(detailsView.getActivity());
        if(a != null) {
            this.context = a.getApplicationContext();
        }
        this.dataObject = event;
        this.nav = detailsView.getNav();
        final String cursorTitle = c.getString(1);
        // A null or empty column value both become "", so getTitle never returns null.
        this.title = TextUtils.isEmpty(cursorTitle) ? "" : cursorTitle;
        final String cursorStyle = c.getString(2);
        // The raw style string is turned into an EStyle by the product's detail screen component.
        final DetailsDisplay.EStyle displayStyle = Product.getInstance().getScreenComponent(DetailScreenComponent.class)
                .createDisplayStyle(cursorStyle).getStyle();
        this.style = displayStyle;
        parseStyleOptions(c.getString(4));
        this.lastUpdated = c.getLong(6);
        // Runs last because it inspects dataObject, which is assigned above.
        this.resolveDetailsType();
    }

    /**
     * Parse errors are logged and not thrown, leaving the default empty object in place; an empty
     * string is not parsed at all.
     */
    private void parseStyleOptions(final String sopt) {
        if(!TextUtils.isEmpty(sopt)) {
            try {
                styleOptions = new JSONObject(sopt);
            } catch (JSONException e) {
                Log.debugWithThrowable("DetailsSectionImpl",
                        "createStyleOptions", e);
            }
        }
    }

    @Override
    public View getView(final ViewGroup parent) {
        // The view must be stored before updateVisibility, which calls setVisibility on this.view.
        this.view = createView(parent);
        this.updateVisibility();
        // Sections that style their own widgets, such as the editable header, return false to skip
        // the shared detail styling.
        if (shouldStyleViews()) {
            DetailsUtil.applyDetailStyle(view, titleViews, subtitleViews);
        }
        return this.view;
    }

    protected boolean shouldStyleViews() {
        return true;
    }

    /**
     * create the view
     *
     * @param parent the parent
     * @return the view
     */
    abstract protected View createView(final ViewGroup parent);

    @Override
    public Loader<Cursor> onCreateLoader(final int arg0, final Bundle arg1) {
        // The default loader just returns an empty cursor; sections that show data override this
        // together with onLoadFinished.
        return SqlCursorLoader.createEmpty(this.getContext());
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> arg0, final Cursor arg1) {
        // empty implementation
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> arg0) {
        // empty implementation
    }

    @Override
    public void setUpdateListener(final SectionUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    protected FragmentActivity getActivity() {
        return this.activityRef.get();
    }

    /**
     * Get the Context
     *
     * @return Context
     */
    public Context getContext() {
        return this.context;
    }

    public DataObject getDataObject() {
        return this.dataObject;
    }

    /**
     * Check if the details type if of the given type
     *
     * @param detailsType
     *            the detail type
     * @return true if it is
     */
    protected final boolean isType(final DetailsType detailsType) {
        // Relies on resolveDetailsType having set detailsType, because it calls equals on the
        // stored value.
        return this.detailsType.equals(detailsType);
    }

    /**
     * utility method to notify an update
     */
    protected void notifyUpdate() {
        // Goes to the listener set through setUpdateListener, or to the no-op default.
        this.updateListener.onSectionUpdated(this);
    }

    @Override
    public void onDetach() {
        // empty implementation
    }

    /**
     * Declared here so that sections that are also LifeCycleObservers inherit one onResume, not
     * two unrelated interface defaults (DetailsSection and LifeCycleObserver both declare it).
     */
    @Override
    public void onResume() {
        // nothing to do unless a section overrides it
    }

    /**
     * Declared here for the same reason as onResume.
     */
    @Override
    public void registerBus() {
        // only sections that subscribe to events register
    }

    @Override
    public void unregisterBus() {
        // only sections that subscribe to events unregister
    }

    /**
     * Start the loader
     */
    protected void startLoader() {
        final FragmentActivity activity = this.getActivity();
        if(activity != null) {
            // initLoader reuses a loader already running under this id instead of restarting it,
            // and any exception is logged at verbose level and swallowed.
            try {
                LoaderManager.getInstance(activity).initLoader(
                        this.loaderId, null, this);
            } catch (Exception e) {
                // prevent crashing
                Log.verbose("DetailsSectionImpl","Error: " + e.getMessage());
            }
        }
    }

    /**
     * Helper to resolve the details type
     */
    protected void resolveDetailsType() {
        // The checks run in this order and the first match wins; meetings also map to EVENT, and
        // an object that matches none leaves detailsType unchanged.
        if (DataObjectUtil.isEvent(this.dataObject)) {
            this.detailsType = DetailsType.EVENT;
        } else if (DataObjectUtil.isIndex(this.dataObject)) {
            this.detailsType = DetailsType.INDEX;
        } else if (DataObjectUtil.isVenue(this.dataObject)) {
            this.detailsType = DetailsType.VENUE;
        } else if (DataObjectUtil.isAttendee(this.dataObject)) {
            this.detailsType = DetailsType.ATTENDEE;
        } else if (DataObjectUtil.isMeeting(this.dataObject)) {
            this.detailsType = DetailsType.EVENT;
        }
    }

    @Override
    public final long getLastUpdated() {
        return this.lastUpdated;
    }

    /**
     * Helper method to set status
     */
    protected void updateVisibility() {
        // update visibility
        final boolean visible = getStatus() == Status.VISIBLE;
        // Only Status.VISIBLE passes true; every other status passes false to
        // ViewUtil.visibleOrGone.
        final int visibility = ViewUtil.visibleOrGone(visible);
        this.view.setVisibility(visibility);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public Status getStatus() {
        return Status.VISIBLE;
    }

    @Override
    public void destroyLoader() {
        final FragmentActivity activity = getActivity();
        if(activity != null) {
            LoaderManager.getInstance(activity).destroyLoader(this.loaderId);
        }
    }

    @Override
    public void refresh() {
        // refresh can arrive before getView has created the view, and updateVisibility would
        // otherwise call setVisibility on null.
        if (this.view == null) {
            // skip if not set
            return;
        }

        this.updateVisibility();
    }

    /**
     * Titles are styled in getView after createView returns, so subclasses must add them while
     * building the view.
     */
    protected final void addTitleView(final TextView titleView) {
        this.titleViews.add(titleView);
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public JSONObject getStyleOptions() {
        return styleOptions;
    }

    @Override
    public boolean isVisibleWhenEmpty() {
        return true;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
