package com.selbero.azimov.game;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.Profile;
import com.pritelor.core.user.UserManager;
import com.pritelor.core.user.UserManagerExtKt;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtil;

/**
 * The GameHeader_F
 */
public class GameHeader_F extends Fragment {

    // the global stats
    private GameUserGlobalStats stats;

    /**
     * Get the main app color
     *
     * @return
     */
    private int getPrimaryColor() {
        final Theme.GetColor getColor = Theme.GetColor.create(getActivity());
        getColor.setResource(R.color.X);
        return getColor.resolveOrThrow();
    }

    /**
     * Get the secondary color
     *
     * @return
     */
    private int getSecondaryColor() {
        final Theme.GetColor getColor = Theme.GetColor.create(getActivity());
        getColor.setResource(R.color.Y);
        return getColor.resolveOrThrow();
    }

    /**
     * Binds the header
     *
     * @param view
     */
    private void bindHeader(View view) {

        // load
        loadAvatar(view);

        // background
        applyBackground(view);

        // based on the login status show one of two panels
        if (isAttendeeLoggedIn()) {
            // showAttendeeStats reads stats, which I1 has set from fetchGlobalStats before the
            // view is bound.
            showAttendeeStats(view);
        } else {
            showGuestLabel(view);
        }

    }

    /**
     * Applies a solid color background to the header
     */
    private void applyBackground(@NonNull View view) {

        // get the background
        View background = view.findViewById(R.id.X1);

        // safety if null
        if (background == null) {
            // If the layout has no separate background view, the colour goes on the root view.
            background = view;
        }

        // a drawable based on the color
        final Theme.DrawableBuilder backgroundDrawableBuilder = Theme.DrawableBuilder.create(getActivity());
        backgroundDrawableBuilder.setResource(R.color.W);

        // get the drawable
        final Drawable backgroundDrawable = backgroundDrawableBuilder.build();

        // apply
        Reflect.setBackground(background, backgroundDrawable);
    }

    /**
     * Handle the avatar image
     *
     * @param view
     */
    private void loadAvatar(View view) {

        // the view
        RoundedImageView avatar = view.findViewById(R.id.Z1);

        // get the profile
        final Profile profile = UserManagerExtKt.getCurrentProfile(Product.getInstance()
                .getAppComponent(UserManager.class));

        // URL is from the profile
        String url = null;

        if (profile != null) {

            // try the first image URL and then the fallback
            url = profile.getPictureUrl();
            // The avatar URL is preferred, and the image URL is used when it is null or empty.
            // With no profile the URL stays null, and only the placeholder shows.
            if (TextUtils.isEmpty(url)) {
                url = profile.getPictureBigUrl();
            }
        }

        // setup the background and update the image view
        ImageUtil.PopulateImageView populateImageView = ImageUtil.PopulateImageView.ofUrl(avatar, url);

        // drawable placeholder
        populateImageView.setPlaceholderRes(R.drawable.o1);

        // run
        populateImageView.start();

        // border
        avatar.setBorderColor(getPrimaryColor());
    }

    /**
     * Show the user statistics
     *
     * @param view
     */
    private void showAttendeeStats(@NonNull View view) {

        // show one view based on login status
        view.findViewById(R.id.a2).setVisibility(View.VISIBLE);
        view.findViewById(R.id.Y1).setVisibility(View.GONE);

        // the color
        final int color = getSecondaryColor();

        // heading
        final TextView heading = view.findViewById(R.id.b2);
        heading.setText(SEMANTICS.actionsGameHeaderScoreHeading());
        heading.setTextColor(color);

        // score
        final TextView score = view.findViewById(R.id.c2);
        score.setTextColor(color);

        // get the score
        // reset it to blank if we have 0 values etc
        final Integer scoreStat = stats.getScore();
        // Null and 0 both show "-".
        score.setText((scoreStat == null || scoreStat == 0) ? "-" : scoreStat.toString());

        // if its turned off then hide
        if (!CONFIG.isActionsHeaderShowScore()) {
            heading.setVisibility(View.GONE);
            score.setVisibility(View.GONE);
        }

        // ranking
        final TextView rankingTitle = view.findViewById(R.id.e2);
        rankingTitle.setTextColor(color);

        final TextView rankingValue = view.findViewById(R.id.f2);
        rankingValue.setTextColor(color);

        // get the ranking
        final Integer rankPosition = stats.getRank();
        // For example, rank 4 of 120 players shows "4/120", and a missing rank shows "-/120".
        final String rank = (rankPosition != null && rankPosition != 0) ? rankPosition.toString() : "-";
        final Integer playerCount = stats.getPlayers();
        final String players = (playerCount != null && playerCount != 0) ? playerCount.toString() : "-";
        rankingValue.setText(rank + "/" + players);

        // the medal
        final ImageView medal = view.findViewById(R.id.d2);
        if (medal != null) {

            Drawable medalDrawable = null;

            // Ranks 1, 2 and 3 have their own medals, and ranks up to 10 share one. Any other rank
            // leaves the drawable null.
            if (rankPosition != null && rankPosition == 1) {
                // rank 1
                Theme.DrawableBuilder medalBuilder = Theme.DrawableBuilder.create(getActivity());
                medalBuilder.setResource(R.drawable.J);
                medalDrawable = medalBuilder.build();

            } else if (rankPosition != null && rankPosition == 2) {
                // rank 2
                Theme.DrawableBuilder medalBuilder = Theme.DrawableBuilder.create(getActivity());
                medalBuilder.setResource(R.drawable.K);
                medalDrawable = medalBuilder.build();

            } else if (rankPosition != null && rankPosition == 3) {
                // rank 3
                Theme.DrawableBuilder medalBuilder = Theme.DrawableBuilder.create(getActivity());
                medalBuilder.setResource(R.drawable.L);
                medalDrawable = medalBuilder.build();

            } else if (rankPosition != null && rankPosition > 0 && rankPosition <= 10) {
                // any other rank up to 10
                Theme.DrawableBuilder medalBuilder = Theme.DrawableBuilder.create(getActivity());
                medalBuilder.setResource(R.drawable.M);
                medalDrawable = medalBuilder.build();
            }

            // Setting null clears a medal left from an earlier bind of the same view.
            medal.setImageDrawable(medalDrawable);
        }

        // if its turned off then hide
        if (!CONFIG.isActionsHeaderShowRank()) {
            rankingTitle.setVisibility(View.GONE);
            rankingValue.setVisibility(View.GONE);
            if (medal != null) {
                medal.setVisibility(View.GONE);
            }
        }

    }

    /**
     * If we are not logged in then show a basic message
     *
     * @param view
     */
    private void showGuestLabel(@NonNull View view) {

        // get the message label
        final TextView messageLabel = view.findViewById(R.id.Y1);
        messageLabel.setVisibility(View.VISIBLE);

        // show one view based on login status
        view.findViewById(R.id.a2).setVisibility(View.GONE);

        // update the color and gravity
        messageLabel.setTextColor(getSecondaryColor());
        messageLabel.setGravity(Theme.getIntResource(R.integer.u));
    }

    /**
     * Checks for login
     *
     * @return
     */
    private boolean isAttendeeLoggedIn() {
        return AttendeeApi.getInstance().isLoggedIn();
    }

    /**
     * Lifecycle hook
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // register on the bus
        BusProvider.register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get stats
        this.stats = GameApi.getInstance().fetchGlobalStats();
    }

    /**
     * Lifecycle hook
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.Y0, container, false);
    }

    /**
     * Lifecycle hook
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregister from the bus
        BusProvider.unregister(this);
    }

    /**
     * Lifecycle hook
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bind
        bindHeader(view);
    }

    /**
     * Bus hook
     * @param event
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin event) {

        final View view = getView();

        // get stats
        this.stats = GameApi.getInstance().fetchGlobalStats();

        // bind
        if (view != null) {
            bindHeader(view);
        }
    }

    /**
     * Subscribe for changes to the game to update the stats
     *
     * @param event
     */
    @Subscribe
    public void onGameUserGlobalStatsChanged(OnGameUserGlobalStatsChanged event) {
        // Stats are stored even without a view, so the next bind uses them. Only the stats panel
        // is rebound here, not the avatar or background.
        this.stats = event.getStats();
        final View view = getView();
        if (view != null) {
            showAttendeeStats(view);
        }
    }

}
