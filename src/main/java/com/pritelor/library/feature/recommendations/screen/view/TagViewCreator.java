/*
 * Binds one match row to a MatchViewModel, reusing a Holder stored on the row's root view so
 * subviews are looked up only once. The Holder's flags track what is already drawn for its current
 * data object, and they are reset when the view is rebound to an object with a different serial.
 * bind() fills the text, tags and favorite, applies a cached blurred background or a default
 * colour, and starts the thumbnail load, whose completion triggers blur work on the image worker
 * thread. Results of background work are applied on the main thread only if the holder still
 * belongs to this creator's boundId.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.Product;
import com.pritelor.library.feature.recommendations.R;
import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent;
import com.pritelor.library.feature.recommendations.app.RecommendationsConfig;
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModel;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.TagImpl;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.EllipseFlowLayout;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.MoreTagsView;
import com.selbero.azimov.view.TagView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TagViewCreator {
    /**
     * Read once per creator from the recommendations component; it decides whether thumbnails, and
     * so blur, are loaded.
     */
    private RecommendationsConfig config = Product.getInstance()
            .getAppComponent(RecommendationsAppComponent.class).getRecommendationsConfig();

    /**
     * Per-view cache of subviews, plus flags that stop repeated work while a view stays bound to
     * the same data object.
     */
    public static class Holder {
        ImageView backgroundView;
        TextView titleView;
        TextView subtitleView;
        FavoriteView favoriteView;
        DataObject dataObject;
        EllipseFlowLayout tagLayout;
        ImageView logoView;
        public boolean imageLoaded = false;
        public boolean blurApplied = false;
        public View rootView;
        public boolean tagsLoaded = false;
        public MoreTagsView moreTagsView;
        public boolean favoriteBound;
        public ImageView topRightImage;
    }

    private Holder holder;
    /**
     * Numeric id of the view model's object; it is compared with holder.dataObject.getSerial() to
     * detect that a recycled view now shows another item.
     */
    private final long boundId;
    private final MatchViewModel viewModel;
    private final Nav nav;
    private final boolean blurEnabled;
    private final Activity activity;

    public TagViewCreator(View rootView, MatchViewModel viewModel, Activity activity,
                          Nav nav) {
        holder = (Holder) rootView.getTag(R.id.match_view_holder);
        // Long.parseLong throws NumberFormatException, so the view model's object id must be a
        // decimal number.
        boundId = Long.parseLong(viewModel.getObjectId());
        this.activity = activity;
        this.viewModel = viewModel;
        this.nav = nav;

        DataObject dataObject = viewModel.getDataObject();
        // First bind of this root view: the subviews are looked up and the holder is stored under
        // R.id.match_view_holder for later creators.
        if (holder == null) {
            holder = new Holder();
            holder.titleView = rootView.findViewById(R.id.match_title);
            holder.favoriteView = rootView.findViewById(R.id.match_favorite);
            holder.logoView = rootView.findViewById(R.id.match_thumbnail);
            holder.backgroundView = rootView.findViewById(R.id.match_background);
            holder.subtitleView = rootView.findViewById(R.id.match_subtitle);
            holder.tagLayout = rootView.findViewById(R.id.match_tags);
            // Tags are limited to two lines, with the MoreTagsView used as the overflow indicator.
            holder.tagLayout.setMaxLines(2);

            holder.moreTagsView = new MoreTagsView(dataObject, 0, nav);
            holder.tagLayout.setEllipseView(holder.moreTagsView);

            holder.rootView = rootView;
            holder.dataObject = dataObject;
            holder.topRightImage = rootView.findViewById(R.id.match_top_right_image);
            rootView.setTag(R.id.match_view_holder, holder);
        }

        // A recycled view that shows another object gets all its flags cleared and its tags
        // hidden, so the next bind rebuilds everything for the new object.
        if (holder.dataObject.getSerial() != boundId) {
            holder.imageLoaded = false;
            holder.blurApplied = false;
            holder.tagsLoaded = false;
            holder.favoriteBound = false;
            holder.dataObject = dataObject;

            holder.moreTagsView.setDataObject(dataObject);
            holder.tagLayout.setVisibility(View.GONE);
        }

        // The theme value defaults to 1, and any nonzero value enables blur.
        blurEnabled = Theme.getIntOrResource("matches_enable_tag_blurred_background", 1) != 0;
    }

    private void addTagViews() {
        // Tags are built once per bound object; the constructor resets the flag when the object
        // changes.
        if (holder.tagsLoaded) {
            return;
        }

        EllipseFlowLayout tagLayout = holder.tagLayout;
        // Kept invisible while the children are replaced, and every TagView is created before any
        // is added, so the layout is shown only when complete.
        tagLayout.setVisibility(View.INVISIBLE);
        tagLayout.removeAllViews();
        Collection<String> tags = viewModel.getTags();
        List<TagView> views = new ArrayList<>();
        for (String tag : tags) {
            TagImpl tagImpl = new TagImpl(tag);
            // build all views first and add them to the layout at the end
            views.add(new TagView(tagImpl, nav, tagLayout));
        }
        holder.tagsLoaded = true;

        for (TagView tag : views) {
            tagLayout.addView(tag);
        }
        tagLayout.setVisibility(View.VISIBLE);
    }

    private void onBlurLoaded(Boolean aBoolean) {
        // A null from the thumbnail callback counts as not loaded, which stops the blur.
        holder.imageLoaded = aBoolean != null && aBoolean;
        loadBlurIfNeeded();
    }

    private void setTopRightImage(Attendee a, Drawable drawable) {
        // Background work may finish after the view was rebound, so the drawable is applied only
        // while the holder still holds this creator's object.
        if (holder.dataObject.getSerial() == boundId) {
            if (holder.topRightImage != null) {
                holder.topRightImage.setImageDrawable(drawable);
            }
        }
    }

    private void applyBlur(Drawable blurred) {
        if (holder.dataObject.getSerial() != boundId) {
            return;
        }
        if (blurred != null) {
            setBlurBackground(blurred);
        }
    }

    private void loadBlurredImage(Uri imagePath, ImageUtil.Size maxRequestSize) {
        // Runs on the image worker and decodes at most the background view's size; a failed decode
        // leaves the background unchanged.
        Bitmap blurredBitmap = ImageUtil.decodeBitmap(imagePath, maxRequestSize);
        if (blurredBitmap != null) {
            Drawable blurredDrawable = createBlurDrawable(blurredBitmap,
                    imagePath.toString());
            Util.runOnMainThread(() -> applyBlur(blurredDrawable));
        }
    }

    private void loadTopRightImage(Attendee a) {
        // Resolves a drawable by the resource name in the attendee's extension data off the main
        // thread, then sets it on the main thread.
        String drawableId = a.getDataExtension("top_right_image_resource");
        Drawable drawable = Reflect.getDrawableByName(Controller.getAppContext(), drawableId);
        Util.runOnMainThread(() -> setTopRightImage(a, drawable));
    }

    private void showBlurredBackground(Drawable blurredDrawable) {
        if (blurredDrawable != null) {
            holder.blurApplied = true;
            holder.backgroundView.setImageDrawable(blurredDrawable);
        }
    }

    private void showDefaultBackground() {
        int color = Theme.getColor(Controller.getAppContext(), R.color.match_default_background);
        ColorDrawable colorDrawable = new ColorDrawable(color);
        // The image is cleared so the theme colour set as background is what shows.
        holder.backgroundView.setImageDrawable(null);
        Reflect.setBackground(holder.backgroundView, colorDrawable);
    }

    private void loadTopRightAsync(Attendee a) {
        ThreadManager.getDefault().execute(() -> loadTopRightImage(a));
    }

    public Drawable createBlurDrawable(Bitmap image, String requestUrl) {
        // The key depends only on type code and id, so every bind of the same object shares one
        // cached blurred drawable.
        String cacheKey = getBlurCacheKey();
        Drawable blurred = FileCache.getCachedDrawable(cacheKey);
        if (blurred == null) {
            // On a cache miss the image is blurred with a radius from resources, given an alpha
            // from another integer resource, and then cached.
            Theme.GetDimension radius = Theme.GetDimension.create(activity);
            radius.setResource(R.integer.match_blur_radius);
            Integer blurRadius = radius.resolveInteger();

            Bitmap blurredBitmap = ImageUtil.blurBitmap(activity, image, requestUrl,
                    blurRadius);
            int alpha = Controller.getAppContext().getResources().getInteger(R.integer.match_blur_alpha);

            blurred = new BitmapDrawable(activity.getResources(), blurredBitmap);
            blurred.setAlpha(alpha);
            FileCache.cacheDrawable(cacheKey, blurred);
        }

        return blurred;
    }

    public void bind() {
        addTagViews();
        holder.titleView.setText(holder.dataObject.name());
        holder.subtitleView.setText(holder.dataObject.getSubtitle());
        // The flags are reset on each bind so the thumbnail callback decides afresh whether blur
        // is needed; a cached blur is still shown at once.
        holder.imageLoaded = false;
        holder.blurApplied = false;

        Drawable blur = getCachedBlur();
        if (blur != null) {
            setBlurBackground(blur);
        } else {
            clearBlurBackground();
        }
        bindFavorite();
    }

    protected String getBlurCacheKey() {
        // For type code 3 and id 42 this yields "3_42_blur".
        return "" + holder.dataObject.getTypeCode() + "_" + boundId + "_blur";
    }

    protected Drawable getCachedBlur() {
        return FileCache.getCachedDrawable(getBlurCacheKey());
    }

    public void bindFavorite() {
        // The favorite view is bound once per data object; the cast requires the activity to be a
        // FragmentActivity.
        if (!holder.favoriteBound) {
            holder.favoriteView.bind(holder.dataObject, "", (FragmentActivity) activity);
            holder.favoriteBound = true;
        }

        // The thumbnail load is the only path that calls onBlurLoaded, so with thumbnails off no
        // blur is computed.
        if (config.shouldShowAttendeeRowThumbnail()) {
            ImageUtil.PopulateImageView ipv = ImageUtil
                    .PopulateImageView.ofUrl(holder.logoView, holder.dataObject.getDescription());
            ipv.setOnFinish(this::onBlurLoaded);
            ipv.setPlaceholderRes(R.drawable.match_thumbnail_placeholder);
            ipv.start();
            holder.logoView.setVisibility(View.VISIBLE);
        } else {
            holder.logoView.setVisibility(View.GONE);
        }

        // Only attendees get a top-right image; for other objects any previous one is cleared.
        if (holder.dataObject instanceof Attendee) {
            Attendee a = (Attendee) holder.dataObject;
            loadTopRightAsync(a);
        } else {
            if (holder.topRightImage != null) {
                holder.topRightImage.setImageDrawable(null);
            }
        }
    }

    protected void loadBlurIfNeeded() {
        if (holder.dataObject.getSerial() != boundId) {
            return;
        }
        // Blur is requested once per bound object, when it is enabled and after the thumbnail has
        // loaded; the request size is read from the background view at this moment.
        if (!holder.blurApplied && blurEnabled && holder.imageLoaded) {
            final Uri imagePath = Uri.parse(holder.dataObject.getDescription());
            final ImageUtil.Size maxRequestSize = new ImageUtil.Size(holder
                    .backgroundView.getWidth(), holder.backgroundView.getHeight());

            ThreadManager.getImageWorker()
                    .execute(() -> loadBlurredImage(imagePath, maxRequestSize));

        }
    }

    protected void setBlurBackground(Drawable blurredDrawable) {
        // Hands the view change to Util.runOnMainThread, so callers on worker threads can use it.
        Util.runOnMainThread(() -> showBlurredBackground(blurredDrawable));
    }

    protected void clearBlurBackground() {
        Util.runOnMainThread(this::showDefaultBackground);
    }
}
