/*
 * Shows an interstitial image in a dialog and hides itself through a skip callback. Each resume
 * starts a background load that picks a landscape, portrait or named fallback image sized to the
 * image view, or to the screen before layout. The result comes back on the main thread. If there
 * is an image, the hidden container is shown and an impression is tracked; otherwise the host's
 * skip listener is called. onPause disposes any load still running, and the host activity supplies
 * the listener in onAttach through a weak reference.
 */
package com.selbero.azimov.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase;
import com.pritelor.config.CONFIG;
import com.pritelor.config.INFO;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.R;
import com.selbero.azimov.R;
import com.selbero.azimov.R;
import com.selbero.azimov.R;
import com.selbero.azimov.R;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

/**
 * Dialog fragment to contain the interstitial image.
 */
public class InterstitialDialogFragment extends DialogFragment
{
    /**
     * Use case used to track analytics events
     */
    private AnalyticsTrackUseCase trackUseCase;

    private ImageView imageView;
    private TextView  skipView;
    private RelativeLayout container;
    
    private Bitmap bitmap;

    /**
     * Starts as an empty reference, so get() returns null and the skip calls do nothing when the
     * host does not implement OnSkipListener.
     */
    private WeakReference<OnSkipListener> skipListener = new WeakReference<InterstitialDialogFragment.OnSkipListener>(null);

    private void onSkipClicked(View view) {
        OnSkipListener listener = skipListener.get();
        if (listener != null) {
            listener.onSkip();
        }
    }

    private void loadImage() {
        int imageWidth = imageView.getWidth();
        int imageHeight = imageView.getHeight();

        // Before layout the view reports 0 for width or height, so the screen size is used
        // instead; for example, a 0-wide view on the first resume is loaded at full screen size.
        if (imageWidth == 0 || imageHeight == 0) {
            imageWidth = ImageUtil.getScreenWidth(Controller.getAppContext());
            imageHeight = ImageUtil.getScreenHeight(Controller.getAppContext());
        }

        final ImageUtil.Size viewSize = new ImageUtil.Size(imageWidth, imageHeight);
        
        // Held in disposables, which onPause acts on together with other subscriptions. On error the
        // message is logged and the interstitial is skipped as if skip were pressed.
        disposables.add(
                Observable.just(viewSize)
                .map(size -> InterstitialDialogFragment.this.createDrawable(size))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (Drawable drawable) -> InterstitialDialogFragment.this.showImage(drawable),
                        (Throwable error) -> {
                            Log.verbose("InterstitialDialogFragment", error.getMessage());
                            // A failed load is handled like an image that was not found: null
                            // routes showImage to the skip path.
                            InterstitialDialogFragment.this.showImage(null);
                        }
                        ));
    }

    private void showImage(Drawable image) {
        // The impression is tracked only when an image is shown; a missing view or image calls the
        // listener instead, so the container stays hidden.
        if (imageView != null && image != null) {
            imageView.setImageDrawable(image);
            container.setVisibility(View.VISIBLE);
            trackUseCase.trackEvent(new InterstitialImpressionTrackEvent(), event -> event);
        } else {
            //Skip interstitial.            
            OnSkipListener listener = skipListener.get();
            if (listener != null) {
                listener.onSkip();
            }
        }
    }

    private void setupSkipButton() {        
        // With the flag off, none of the styling or click handling is applied and the skip view
        // keeps its layout visibility.
        if ( CONFIG.isInterstitialSkipButtonEnabled() ) {
            final Context appCtx = requireContext().getApplicationContext();
            skipView.setBackgroundColor(Theme.getColor(appCtx, R.color.g0));
            skipView.setText(SEMANTICS.interstitialSkipButtonTitle());

            skipView.setTextSize(Theme.getDimensionFallback("interstitial_skip_textSize", R.dimen.m));
            skipView.setTypeface(null, Theme.getIntFromResource("interstitial_skip_textStyle", R.integer.w));
            skipView.setTextColor(Theme.getColor(appCtx, R.color.h0));
            
            ViewGroup.LayoutParams layoutParams = skipView.getLayoutParams();          
            // The alignment rule from the theme is added only when the skip view sits in a
            // RelativeLayout.
            if ( layoutParams instanceof RelativeLayout.LayoutParams )  {
                ((RelativeLayout.LayoutParams ) layoutParams).addRule(
                        Theme.getIntFromResource("interstitial_skip_textAlign", R.integer.v));
            }
            
            skipView.setOnClickListener(view -> onSkipClicked(view));

            skipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set up the image and the skip button
     */
    private void setupViews() {
        // Load the interstitial image
        loadImage();

        // Setup the skip button
        setupSkipButton();

        // The URL is read each time the views are set up and is captured by the click handler.
        final String interstitialURL = INFO.getInterstitialUrl();
        imageView.setOnClickListener(view -> onImageClicked(interstitialURL, view));
    }

    /**
     * Get the drawable with the proper background dimensions
     */
    private Drawable createDrawable(ImageUtil.Size viewSize) {
        Context context = Controller.getAppContext();
        Resources res = context.getResources();
        
        Bitmap bitmap = null;
        // Only landscape orientation tries the landscape image; a null result there, or any
        // portrait orientation, goes to the portrait image, and a null portrait image leads to the
        // named fallback drawable. This runs on the io scheduler from loadImage.
        if(res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bitmap = INFO.getLandscapeImage(viewSize.width, viewSize.height);
        }

        if (bitmap == null) {
            bitmap = INFO.getPortraitImage(viewSize.width, viewSize.height);
        }
        
        // Default to drawable
        Drawable image = null;
        if (bitmap == null) {
            image = Reflect.loadDrawable(context, INFO.getFallbackImageName());
        } else {
            image = new BitmapDrawable(res, bitmap);
        }

        return image;
    }

    /**
     * Handles click on the image
     */
    private void onImageClicked(String url, View view) {
        // The link is opened and the game action sent only for a non-empty URL, but the click is
        // tracked in every case.
        if (Util.isNotEmpty(url)) {
            Util.openLink(getActivity(), url);
            GameApi.getInstance().sendAction(GameActionType.INTERSTITIAL_CLICK);
        }
        
        trackUseCase.trackEvent(new InterstitalClickTrackEvent(url), event -> event);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the interface leaves the empty reference in place.
        if (context instanceof OnSkipListener) {
            this.skipListener = new WeakReference<>((OnSkipListener) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.a);

        // trackUseCase is set here, and showImage and onImageClicked use it later.
        this.trackUseCase = Product.getInstance().getAppComponent(AnalyticsComponent.class).getAnalyticsTrackUseCase();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v0, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(imageView != null) {
            imageView.setImageBitmap(null);
        }

        // Recycles the bitmap field only if it is set and not already recycled, then clears it.
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Created with the fragment and kept for its whole life; loadImage adds each load to it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onPause() {
        super.onPause();
        
        // clear() disposes pending loads but leaves the container usable, unlike dispose(). A load
        // still running at pause never calls showImage, and onResume starts a new one.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set up the views
        setupViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        this.container = view.findViewById(R.id.W2);
        this.imageView = container.findViewById(R.id.V2);
        this.skipView = container.findViewById(R.id.X2);
        // Hidden until showImage receives an image.
        container.setVisibility(View.GONE);
        
        // On API 30 and later the dialog window is told not to fit system windows. Older versions
        // use the layout flags, so that in both cases the content can extend under the system
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final Dialog dialog = getDialog();
            if (dialog != null) {
                final Window window = dialog.getWindow();
                if (window != null) {
                    window.setDecorFitsSystemWindows(false);
                }
            }
        } else {
            container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Interface to be implemented by callers used to notify the user
     * clicked the skip button.
     */
    public interface OnSkipListener {
        /**
         * Called on a skip click and whenever the image load fails or yields no image.
         */
        void onSkip();
    }
}
