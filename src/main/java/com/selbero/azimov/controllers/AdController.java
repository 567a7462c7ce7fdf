package com.selbero.azimov.controllers;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import androidx.core.util.Pair;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase;
import com.pritelor.config.CONFIG;
import com.pritelor.config.INFO;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.interfaces.AdControllerObserver;
import com.selbero.azimov.model.Ad;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.IBanner;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.ResizableImageView;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.SQLException;

/**
 * An ad controller object that uses the Rx.
 */
public class AdController {

    private static final String TAG = "AdController";

    private final AnalyticsTrackUseCase analytics;

    private ViewSwitcher.ViewFactory viewFactory;

    protected final Context context;
    protected final ImageSwitcher imageSwitcher;
    protected WeakReference<AdControllerObserver> observer = new WeakReference(null);

    public ArrayList<IBanner> banners = new ArrayList<IBanner>();
    /**
     * Index of the banner shown last. nextBanner increments before reading, so with three banners
     * and index 0 the order shown is 1, 2, 0.
     */
    private int currentIndex = 0;

    private Disposable rotationTimer = null;
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * A true value blocks rotation ticks (the filter keeps only false); the default false lets
     * them through.
     */
    private BehaviorSubject<Boolean> visibleSubject = BehaviorSubject.createDefault(Boolean.FALSE);
    /**
     * Makes startRotation and stopRotation set up and tear down animations and the timer only once
     * per run.
     */
    private boolean running = false;

    public AdController(String page, ImageSwitcher imageSwitcher, AdControllerObserver observer) {
        this.context = Controller.getAppContext();

        this.imageSwitcher = imageSwitcher;
        this.observer = new WeakReference<AdControllerObserver>(observer);
        this.analytics = Product.getInstance().getAppComponent(AnalyticsComponent.class).getAnalyticsTrackUseCase();

        // Loading is asynchronous, so banners stays empty until the query returns; hasBanners
        // drops ticks until then.
        loadBannersForPage(page);
        hideSwitcherOnAnimationEnd();
    }

    /**
     * Create an observable that holds the banner object and bitmap.
     * @param banner the banner for which to load the image.
     * @return an observable
     */
    private Observable<Pair<IBanner, Bitmap>> createBannerObservable(IBanner banner) {

        // Emits at most one pair and then completes; it completes without emitting when no bitmap
        // is returned.
        return Observable.create(e -> loadBannerBitmap(banner, e));
    }

    /**
     * Create an animation for the out transition.
     * @param duration is the duration to set.
     * @return an animation instance.
     */
    private Animation createOutAnimation(long duration) {
        // Slides the outgoing view one parent width to the left while y stays fixed.
        Animation outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

        outAnimation.setDuration(duration);
        outAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        outAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the switch, the next view is the one that just slid out, so this releases
                // its bitmap.
                View next = imageSwitcher.getNextView();

                if (next instanceof ImageView) {
                    ((ImageView) next).setImageDrawable(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return outAnimation;
    }

    /**
     * Determines if the page name is usable.
     * @param url the page name to check.
     * @return the usability.
     */
    private boolean isUsableLink(String url) {
        // Rejects empty names and the literal "empty", which toLowerOrEmpty returns for an empty
        // name.
        return Util.isNotEmpty(url) &&
                !"empty".equalsIgnoreCase(url);
    }

    /**
     * Setup rx for the switching between the banners.
     * @param intervalMs the interval to use.
     */
    private void scheduleRotation(long intervalMs) {

        // Disposes the previous timer so two intervals never drive the rotation at once.
        if (rotationTimer != null) {
            rotationTimer.dispose();
        }

        // Ticks start at once and then repeat every intervalMs. Each tick reads the latest visible
        // flag and goes on only while it is false and banners is not empty. concatMap loads one
        // bitmap at a time in tick order, so a slow load is never overtaken by a later one. Views
        // are touched only after the final switch to the main thread. An error ends the
        // subscription and is only logged, so rotation stays stopped until scheduleRotation runs
        // again.
        rotationTimer = Observable
                        .interval(0, intervalMs, TimeUnit.MILLISECONDS)
                        .withLatestFrom(visibleSubject, (tick, state) -> state)
                        .filter(i -> !i)
                        .filter(this::hasBanners)
                        .map(this::nextBannerItem)
                        .observeOn(Schedulers.io())
                        .concatMap(i -> createBannerObservable(i))
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showBanner, e -> Log.verbose(TAG, e.getMessage()));
    }

    /**
     * Tracks a click event for a banner.
     * @param banner the banner to track.
     */
    private void trackBannerClick(IBanner banner) {
        AdBannerClickTrackEvent trackEvent = new AdBannerClickTrackEvent(banner);
        analytics.trackEvent(trackEvent, event -> event);
    }

    private void trackBannerImpression(IBanner banner) {
        AdBannerImpressionTrackEvent trackEvent = new AdBannerImpressionTrackEvent(banner);
        analytics.trackEvent(trackEvent, event -> event);
    }

    /**
     * Runs the given query and creates an ad for the serial in the first column of each row.
     * @param where the SQL query.
     * @param args the query arguments.
     * @return an array list of banners.
     */
    private ArrayList<IBanner> queryBanners(String where, String[] args) {
        // Never null: an absent database, a failed query or no rows all give an empty list.
        ArrayList<IBanner> banners = new ArrayList<IBanner>();

        Cursor cursor = null;

        try {
            SqliteDB sqliteDb = Database.getSqliteDb();

            if (sqliteDb != null) {
                cursor = sqliteDb.rawQueryArgs(where, args);
            }

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The first column must be the banner serial.
                    banners.add(new Ad(cursor.getInt(0)));
                }
            }

        } catch (SQLException e) {
            // A failing query is only logged; any rows read before the failure are still returned.
            Log.error(TAG, e.toString());

        } finally {
            DatabaseUtil.closeQuietly(cursor);
        }

        return banners;
    }

    /**
     * Query for banner ads.
     * @return returns an array list of banners.
     */
    private ArrayList<IBanner> loadBannerAds() {
        SqlQuery.Builder builder = new SqlQuery.Builder();
        builder.setTable("advertising_banners");

        // In SQLite, LIKE without wildcards matches "banner" case-insensitively for ASCII.
        builder.appendWhereArgs("ad_type LIKE ?1", "banner");

        // sort_order is an optional column; banners fall back to serial order without it.
        boolean sortOrder = SqliteDB.fieldExists(Database.getSqliteDb(), "advertising_banners", "sort_order");
        if (sortOrder) {
            builder.setOrderBy("sort_order");
        } else {
            builder.setOrderBy("serial");
        }

        SqlQuery query = builder.build();

        return queryBanners(query.getSql(), query.getArgs());
    }

    /**
     * Query for the banners for a give page.
     * @param page the name of the page
     * @return an array list of banners.
     */
    private ArrayList<IBanner> queryBannersForPage(String page) {
        if ("events".equalsIgnoreCase(page)) {
            /**
             * Special case for the events page: all banner ads are used
             * when the advertising_links table is absent or empty.
             */
            boolean useBannerAds = !SqliteDB.tableExists(Database.getSqliteDb(), "advertising_links") || DataObject.isTableEmpty("advertising_links");

            if (useBannerAds) {
                return loadBannerAds();
            }
        }

        // The join keeps only banners linked to this page; the page is bound as a parameter.
        String sql = "SELECT serial FROM advertising_banners ";
        sql += " JOIN advertising_links ON serial = serial_ref AND page = ? ";
        sql += "WHERE ad_type LIKE ? ";
        sql += "ORDER BY ";

        boolean sortOrder = SqliteDB.fieldExists(Database.getSqliteDb(), "advertising_links", "sort_order");
        if (sortOrder) {
            // Qualified because advertising_banners may also have a sort_order column, which would
            // make a bare name ambiguous.
            sql += "advertising_links.sort_order";
        } else {
            sql += "serial";
        }

        // Order must match the placeholders: page first, then ad_type.
        String[] args = new String[]{page, "banner"};

        return queryBanners(sql, args);
    }

    /**
     * Select the next banner.
     * @return the selected banner.
     */
    private IBanner nextBanner() {
        // Precondition: banners is not empty, or get(0) throws. The hasBanners filter ensures this
        // in the rotation chain.
        currentIndex++;

        if (currentIndex >= banners.size()) {
            currentIndex = 0;
        }

        return banners.get(currentIndex);
    }

    /**
     * Example: "Events" gives "events", and null or "" gives "empty".
     */
    public static String toLowerOrEmpty(String str) {
        return firstNonEmptyLower(str, "empty");
    }

    /**
     * Returns "" only when both arguments are null or empty. Lowercasing uses the default locale.
     */
    public static String firstNonEmptyLower(String first, String second) {
        if (!TextUtils.isEmpty(first)) {
            return first.toLowerCase();
        } else if (!TextUtils.isEmpty(second)) {
            return second.toLowerCase();
        } else {
            return "";
        }
    }

    /**
     * Creates the animation for the animation in transition.
     * @param duration the duration of the animation.
     * @return the animation instance.
     */
    private Animation createInAnimation(long duration) {
        // Slides the incoming view in from one parent width to the right.
        Animation inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

        inAnimation.setDuration(duration);
        inAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        return inAnimation;
    }

    /**
     * Hides the the switcher when animation ends to hide the box.
     */
    private void hideSwitcherOnAnimationEnd() {
        Animation existingAnim = AnimationUtils.loadAnimation(Controller.getAppContext(), R.anim.ad_banner_hide);

        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AdController.this.imageSwitcher.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        // The switcher turns INVISIBLE when this animation ends.
        existingAnim.setAnimationListener(animationListener);
    }

    /**
     * Sets up the view factory for the ad views.
     */
    private void ensureViewFactory() {

        // ImageSwitcher.setFactory adds its two child views on each call, so the factory is set
        // only once.
        if (viewFactory == null) {
            viewFactory = new ViewSwitcher.ViewFactory() {
                private int maxHeight = Util.dpToPx(100);

                @Override
                public View makeView() {
                    // Clicks resolve the banner from the view tag that showBanner sets; a view
                    // with no tag yet ignores clicks.
                    class ClickListener implements View.OnClickListener {
                        @Override
                        public void onClick(View v) {
                            Object tag = v.getTag();
                            if (tag instanceof IBanner) {
                                onBannerClick((IBanner) tag);
                            }
                        }
                    }

                    ImageView imageView = new ResizableImageView(context, null);
                    imageView.setMaxHeight(maxHeight);
                    imageView.setLayoutParams(new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
                    ));

                    imageView.setOnClickListener(new ClickListener());
                    return imageView;
                }
            };

            imageSwitcher.setFactory(viewFactory);

            imageSwitcher.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Skips layouts with no height and reports only real changes. The observer is
                    // weakly held and may already be gone.
                    if (bottom > 0) {
                        int newHeight = bottom - top;
                        int oldHeight = oldBottom - oldTop;

                        if (newHeight != oldHeight) {
                            AdControllerObserver adControllerObserver = observer.get();

                            if (adControllerObserver != null) {
                                adControllerObserver.onHeaderHeightChanged(bottom - top);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * This is called from the rx handledr when data is loaded.
     *
     * @param banners is the list of banners.
     */
    private void onBannersLoaded(ArrayList banners) throws Exception {
        // Replaces the list wholesale. Because nextBanner increments first, a random start s shows
        // banner s + 1 first.
        this.banners = (ArrayList<IBanner>) banners;

        int size = this.banners.size();
        // Random.nextInt needs a positive bound, hence the size check.
        if ((size > 0) && CONFIG.isRandomizeAdBannerStartingPosition()) {
            currentIndex = new Random().nextInt(size);
        }

        // When the page name is unusable, this never runs and no factory is set; banners stays
        // empty, so showBanner never runs either.
        ensureViewFactory();
    }

    /**
     * This method will load the bitmao for the given banner.
     *
     * @param banner is the banner object
     * @param e      is the observer emitter.
     */
    private void loadBannerBitmap(IBanner banner, ObservableEmitter e) throws Exception {
        // Orientation and tablet flags are read on each load so the image matches the current
        // configuration.
        boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean isTablet = context.getResources().getBoolean(R.bool.is_tablet);

        banner.loadImage(context, isLandscape, isTablet, new FileCache.ListenerBitmap() {

            @Override
            public void onBitmapResult(String imageURL, Bitmap bitmap, boolean isAnimation) {
                // A missing bitmap is skipped, but completion is still signalled so concatMap goes
                // on to the next tick.
                if (!e.isDisposed()) {
                    if (bitmap != null) {
                        e.onNext(new Pair(banner, bitmap));
                    }
                }

                e.onComplete();
            }
        });

    }


    /**
     * This method checks if there are any banners. It is called from the Rx filter.
     *
     * @param state the state of the filter - not used.
     * @return true if there are banners.
     */
    private boolean hasBanners(Boolean state) throws Exception {
        // The filter value is ignored; only the current banners list is checked.
        return banners.size() > 0;
    }

    /**
     * This triggers the next banner selection from the rx chain.
     *
     * @param i the input.
     * @return the next banner to display.
     */
    private IBanner nextBannerItem(Boolean i) throws Exception {
        return nextBanner();
    }

    /**
     * This shows the given banner. The structure must be Pair<IBanner, Bitmap>.
     *
     * @param item the item to show.
     */
    private void showBanner(Pair item) throws Exception {
        // With fewer than two banners, rotation stops after this show, so a single banner stays in
        // place.
        if (banners.size() < 2) {
            stopRotation();
        }

        // The tag goes on the next view before setImageDrawable switches to it, so the visible
        // view always carries its own banner.
        imageSwitcher.getNextView().setTag(item.first);

        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), (Bitmap) item.second);
        this.imageSwitcher.setImageDrawable(drawable);

        trackBannerImpression((IBanner) item.first);
    }


    /**
     * The method is called when the banner is clicked. It will track the click
     * and trigger the necessary actions.
     *
     * @param banner the banner object.
     */
    protected final void onBannerClick(IBanner banner) {
        // The image URL is also the link target. The game action is sent only when a link is
        // opened, but the click is always tracked.
        String imageUrl = banner.getImageUrl();

        if (Util.isNotEmpty(imageUrl)) {
            Util.openLink(context, imageUrl);
            GameApi.getInstance().sendAction(GameActionType.BANNER_CLICK);
        }

        trackBannerClick(banner);
    }

    /**
     * Lets a running banner rotation continue.
     */
    public void resumeRotation() {
        // Pushes false, so ticks pass again; it has no effect when rotation is not running.
        if (running) {
            visibleSubject.onNext(false);
        }
    }

    /**
     * Holds the banner rotation while it is running.
     */
    public void pauseRotation() {
        // Pushes true, so the timer filter drops ticks; it has no effect when rotation is not
        // running.
        if (running) {
            visibleSubject.onNext(true);
        }
    }

    /**
     * Starts the changing of banner ads, in case there are multiple ads.
     */
    public void startRotation() {
        // Clears any block even when rotation is already running.
        visibleSubject.onNext(false);

        if (!running) {
            running = true;

            long animationDuration = TimeUnit.SECONDS.toMillis(CONFIG.getWhatsonBannerAnimationSec());

            if (imageSwitcher != null) {
                // The first banner appears without sliding in.
                imageSwitcher.setAnimateFirstView(false);
                imageSwitcher.setInAnimation(createInAnimation(animationDuration));
                imageSwitcher.setOutAnimation(createOutAnimation(animationDuration));
            }

            // The wait spans the display time plus the slide. For example, 5 s plus a 1000 ms
            // animation gives ticks every 6000 ms.
            long interval = TimeUnit.SECONDS.toMillis(INFO.getBannerIntervalSec()) + animationDuration;
            scheduleRotation(interval);
        }
    }

    /**
     * Stops the rotation of banners.
     */
    public void stopRotation() {
        // Blocks ticks even when rotation is not running.
        visibleSubject.onNext(true);

        if (running) {
            running = false;

            if (imageSwitcher != null) {
                imageSwitcher.setInAnimation(null);
                imageSwitcher.setOutAnimation(null);
            }

            if (rotationTimer != null) {
                rotationTimer.dispose();
            }

            disposables.clear();
        }
    }

    /**
     * Load the banners for the page. This sets up the view posting the event to
     * the RXJava chain.
     *
     * @param page the page.
     */
    public void loadBannersForPage(String page) {
        // Page names that fail isUsableLink end the chain before any query, leaving banners empty.
        // Load errors are only logged.
        disposables.add(Maybe.just(page)
                .filter(this::isUsableLink)
                .map(this::queryBannersForPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBannersLoaded,
                        e -> Log.verbose(TAG, e.getMessage()))
        );
    }

}
