package com.selbero.azimov.viewholders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.Profile;
import com.pritelor.core.user.UserManager;
import com.pritelor.core.user.UserManagerExtKt;
import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.listeners.EmptyOnFinishListener;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

/**
 * The profile area view holder
 */
public class MyProfileViewHolder extends RecyclerView.ViewHolder {

    public static final int layoutResId = R.layout.u1;

    // the activity
    private final FragmentActivity activity;

    // the profile container
    private final View container;

    // the main action button
    private final Button actionButton;

    // the action container
    private final View actionContainer;

    // the name view
    private final TextView nameView;

    // the status view
    private final TextView statusView;

    // the user's avatar view
    private final RoundedImageView avatarView;

    // the background
    private final ImageView backgroundView;

    // the placeholder drawable
    private Drawable placeholderDrawable;

    // show the avatar
    private boolean showImage;

    // blur the background
    private boolean blurBackground;
    /**
     * These three stay null unless applyTheme runs while blurBackground is true. They are unboxed
     * when the blurred background is shown.
     */
    private Integer blurRadius;
    private Integer backgroundColor;
    private Integer backgroundAlpha;

    /**
     * Constructor
     *  @param activity The activity
     * @param view     The layout view
     */
    public MyProfileViewHolder(FragmentActivity activity, View view) {
        super(view);

        this.activity = activity;

        // the views
        container = view.findViewById(R.id.w4);
        // The button, name, status, avatar and background views are looked up inside the
        // container. The action container is looked up in the root view.
        actionButton = container.findViewById(R.id.v4);
        actionContainer = view.findViewById(R.id.O4);
        nameView = container.findViewById(R.id.N6);
        statusView = container.findViewById(R.id.i6);
        avatarView = container.findViewById(R.id.z6);
        backgroundView = container.findViewById(R.id.r);

        // Set the background drawable
        Theme.DrawableBuilder drawableBuilder = Theme.DrawableBuilder.create(Controller.getAppContext());
        // This is the default background. A blurred avatar can replace it later.
        drawableBuilder.setResource(R.drawable.a1);
        backgroundView.setImageDrawable(drawableBuilder.build());
        // read and apply the initial settings
        readConfig();
        applyTheme();
    }

    /**
     * Refresh visibility of the container depending on whether the
     * current attendee is logged in or not
     */
    private void refreshVisibility() {
        // Visible only when attendees can be listed, no login prompt is needed and there is no
        // database attendee. The change is posted to the main thread.
        boolean canListAttendees = AttendeeApi.getInstance().canListAttendees();
        boolean visible = true;
        if (AttendeeApi.getInstance().requiresLoginPrompt() || !canListAttendees
                || AttendeeApi.getInstance().hasDatabaseAttendee()) {
            visible = false;
        }
        setContainerVisibleAsync(visible);
    }

    /**
     * Show or hide the sign in button
     *
     * @param context The context
     * @return T when the sign in button is shown, F otherwise
     */
    private boolean showSignInButton(Context context) {
        // When this returns false, the button is left as it is.
        if (AttendeeApi.getInstance().requiresLoginPrompt()) {
            actionButton.setText(context.getString(R.string.e1));
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener((view) -> {
                signIn(view);
            });
            return true;
        }
        return false;
    }

    /**
     * Populate the profile
     */
    private void populateProfile() {

        final Context context = Controller.getAppContext();
        String status = null;
        String name = null;
        String avatarUrl = null;
        String fullAvatarUrl = null;

        // make sure this is hidden
        actionButton.setVisibility(View.GONE);

        // make sure to refresh our visibility
        refreshVisibility();

        // the attendee
        AttendeeApi attendeeApi = AttendeeApi.getInstance();

        // retrieve the current profile
        Profile profile = UserManagerExtKt.getCurrentProfile(
            Product.getInstance().getAppComponent(UserManager.class)
        );

        // Without a profile, the name and both avatar URLs stay null.
        if (profile != null) {
            // set the name to the profile name
            name = profile.getDisplayName();

            // An empty or null profile name falls back to the configured logged-in title.
            if (TextUtils.isEmpty(name)) {
                // set the default title
                name = SEMANTICS.myProfileLoggedInTitle();
            }

            // the avatar url
            avatarUrl = profile.getPictureUrl();
            fullAvatarUrl = profile.getPictureBigUrl();
        }


        // With no attendee, the status stays null and the sign-in button may be shown instead.
        if (attendeeApi.getAttendee() != null) {

            // set the default status
            status = SEMANTICS.myProfileViewWebprofile();

            // when tapped we set it to link to the profile site
            container.setOnClickListener((view) -> {
                // Checked when the container is tapped, not when it is bound, so the tap uses the
                // current state.
                if (AttendeeApi.getInstance().hasDatabaseAttendee()) {
                    // open the profile site
                    Attendee.refreshReplaceInfo(attendeeApi.getAttendeeId());
                }
            });

        } else {
            // The return value is ignored here; reloadProfile uses it.
            this.showSignInButton(context);
        }

        // set the avatar
        if (showImage) {
            // depending on whether we have a large image or not, use the smaller image instead
            String avatarImageUrl = !TextUtils.isEmpty(fullAvatarUrl) ? fullAvatarUrl : avatarUrl;
            // create the image view populated from the given url
            ImageUtil.PopulateImageView populateImageView = ImageUtil.PopulateImageView.ofUrl(avatarView, avatarImageUrl);
            // the generic placeholder icon
            populateImageView.setPlaceholder(placeholderDrawable);
            // start the image view
            populateImageView.start();
        }

        // The blur always starts from the small avatar URL, never the full one. It is skipped when
        // blur is off or that URL is empty.
        if (blurBackground && Util.isNotEmpty(avatarUrl)) {
            // capture the image url
            final String imageUrl = avatarUrl;
            // download the avatar image
            ImageUtil.LoadBitmapFromUrl task = ImageUtil.LoadBitmapFromUrl.of(avatarUrl,
                    (url, bitmap, postToMainThread) -> {
                        // apply the blur
                        applyBlurredBackground(context, imageUrl, url, bitmap, postToMainThread);
                    });

            // start the task
            task.execute();
        }

        // set the name and status
        this.nameView.setText(name);
        ViewUtil.setTextOrHide(statusView, status);
    }

    /**
     * Sign in to the app
     *
     * @param view The view
     */
    private void signIn(View view) {
        AttendeeApi attendeeApi = AttendeeApi.getInstance();

        // Nothing runs when login preparation finishes.
        attendeeApi.prepareLogin(activity, new EmptyOnFinishListener());
    }

    /**
     * Apply the blurred background
     *
     * @param context          The context
     * @param imageUrl         The original image url
     * @param url              The url of the image
     * @param bitmap           The bitmap
     * @param postToMainThread T to post the update to the main thread, F to run it immediately
     */
    private void applyBlurredBackground(Context context, String imageUrl, String url, Bitmap bitmap, boolean postToMainThread) {
        // blur the bitmap
        Bitmap blurred = ImageUtil.blurBitmap(context, bitmap, imageUrl, blurRadius);
        // create a new runnable
        Runnable r = () -> {
            showBackgroundImage(bitmap, blurred, context);
        };

        // The loader decides whether the view update has to be posted to the main thread or can
        // run where it is.
        if (postToMainThread) {
            // run on the main thread
            Util.runOnMainThread(r);
        } else {
            // run immediately
            r.run();
        }
    }

    /**
     * Show the blurred background image
     *
     * @param avatarBitmap    The original bitmap
     * @param blurredBitmap   The blurred bitmap of the header
     * @param context         The context
     */
    private void showBackgroundImage(Bitmap avatarBitmap, Bitmap blurredBitmap, Context context) {

        // A failed download or blur leaves the previous background in place.
        if ((avatarBitmap != null) && (blurredBitmap != null)) {
            // Unboxing backgroundColor and backgroundAlpha throws if applyTheme never set them.
            container.setBackgroundColor(backgroundColor);
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), blurredBitmap);
            drawable.setAlpha(backgroundAlpha);
            backgroundView.setImageDrawable(drawable);
        }

    }

    /**
     * Called when the user clicks on the login area
     *
     * @param view The view
     */
    private void onActionClick(View view) {

        // activate the attendee
        activateAttendee();
    }

    /**
     * Set the button visible/invisible
     *
     * @param visible T to show, F to hide
     */
    private void setButtonVisible(boolean visible) {
        // The button is shown or hidden directly, so this must run on the main thread;
        // setButtonVisibleAsync posts it.
        if (actionButton != null) {
            if (visible) {
                actionButton.setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set the container visible/invisible
     *
     * @param visible T to show, F to hide
     */
    private void setContainerVisible(boolean visible) {
        // Touches views directly; callers go through setContainerVisibleAsync.
        if (actionContainer != null) {
            if (visible) {
                actionContainer.setVisibility(View.VISIBLE);
            } else {
                actionContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Activate the attendee login feature
     */
    private void activateAttendee() {
        // reset the state of the UI
        resetState();

        // the attendee
        AttendeeApi attendeeApi = AttendeeApi.getInstance();

        // The callbacks below may arrive off the main thread, so every view change is posted.
        attendeeApi.login(activity, new AttendeeApi.OnAttendeeActivatedListener() {
            /**
             * Show the attendee active state
             */
            private void showAttendeeActive() {
                // show the button and hide the container
                setButtonVisibleAsync(true);
                // This shows the button and hides the container, and is used for every outcome
                // other than a successful login.
                setContainerVisibleAsync(false);
            }

            /**
             * Reload the user profile
             */
            private void reloadProfile() {
                // populate the profile
                populateProfile();

                // make sure the button is hidden
                if (!showSignInButton(Controller.getAppContext())) {
                    setButtonVisibleAsync(false);
                }
            }

            @Override
            public void onUnknown() {
                // An unknown result is handled the same as a denial.
                showAttendeeActive();
            }

            @Override
            public void onDenied() {
                showAttendeeActive();
            }

            /**
             * Called with the outcome of the activation
             *
             * @param activated T when the attendee has been activated, F otherwise
             */
            @Override
            public void onActivated(boolean activated) {
                // the attendee api
                AttendeeApi attendeeApi = AttendeeApi.getInstance();

                // The activated flag is ignored; the current login state decides what to show.
                if (attendeeApi.isLoggedIn()) {
                    setContainerVisibleAsync(false);

                    // reload the profile
                    Util.runOnMainThread(() -> {
                        reloadProfile();
                    });

                } else {
                    showAttendeeActive();
                }
            }
        });

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // READ CONFIGS

    /**
     * Read the elements to show from the app config
     */
    public void readConfig() {
        // Only the flags are read here. The blur values and the avatar visibility take effect in
        // applyTheme.
        this.showImage = CONFIG.isUserProfilePhotoEnabled();
        this.blurBackground = CONFIG.isUserProfileBlurredBgEnabled();
    }

    /**
     * Refresh the current status
     */
    public void refresh() {
        // the application context
        final Context context = Controller.getAppContext();

        final AttendeeApi attendeeApi = AttendeeApi.getInstance();
        // When logged in, the container is shown first. populateProfile then decides its
        // visibility again through refreshVisibility.
        if (attendeeApi.isLoggedIn()) {
            // populate the user profile
            setContainerVisibleAsync(true);
            populateProfile();
        } else {
            // set the title for logged out profiles
            nameView.setText(SEMANTICS.myProfileLoginTitle());
            ViewUtil.setTextOrHide(statusView, SEMANTICS.myProfileLoginSubtitle());

            // the user is not logged in
            actionButton.setVisibility(View.VISIBLE);
            // The logged-out button starts activateAttendee through onActionClick, while the
            // sign-in button calls prepareLogin.
            actionButton.setText(context.getString(R.string.O5));
            actionButton.setOnClickListener((view) -> {
                onActionClick(view);
            });

            // placeholder if we have a avatar image
            if (showImage) {
                // set a placeholder image
                avatarView.setImageDrawable(placeholderDrawable);
            }
        }
    }

    /**
     * Show or hide the login button
     *
     * @param visible T to show, F to hide
     */
    public void setButtonVisibleAsync(boolean visible) {
        // Safe to call from any thread, because the view change is posted.
        Util.runOnMainThread(() -> {
            setButtonVisible(visible);
        });
    }

    /**
     * Reset the view state
     */
    public void resetState() {
        // Puts the view back to the starting login state: no button, container shown.
        setButtonVisibleAsync(false);
        setContainerVisibleAsync(true);
    }

    /**
     * Set the container visibility
     *
     * @param visible T to show, F to hide
     */
    public void setContainerVisibleAsync(boolean visible) {
        Util.runOnMainThread(() -> {
            setContainerVisible(visible);
        });
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // THEME

    /**
     * Apply the current theme
     */
    public void applyTheme() {
        final Context context = Controller.getAppContext();

        // The avatar is only ever hidden here, never shown again.
        if (!showImage) {
            avatarView.setVisibility(View.GONE);
        }

        // Set the values from the theme to their corresponding views
        avatarView.setBorderColor(Theme.getColor(Controller.getAppContext(), R.color.J0));
        nameView.setTextColor(Theme.getColor(Controller.getAppContext(), R.color.L0));
        statusView.setTextColor(Theme.getColor(Controller.getAppContext(), R.color.K0));

        // the placeholder drawable
        Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(context);
        builder.setResource(R.drawable.o1);
        // Built in the constructor through applyTheme, so the placeholder is set before any
        // refresh.
        placeholderDrawable = builder.build();

        // When blur is off, these values stay null.
        if (blurBackground) {
            // the radius
            Theme.GetDimension getDim = Theme.GetDimension.create(context);
            getDim.setResource(R.integer.o);
            blurRadius = getDim.resolveInteger();

            // the background color
            Theme.GetColor getColor = Theme.GetColor.create(context);
            getColor.setResource(R.color.y);
            backgroundColor = getColor.resolve();

            // the background alpha
            Theme.GetDimension getColorAlpha = Theme.GetDimension.create(context);
            getColorAlpha.setResource(R.integer.n);
            backgroundAlpha = getColorAlpha.resolveInteger();
        }
    }

}
