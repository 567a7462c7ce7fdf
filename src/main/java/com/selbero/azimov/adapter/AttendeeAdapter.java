/*
 * Binds attendee cursor rows on top of RowAdapter. bindView lets the parent bind first, then adds
 * a section header keyed by sectionKey and reads the serial, first and last name, image URL and
 * title from fixed column indexes. It then fills in the favorite toggle, name, subtitle, top-right
 * images and thumbnail. Thumbnails are queued on a DeferredPopulateThumbnailAdapter that newView,
 * getView and bindView notify in turn. Top-right images are computed on a ThreadManager worker and
 * posted back to the row only while the view's tag still matches the captured serial.
 */
package com.selbero.azimov.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ViewHolder;

/**
 * Adapter for attendees
 */
public class AttendeeAdapter extends RowAdapter {

    private String sectionKey;
    private final boolean showThumbnail;
    private final boolean favoriteSeparatorEnabled;
    /**
     * Empty unless the single-argument constructor loads the legacy favorite columns; it is passed
     * to the shared-schedule check.
     */
    private String legacyColumns = "";
    private final boolean roundedThumbnail;
    private DeferredPopulateThumbnailAdapter thumbnailAdapter = new DeferredPopulateThumbnailAdapter();
    private final Drawable placeholder;
    /**
     * Read once when the adapter is built; bindFavoriteView compares every row's serial with it.
     */
    private final long currentAttendeeId = AttendeeApi.getInstance().getAttendeeId();
    public AttendeeAdapter(Activity activity, View.OnClickListener clickListener) {
        super(activity, null, clickListener);
        // The caller must pass a FragmentActivity, or this cast throws.
        this.activity = (FragmentActivity) activity;
        showThumbnail = CONFIG.isShowAttendeeRowThumbnail();
        favoriteSeparatorEnabled = CONFIG.isEnableFavoriteSeparatorFor("attendee");
        roundedThumbnail = Theme.getFlag("attendee_row_thumbnail_rounded_enabled", false);
        placeholder = ViewUtil.getPlaceholderDrawable(Controller.getAppContext(), ViewUtil.PLACEHOLDER_TYPE.ATTENDEE);
    }

    public AttendeeAdapter(Activity activity) {
        // The default click opens the attendee whose serial is stored as a Long in the clicked
        // view's tag.
        this(activity, v -> Attendee.refreshReplaceInfo((Long) v.getTag()));
        this.legacyColumns = EventFavorites.getLegacyColumns();
    }

    private void addTopRightImages(Attendee attendee, LinearLayout top_right, View v, long attendeeIdTag, Context context) {
        String top_right_image = attendee.getDataExtension("top_right_image_resource");
        // Both lookups run on the worker thread that bindTopRightImages queues, and only the view
        // changes are posted back to the layout.
        boolean onSchedule = ShareMyScheduleStore.getInstance().isShared(attendee, legacyColumns);
        top_right.post(() -> {
            // If the view was rebound while the worker ran, its tag no longer equals the serial
            // captured here, and the stale images are dropped.
            if (v.getTag().equals(attendeeIdTag)) {
                if (Util.isNotEmpty(top_right_image)) {
                    Drawable drawable = Reflect.getDrawable(context, top_right_image);
                    ImageView image = new ImageView(top_right.getContext());
                    image.setImageDrawable(drawable);
                    top_right.addView(image);
                }
                if (onSchedule) {
                    ImageView image = new ImageView(top_right.getContext());
                    image.setImageResource(R.drawable.ic_shared_schedule);
                    top_right.addView(image);
                }
            }
        });
    }

    /**
     * Bind the views for event favorites
     */
    protected void bindFavoriteView(View view, Attendee attendee) {
        FavoriteView favorite = (FavoriteView) ((ViewHolder) view.getTag(R.id.tag_view_holder)).getView(R.id.favorite);
        if (favorite != null) {
            // do not allow user to favorite themselves
            if (attendee.getSerial() == currentAttendeeId) {
                // hide favorites
                favorite.setVisibility(View.INVISIBLE);
            } else {
                favorite.bind(attendee, "", activity, favoriteSeparatorEnabled);
                favorite.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // call parent class to populate the view
        View view = super.getView(position, convertView, parent);
        thumbnailAdapter.attachView(view);
        return view;
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return R.layout.attendee_row;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Call parent class to set up view
        super.bindView(view, context, cursor);

        super.showSectionHeader(context, view, cursor, sectionKey);

        // Thumbnail
        thumbnailAdapter.onScroll();

        ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view_holder);

        // Column indexes are fixed constants on Attendee, so the cursor's projection must follow
        // that order.
        long serial = cursor.getLong(Attendee.NONE_TYPE);

        String first = cursor.getString(Attendee.FIRST_TYPE);
        String last = cursor.getString(Attendee.SECOND_TYPE);
        String url = cursor.getString(Attendee.THIRD_TYPE);
        String title = cursor.getString(Attendee.FOURTH_TYPE);

        final Attendee attendee = new Attendee(serial);

        // Set data associated with this view
        setRowData(view, serial);

        // Favorites
        bindFavoriteView(view, attendee);

        // Fill the text views from the columns
        TextView firstName = (TextView) holder.getView(R.id.title);
        String name = first + " " + last;
        setRowText(firstName, name);

        TextView recipient = (TextView) holder.getView(R.id.subtitle);
        // The subtitle is shown only when the title column is non-empty.
        if (!TextUtils.isEmpty(title)) {
            setVisible(recipient, true);
            setRowText(recipient, title);
        } else {
            setVisible(recipient, false);
        }

        // Check for top right images
        bindTopRightImages(view, context, holder, serial, attendee);

        // Thumbnail
        bindThumbnail(serial, holder, url);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);

        thumbnailAdapter.onFrame();

        return view;
    }

    /**
     * Populate and register the attendee thumbnail using the important view elements.
     *
     * @param serial   the serial of the attendee
     * @param holder   the view holder
     * @param imageUri the URL to load
     */
    protected void bindThumbnail(long serial, ViewHolder holder, String imageUri) {
        // Thumbnail
        RoundedImageView thumbnail = (RoundedImageView) holder.getView(R.id.thumbnail);
        if (thumbnail != null) {
            // With thumbnails turned off in config the view is hidden and nothing is queued; when
            // they are on, the oval shape follows the theme flag.
            if (showThumbnail) {
                thumbnail.setVisibility(View.VISIBLE);
                thumbnail.setOval(roundedThumbnail);
                // Add to the deferred queue
                thumbnailAdapter.populateThumbnail(serial, thumbnail, imageUri, placeholder);
            } else {
                thumbnail.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Populate the top right images asynchronously.
     *
     * @param view     the list item view
     * @param context  the android context
     * @param holder   the view holder
     * @param serial   the serial of the attendee
     * @param attendee the attendee to use
     */
    protected void bindTopRightImages(final View view, final Context context, final ViewHolder holder, final long serial, final Attendee attendee) {
        LinearLayout top_right = (LinearLayout) holder.getView(R.id.top_right_images);
        if (top_right != null) {
            // Old images are cleared immediately, before the worker runs, so a recycled row never
            // shows the previous attendee's icons.
            top_right.removeAllViews();
            ThreadManager.getInstance().execute(() -> addTopRightImages(attendee, top_right, view, serial, context));
        }
    }

    public void setSectionKey(String key) {
        sectionKey = key;
    }

    @Override
    protected int getSectionColumn(Cursor cursor) {
        // Sections are grouped by the same column that bindView reads as the last name.
        return Attendee.SECOND_TYPE;
    }
}
