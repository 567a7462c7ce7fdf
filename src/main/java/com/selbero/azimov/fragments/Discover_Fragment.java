/*
 * Builds the Discover screen as a list of rows, where each row is either a strip of tiles side by
 * side or a single full-width banner, read from the database. When the view is created, or the
 * placement changes while a view exists, loadRowsAsync runs loadRows on a background thread
 * through ThreadManager, and the handler posts the resulting rows to the adapter. The adapter's
 * getView either draws a banner ad (image, drawable or video) or inflates item views and passes
 * each one to bindItemView. bindItemView sets the image, title, banner colour, share badge, play
 * button and event badge. The rows field caches the last result, which is rebuilt only when the
 * column mode changes or nothing is cached yet.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.MediaPlayerControllerImpl;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.analytics.DiscoverScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.interfaces.MediaPlayerController;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.AdOld;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.EventObj;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.store.ShareMyScheduleStore;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovVideoView;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.ResizableImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.SQLException;

/**
 * Discover Screen
 *
 */
public class Discover_Fragment extends AzimovFragmentImpl {

    /**
     * Log tag used when an ad click cannot be turned into in-app navigation.
     */
    private static final String TAG = "Discover_Fragment";
    /**
     * Created in onCreate and used to post rows loaded on the background thread back to the thread
     * that created it.
     */
    private Handler handler;
    /**
     * Cached result of loadRows, written on the background thread. It is null until the first load
     * that finds data, and it is returned unchanged while the column mode stays the same.
     */
    private ArrayList<Row> rows;
    /**
     * Gap in pixels between tiles. It is the left margin of every tile except the first in a row,
     * and the bottom margin of every tile.
     */
    private int itemSpacing;
    /**
     * Horizontal padding of every row and top padding of the first row only: 5dp converted to
     * pixels.
     */
    private final int edgePadding = Util.dpToPx(5);
    /**
     * Column mode the cached rows were built for; when it differs from the current mode, loadRows
     * rebuilds.
     */
    private boolean lastTwoColumn;
    private DiscoverAdapter adapter;
    private MediaPlayerController mediaPlayerController;
    /**
     * Set in onViewCreated from whether the event table has a left_image_url column. When true,
     * each cursor row is also read for a ninth column, used as the banner colour.
     */
    private boolean hasLeftImageUrl;

    /**
     * One list row: the tiles shown side by side, or a single banner object. The list is created
     * on the first add, so a Row that got nothing has objects null, which addRow checks before
     * keeping it.
     */
    private class Row {
        private ArrayList<DiscoverObject> objects;

        public void add(DiscoverObject ci) {
            if (objects == null) {
                // create
                objects = new ArrayList<>(4);
            }
            objects.add(ci);
        }
    }

    /**
     * One Discover tile or banner built from one cursor row. Columns are read by fixed index: type
     * code and id for the model object, then title, image URL, event id, event day, layout type,
     * tint colour and, when present, banner colour.
     */
    protected class DiscoverObject {

        public DataObject data;
        public String title;
        public String imageUrl;
        public String eventId;
        public String eventDay;
        /**
         * Layout type from column 6, as loadRows uses it: 0 is unsized, 1 a one-unit tile, 2 a
         * two-unit tile, 3 a full-row banner. loadRows may overwrite 0 with 1 or 2.
         */
        public int type;
        public String tintColor;
        public String bannerColor;

        /**
         * True only for events that EventObj.hasMedia reports media for, by event id and day. It
         * decides whether bindItemView shows the play button.
         */
        public boolean canShare() {
            return data instanceof EventObj && EventObj.hasMedia(eventId, eventDay);
        }

        /**
         * Create from cursor
         */
        private DiscoverObject(Cursor c) {
            // Turns the type code in column 0 and the id in column 1 into a model object. The
            // tile-pattern path of loadRows checks for null here and skips such rows.
            data = DataObject.byTypeCode(c.getString(0), c.getInt(1));
            title = c.getString(2);
            imageUrl = c.getString(3);
            eventId = c.getString(4);
            eventDay = c.getString(5);
            type = c.getInt(6);
            tintColor = c.getString(7);
            // Column 8 is read only when hasLeftImageUrl was set in onViewCreated. Otherwise
            // bannerColor stays null and applyBackgroundColor hides the banner strip.
            if (hasLeftImageUrl) {
                bannerColor = c.getString(8);
            }
        }
    }

    /**
     * Called from onResume, so every return to the screen records a new screen view.
     */
    protected void trackScreenView() {
        // Tracking needs both a nav and getContext(); otherwise no screen view is recorded.
        if (getNav() != null) {
            if (getContext() != null) {
                ScreenViewUtil.trackScreenView(new DiscoverScreenView(getNav()));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dimension is cast to int, which drops any fraction of a pixel.
        itemSpacing = (int) getResources().getDimension(R.dimen.discover_item_spacing);
        // Created during onCreate, which runs on the main thread, so work posted to it later, such
        // as updateAdapter, runs on the UI thread.
        handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreenView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Reflect.setBackground(view, Theme.DrawableBuilder.create(getContext()).setResource(R.color.discover_background).build());
        ListView lv = view.findViewById(R.id.discover_list);
        // The adapter is attached before any data exists; it shows no rows until the background
        // load posts its result.
        lv.setAdapter(getOrCreateAdapter());
        // The controller is registered with addLifeCycleObserver. onPlayButtonClicked later asks
        // it whether playback is running.
        mediaPlayerController = new MediaPlayerControllerImpl(view, getActivity());
        addLifeCycleObserver(mediaPlayerController);
        SqliteDB db = Database.getSqliteDb();
        // Must be set before loadRowsAsync, because the DiscoverObject constructor reads it while
        // parsing cursor rows on the background thread.
        hasLeftImageUrl = SqliteDB.fieldExists(db, "event", "left_image_url");
        loadRowsAsync(db);
    }

    @Override
    public void onPlacementChanged(FragmentPlacement placement) {
        super.onPlacementChanged(placement);
        // Reloads only while a view exists. loadRows still returns the cached rows unless the new
        // placement switches between one and two columns.
        if (getView() != null) {
            SqliteDB db = Database.getSqliteDb();
            loadRowsAsync(db);
        }
    }

    private void loadRowsAsync(SqliteDB db) {
        // The nav link is read on the calling thread and passed to the background task as the
        // query filter. A null database skips loading, and the adapter keeps whatever it showed.
        String link = getNav().getLink();
        if (db != null) {
            ThreadManager.getInstance().runInBackground(() -> loadAndPost(db, link));
        }
    }

    private void loadAndPost(SqliteDB db, String link) {
        List<Row> lst = loadRows(db, link);
        // A null result (no cursor or no rows) posts nothing, so the list keeps its previous rows.
        if (lst != null) {
            // Goes through the handler so the adapter only changes on the main thread.
            handler.post(() -> updateAdapter(lst));
        }
    }

    private void updateAdapter(List<Row> rows) {
        getOrCreateAdapter().setRows(rows);
    }

    /**
     * Lazily creates the single adapter shared by onViewCreated and updateAdapter, so rows posted
     * later reach the list that is already attached.
     */
    private DiscoverAdapter getOrCreateAdapter() {
        if (adapter == null) {
            adapter = new DiscoverAdapter();
        }
        return adapter;
    }

    private class DiscoverAdapter extends BaseAdapter {

        /**
         * Starts empty so getCount returns 0 before the first load.
         */
        private List<Row> rows = Collections.emptyList();

        /**
         * Stores the given list reference and refreshes the list. The list passed in is the
         * fragment's rows cache, so the same list can be set again when loadRows returns the
         * cache.
         */
        public void setRows(List<Row> rows) {
            this.rows = rows;
            notifyDataSetChanged();
        }

        /**
         * Adds a full-width video view playing the given URL as a child of the row; used for
         * discover_video banners.
         */
        public void addVideo(LinearLayout ll, String videoUrl) {
            AzimovVideoView videoView = new AzimovVideoView(getContext());
            videoView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            videoView.setVideo(videoUrl);
            ll.addView(videoView);
        }

        // Opens the ad's link, either as in-app navigation or externally
        private void onAdClicked(AdOld ad, View clicked) {

            // The target is taken from the ad's image URL. A value starting with a slash is
            // treated as an in-app path and opened as a Nav. Anything else, including null, goes
            // to Util.openLink unchanged.
            String description = ad.getImageUrl();
            if (description != null && description.startsWith("/")) {
                try {
                    Nav nav = new Nav(description);
                    ReplaceInfoUtil.openNav(nav);
                } catch (Exception e) {
                    // A failure to build or open the Nav is only logged, so that click does
                    // nothing further.
                    Log.verbose(TAG, "Discover ad clicked" + e.getMessage());
                }
            } else {
                // just open it as is
                Util.openLink(getContext(), ad.getImageUrl());
            }
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not tied to the content of a row.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two pools of recycled views, split by position rather than by whether a row is a
            // banner or tiles.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0, 3, 6 and so on report type 0; every other position reports type 1. For
            // example, position 4 gives 4 % 3 = 1, so type 1.
            return position % 3 == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = (Row) getItem(position);
            LinearLayout ll;
            // A recycled row is emptied and its background cleared, because the banner and tile
            // branches add different children and tint colours.
            if (convertView instanceof LinearLayout) {
                ll = (LinearLayout) convertView;
                ll.removeAllViews(); // JIC
                Reflect.setBackground(ll, null);
            } else {
                ll = new LinearLayout(getActivity());
                ll.setOrientation(LinearLayout.HORIZONTAL);
            }
            // Only the first row gets top padding. No row gets bottom padding; the bottom margin
            // of each tile spaces rows apart.
            if (position == 0) {
                ll.setPadding(edgePadding, edgePadding, edgePadding, 0);
            } else {
                ll.setPadding(edgePadding, 0, edgePadding, 0);
            }
            // A row is drawn as a banner only when it holds exactly one object of type 3. A banner
            // object whose data is not an AdOld adds no content.
            boolean isFirstBanner = row.objects.size() == 1 && row.objects.get(0).type == 3;
            if (isFirstBanner) {
                DiscoverObject discoverObject = row.objects.get(0);
                DataObject data = discoverObject.data;
                if (data instanceof AdOld) {
                    AdOld ad = (AdOld) data;
                    // An empty or unparseable tint leaves the row with the background cleared
                    // above.
                    if (!TextUtils.isEmpty(discoverObject.tintColor)) {
                        Integer tintColor = ViewUtil.parseHexColor(discoverObject.tintColor);
                        if (tintColor != null) {
                            ll.setBackgroundColor(tintColor);
                        }
                    }
                    // The ad_type value and the description choose the content. discover_anim
                    // shows a drawable looked up by the description. discover_video plays the
                    // description as a video URL. Any other type shows an image only when the
                    // description starts with http. An empty description adds no view.
                    String adType = ad.getDataValue("ad_type");
                    String description = ad.getDescription();
                    if (!TextUtils.isEmpty(description)) {
                        if (TextUtils.equals(adType, "discover_anim")) {
                            ImageView v = new ImageView(getContext());
                            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            v.setImageDrawable(Reflect.getDrawable(getContext(), description));
                            ll.addView(v);
                        } else if (TextUtils.equals(adType, "discover_video")) {
                            addVideo(ll, description);
                        } else if (description.startsWith("http")) {
                            ImageView v = new ImageView(getContext());
                            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            v.setImageDrawable(Reflect.getDrawable(getContext(), description));
                            // The view first gets the drawable from Reflect, then the image loader
                            // is started to fill it from the URL.
                            ImageUtil.PopulateImageView.ofUrl(v, description).start();
                            ll.addView(v);
                        }
                    }
                    // The whole row is clickable, even when no content view was added to it.
                    ll.setOnClickListener(view -> onAdClicked(ad, view));
                }
            } else {
                // While the views are created, index 0 marks the tile that gets no left margin.
                // The same variable is given a different meaning below, before binding.
                int childMarginIdx = 0;
                // After removeAllViews, or on a new layout, this is always empty, so one item view
                // is inflated for each object on every bind.
                if (ll.getChildCount() == 0) {
                    // we can create the views here
                    for (int i = 0; i < row.objects.size(); i++) {
                        View v = LayoutInflater.from(requireContext()).inflate(R.layout.azi_discover_item, ll, false);
                        // Zero width with weight 1 splits the row width evenly among its tiles, so
                        // two tiles each get half, whatever their layout type.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                        // The first tile gets only a bottom margin. Each later tile also gets
                        // itemSpacing on its left, so gaps appear only between tiles.
                        if (i == childMarginIdx) {
                            params.setMargins(0, 0, 0, itemSpacing);
                        } else {
                            params.setMargins(itemSpacing, 0, 0, itemSpacing);
                        }
                        ll.addView(v, params);
                    }
                }
                int orientation = getOrientation();
                // In portrait one object per row counts as full; in any other orientation, two.
                int numPerRow = orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
                // Worked example: in portrait, a one-object row matches numPerRow, so 2 is passed
                // on and bindItemView uses the multi ratio. A two-object row in portrait passes 1,
                // which selects the single ratio. In landscape, one object passes 1 and two
                // objects pass 2.
                childMarginIdx = row.objects.size() == numPerRow ? 2 : 1;
                // binding
                for (int i = 0; i < ll.getChildCount(); i++) {
                    View v = ll.getChildAt(i);
                    // Children were created one per object above, so child i lines up with
                    // row.objects index i.
                    DiscoverObject discoverObject = row.objects.get(i);
                    final FavoriteView favoriteView = v.findViewById(R.id.discover_item_favorite);
                    favoriteView.bind(discoverObject.data, "btn_discover_favorite", getActivity());
                    // Any tile with a parseable tint colours the whole row. When several tiles are
                    // tinted, the last one bound wins.
                    if (!TextUtils.isEmpty(discoverObject.tintColor)) {
                        Integer tintColor = ViewUtil.parseHexColor(discoverObject.tintColor);
                        if (tintColor != null) {
                            ll.setBackgroundColor(tintColor);
                        }
                    }
                    bindItemView(v, discoverObject, childMarginIdx);
                }
            }
            return ll;
        }

    }

    /**
     * Only events respond to the play button: any running playback is paused first, then the event
     * opens its media chooser on the activity.
     */
    private void onPlayButtonClicked(DiscoverObject object, View v) {
        Context c = getActivity();
        DataObject data = object.data;
        if (data instanceof EventObj) {
            if (mediaPlayerController.isPlaying()) {
                mediaPlayerController.pausePlayback();
            }
            ((EventObj) data).showMediaChooser(getActivity());
        }
    }

    /**
     * Ads open their image URL as a web site when it is non-empty; every other object posts its
     * own navigation. This listener is only set for objects whose data is not null, because
     * bindItemView returns before setting it otherwise.
     */
    private void onItemClicked(DiscoverObject object, View v) {
        DataObject data = object.data;
        if (data instanceof AdOld) {
            String imageUrl = ((AdOld) data).getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                Util.OpenWebSite.forUrl(getActivity(), imageUrl).open();
            }
        } else {
            data.postNavigation();
        }
    }

    /**
     * Fills one inflated tile view. A null object or null data leaves the view untouched, with no
     * click listener. Here numPerRow only picks the aspect ratio: 1 gives
     * discover_image_ratio_single, and any other value gives discover_image_ratio_multi.
     */
    private void bindItemView(View item, @Nullable DiscoverObject object, int numPerRow) {
        if (object == null || object.data == null) {
            return;
        }
        ResizableImageView imageView = item.findViewById(R.id.discover_item_image);
        String imageAspectRatio = getString(numPerRow == 1 ? R.string.discover_image_ratio_single : R.string.discover_image_ratio_multi);
        imageView.setFixedRatioFromString(imageAspectRatio);
        Drawable placeholder = Theme.DrawableBuilder.create(getContext()).setResource(R.drawable.discover_placeholder).build();
        // The themed placeholder is shown at once and also handed to the loader, so the view has
        // an image before the URL loads.
        imageView.setImageDrawable(placeholder);
        ImageUtil.PopulateImageView populateImageView = ImageUtil.PopulateImageView.ofUrl(imageView, object.imageUrl);
        populateImageView.setPlaceholder(placeholder);
        populateImageView.setNoTransition(false);
        populateImageView.start();
        TextView titleView = item.findViewById(R.id.discover_item_title);
        if (!TextUtils.isEmpty(object.title)) {
            titleView.setText(object.title);
        } else {
            // With no title, the text is left unset and the title view's background is removed.
            Reflect.setBackground(titleView, null);
        }
        View bannerView = item.findViewById(R.id.discover_item_banner);
        applyBackgroundColor(object, bannerView);

        int unreadCount = 0;
        boolean hasUnread = false;

        // Share counts are looked up by serial only when the friend_share endpoint is enabled.
        // Otherwise the count stays 0 and the indicator stays hidden.
        if (EbApiEndpoint.friend_share.isEnabled()) {
            ShareMyScheduleStore store = ShareMyScheduleStore.getInstance();
            unreadCount = store.getShareCount(object.data.getSerial());
            hasUnread = unreadCount > 0;
        }

        bindShareBadge(item, hasUnread, unreadCount);

        final ImageView btn = item.findViewById(R.id.discover_item_play);
        // The play button is shown only for events with media. Otherwise it is GONE and gets no
        // new listener.
        if (object.canShare()) {
            btn.setOnClickListener(v -> onPlayButtonClicked(object, v));
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }

        View badge = item.findViewById(R.id.discover_item_badge);
        // The event badge needs both the event_type type name and a non-empty tint colour. It
        // stays visible only when the badge_text data value is not null.
        boolean isEvent = object.data.getTypeName().equals("event_type") && !TextUtils.isEmpty(object.tintColor);
        if (isEvent) {
            badge.setVisibility(View.VISIBLE);
            TextView badgeTxt = badge.findViewById(R.id.discover_item_badge_text);
            // Relies on objects with type name event_type being Index instances for this cast.
            String bt = ((Index) object.data).getDataValue("badge_text");
            if (bt != null) {
                badgeTxt.setText(bt);
            } else {
                badge.setVisibility(View.GONE);
            }
        } else {
            badge.setVisibility(View.GONE);
        }

        item.setOnClickListener(v -> onItemClicked(object, v));
    }

    /**
     * Shows the banner strip in bannerColor only when the value is non-empty and parses as a hex
     * colour. An empty, null or unparseable value hides the strip with GONE.
     */
    private void applyBackgroundColor(DiscoverObject object, View placeholder) {
        Integer bannerColor = null;
        if (!TextUtils.isEmpty(object.bannerColor)) {
            bannerColor = ViewUtil.parseHexColor(object.bannerColor);
            if (bannerColor != null) {
                placeholder.setBackgroundColor(bannerColor.intValue());
                placeholder.setVisibility(View.VISIBLE);
            }
        }
        if (bannerColor == null) {
            placeholder.setVisibility(View.GONE);
        }
    }

    /**
     * A null view is ignored. The count is written as plain decimal text into share_count.
     */
    private void setCountText(View view, int count) {
        if (view == null) return;
        TextView tv = view.findViewById(R.id.share_count);
        tv.setText(String.valueOf(count));
    }

    /**
     * Switches share_indicator between VISIBLE and GONE, so a hidden indicator takes up no space.
     * A null view is ignored.
     */
    private void setIndicatorVisible(View view, boolean visible) {
        if (view == null) return;
        View indicator = view.findViewById(R.id.share_indicator);
        if (visible) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }
    }

    /**
     * With no activity, this falls back to 1, the value of Configuration.ORIENTATION_PORTRAIT, so
     * a detached fragment lays out as portrait.
     */
    private int getOrientation() {
        Configuration configuration = getActivity() != null ? getActivity().getResources().getConfiguration() : null;
        return configuration != null ? configuration.orientation : 1;
    }

    /**
     * Fills one row from the preferred iterator and falls back to the other once the first runs
     * dry. It takes up to 4 objects in two-column mode and 2 otherwise. Objects with null data or
     * no serial are used up but not added, so a row can come out shorter, and an empty row is
     * dropped. Example, two-column: iSet holds 1 object and iNotSet holds 5, so the row takes 1
     * from iSet, then 3 from iNotSet.
     */
    private void addRow(boolean twoColumn, ArrayList<Row> rows, Iterator<DiscoverObject> iSet, Iterator<DiscoverObject> iNotSet) {
        // see the source of the items
        Iterator<DiscoverObject> source = iSet.hasNext() ? iSet : iNotSet;

        // create a row
        Row row = new Row();
        for (int i = 0; i < (twoColumn ? 4 : 2); i++) {
            if (source.hasNext()) {
                DiscoverObject next = source.next();
                DataObject data = next.data;
                if (data != null && data.hasSerial()) {
                    row.add(next);
                }
                // Chosen again after every take, so the preferred iterator is always drained
                // first.
                source = iSet.hasNext() ? iSet : iNotSet;
            } else {
                // we ran out of events
                break;
            }
        }

        // add the row
        if (row.objects != null && !row.objects.isEmpty()) {
            rows.add(row);
        }
    }

    /**
     * A count of zero or less forces the indicator off and leaves the count text as it was. A
     * positive count writes the text and shows the indicator when hasUnread is true.
     */
    private void bindShareBadge(View view, boolean hasUnread, int unreadCount) {
        if (unreadCount <= 0) {
            hasUnread = false;
        } else {
            setCountText(view, unreadCount);
        }
        setIndicatorVisible(view, hasUnread);
    }

    /**
     * Runs on the background thread and builds the row list from a cursor. It returns the cache
     * when the column mode is unchanged and rows exist, and null when the fallback query gives no
     * cursor or the result is empty. The cursor is closed in finally on every path, including the
     * early returns.
     */
    private List<Row> loadRows(SqliteDB db, final String linkFilter) {
        // Two-column mode follows Util.shouldUseLandscapeLayout for the current activity and
        // placement.
        boolean twoColumn = Util.shouldUseLandscapeLayout(getActivity(), getPlacement());
        if (lastTwoColumn != twoColumn || rows == null) {
            lastTwoColumn = twoColumn;
        } else {
            return rows;
        }

        Cursor c = null;
        try {
            try {
                // The link-filtered query is tried first. An SQLException switches to the
                // unfiltered query, and a null cursor from that ends the load with null.
                c = DataObject.queryDiscoverLinks(db, linkFilter);
            } catch (SQLException sql) {
                // fallback
                c = DataObject.queryDiscoverObjects(db);
                if (c == null) return null;
            }

            int totalObjects = c.getCount();
            // An empty result returns before rows is replaced, so the previous cache remains.
            if (totalObjects == 0) {
                return null;
            }

            rows = new ArrayList<>();

            // The configured tile pattern chooses the layout: sort_order keeps cursor order and
            // packs rows by span, and any other value is read as a comma-separated list of row
            // kinds.
            String tilePattern = CONFIG.getDiscoverTilePattern();
            if (TextUtils.equals(tilePattern, "sort_order")) {
                // Row capacity in span units: 4 in two-column mode, 2 otherwise. Type 1 takes one
                // unit, type 2 takes two, and type 3 takes a whole row.
                int tilesPerRow = twoColumn ? 4 : 2;
                Row currentRow = null;
                int tileCount = 0;
                while (c.moveToNext()) {
                    final DiscoverObject object = new DiscoverObject(c);
                    final int type = object.type;
                    if (type == 3) {
                        // a banner always gets a row of its own
                        if (currentRow != null) {
                            rows.add(currentRow);
                        }
                        currentRow = new Row();
                        currentRow.add(object);
                        rows.add(currentRow);
                        tileCount = 0;
                        currentRow = null;
                        continue;
                    }
                    // Types outside 0 to 3 match no branch and are left out of every row.
                    if (type == 1 || type == 2) {
                        if (currentRow == null) {
                            currentRow = new Row();
                        }
                        int tileSpan = type == 1 ? 1 : 2;
                        // Example with capacity 2: after a type 1 the count is 1, and a type 2
                        // would need 1 + 2 = 3 units. So the current row is closed, and the type 2
                        // starts a new row with count 2.
                        if (tileCount + tileSpan <= tilesPerRow) {
                            currentRow.add(object);
                            tileCount += tileSpan;
                            continue;
                        }
                        rows.add(currentRow);
                        currentRow = new Row();
                        currentRow.add(object);
                        tileCount = type == 1 ? 1 : 2;
                    } else if (type == 0) {
                        if (currentRow == null) {
                            currentRow = new Row();
                        }
                        // no size given: pick a random one that still fits
                        if (tileCount < tilesPerRow - 1) {
                            if (Math.random() < 0.5) {
                                object.type = 1;
                                currentRow.add(object);
                                tileCount++;
                            } else {
                                object.type = 2;
                                currentRow.add(object);
                                tileCount += 2;
                            }
                        } else {
                            if (tileCount < tilesPerRow) {
                                object.type = 1;
                                currentRow.add(object);
                                tileCount++;
                            } else {
                                rows.add(currentRow);
                                currentRow = new Row();
                                if (Math.random() < 0.5) {
                                    object.type = 1;
                                    currentRow.add(object);
                                    tileCount = 1;
                                } else {
                                    object.type = 2;
                                    currentRow.add(object);
                                    tileCount = 2;
                                }
                            }
                        }
                    }
                }
                // The last open row is kept even if it is not full.
                if (currentRow != null) {
                    rows.add(currentRow);
                }
            } else {
                // Each entry names a row kind: 1 builds a tile row with addRow, 2 a row of
                // two-unit tiles, and 3 a banner row. Entries that MathUtil.parseIntOrDefault
                // cannot parse count as 1; other numbers add nothing.
                String[] split = tilePattern.split(",");

                // Objects are bucketed by layout type: set 1 for one-unit tiles, 2 for two-unit
                // tiles, 3 for banners and 4 for unsized ones. Kinds 1 and 2 fall back to set 4;
                // banners never do.
                ArrayList<DiscoverObject> iSet1 = new ArrayList<>(totalObjects);
                ArrayList<DiscoverObject> iSet2 = new ArrayList<>(totalObjects);
                ArrayList<DiscoverObject> iSet3 = new ArrayList<>(totalObjects);
                ArrayList<DiscoverObject> iSet4 = new ArrayList<>(totalObjects);

                // create sets by type
                while (c.moveToNext()) {
                    DiscoverObject ci = new DiscoverObject(c);
                    // Rows whose data could not be resolved are skipped. Types outside 0 to 3 are
                    // also dropped, because the switch has no case for them.
                    if (ci.data == null) {
                        continue;
                    }
                    // Reads column 6 again; this is the same value the constructor stored in
                    // ci.type.
                    int type = c.getInt(6);
                    switch (type) {
                        case 0:
                            iSet4.add(ci);
                            break;
                        case 1:
                            iSet1.add(ci);
                            break;
                        case 2:
                            iSet2.add(ci);
                            break;
                        case 3:
                            iSet3.add(ci);
                            break;
                    }
                }

                final Iterator<DiscoverObject> iSet1Iter = iSet1.iterator();
                final Iterator<DiscoverObject> iSet2Iter = iSet2.iterator();
                final Iterator<DiscoverObject> iSet3Iter = iSet3.iterator();
                final Iterator<DiscoverObject> iSet4Iter = iSet4.iterator();

                // Whether the pattern mentions a kind decides whether that bucket keeps the loop
                // running. Unsized objects keep it running whatever the pattern says.
                boolean is1 = ArrayUtil.contains(split, String.valueOf(1));
                boolean is2 = ArrayUtil.contains(split, String.valueOf(2));
                boolean is3 = ArrayUtil.contains(split, String.valueOf(3));

                int loopLimit = 0;
                // Each pass applies the whole pattern once, and passes repeat while any mentioned
                // bucket or the unsized bucket has items left. The counter check stops the loop
                // after at most 251 passes, even with items remaining.
                while (true) {
                    if ((is1 && iSet1Iter.hasNext())
                            || (is2 && iSet2Iter.hasNext())
                            || (is3 && iSet3Iter.hasNext())
                            || iSet4Iter.hasNext()) {
                        if (loopLimit > 250) {
                            // break out of this for sanity's sake
                            break;
                        }
                        for (String numb : split) {
                            int numJ = MathUtil.parseIntOrDefault(numb, 1);
                            switch (numJ) {
                                case 1:
                                    addRow(twoColumn, rows, iSet1Iter, iSet4Iter);
                                    break;
                                case 2:
                                    Iterator<DiscoverObject> source = iSet2Iter.hasNext() ? iSet2Iter :
                                            iSet4Iter;
                                    if (source.hasNext()) {
                                        Row row = new Row();
                                        row.add(source.next());
                                        // In two-column mode, a second object is taken only when
                                        // the iterator used for the first still has items.
                                        // Example: two two-unit tiles give one row of both, but a
                                        // single two-unit tile stays alone even if unsized objects
                                        // remain.
                                        if (twoColumn && source.hasNext()) {
                                            Iterator<DiscoverObject> source2 = iSet2Iter.hasNext() ? iSet2Iter : iSet4Iter;
                                            row.add(source2.next());
                                        }
                                        rows.add(row);
                                    }
                                    break;
                                case 3:
                                    // Banner rows come only from the banner bucket, one object
                                    // each.
                                    if (iSet3Iter.hasNext()) {
                                        Row row = new Row();
                                        row.add(iSet3Iter.next());
                                        rows.add(row);
                                    }
                                    break;
                            }
                        }
                        loopLimit++;
                    } else {
                        break;
                    }
                }
            }

            // The list just built is also kept in the rows field as the cache.
            return rows;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
