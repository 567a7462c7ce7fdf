/*
 * Draws a match as a picture tile with a title, subtitle, label, color strip and favorite toggle
 * and, for events, time and venue. initViews runs once from the MatchView constructor to find the
 * child views, set the padding and phrase styling, and read the tile ratio from the theme;
 * populate then refills those views on every bind. Theme flags, each with its own default, decide
 * which parts appear. onMeasure sets a fixed height from the width and the ratio, except for
 * weight-1 matches.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.library.feature.recommendations.R;
import com.pritelor.library.feature.recommendations.screen.view.model.MatchTile;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.FavoriteView;

/**
 * Big tile view
 */
public class MatchTileView extends MatchView {
    private ImageView imageView;
    private TextView timeView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView venueView;
    private TextView phraseView;
    private View colorView;
    private FavoriteView favoriteView;

    // Width to height ratio; set while the super constructor inflates the views
    private double aspectRatio;

    public MatchTileView(Context context) {
        super(context);
    }

    private void bindEventDetails(Event event) {
        // Time is shown unless the theme turns it off, and its text combines the start date, the
        // end date and the event's display text.
        if (Theme.getFlag("matches_tile_show_time", true)) {
            String displayTime = Event.formatDates(event.getStartDate(), event.getEndDate(), event.getTimeDisplayText());
            timeView.setText(displayTime);
            timeView.setVisibility(VISIBLE);
        } else {
            timeView.setVisibility(GONE);
        }

        if (Theme.getFlag("matches_tile_show_venue", false)) {
            // hide first so a recycled view does not keep a previous venue
            venueView.setVisibility(GONE);
            // A venue id of -1 means the event has no venue, and an empty venue name also leaves
            // the view hidden.
            if (event.getVenueId() != -1) {
                String venueName = new Venue(event.getVenueId()).name();

                if (Util.isNotEmpty(venueName)) {
                    venueView.setText(venueName);
                    venueView.setVisibility(VISIBLE);
                }
            }
        } else {
            venueView.setVisibility(GONE);
        }
    }

    private void loadImage() {
        // One color drawable serves both as the loading placeholder for the picture and, when
        // pictures are turned off, as the plain background.
        int backgroundColor = Theme.getColor(Controller.getAppContext(), R.color.match_tile_placeholder);
        ColorDrawable placeholder = new ColorDrawable(backgroundColor);
        if (Theme.getFlag("matches_tile_show_picture", true)) {
            // The image URL is read from the match's subtitle.
            ImageUtil.PopulateImageView imageRequest = ImageUtil.PopulateImageView.ofUrl(imageView, match.getSubtitle());
            imageRequest.setPlaceholder(placeholder);
            imageRequest.start();
        } else {
            Reflect.setBackground(imageView, placeholder);
        }
    }

    private void setupLayout() {
        int padding = Util.dpToPx(4);
        setPadding(padding, padding, padding, padding);
        // Phrase styling is applied once at inflation, and populate sets the phrase text only
        // while the same flag is on.
        if (Theme.getFlag("matches_tile_show_phrase", true)) {
            phraseView.setBackgroundResource(R.color.match_tile_phrase_background);
            phraseView.setTextColor(ContextCompat.getColor(getContext(), R.color.match_tile_phrase_text));
        } else {
            phraseView.setVisibility(GONE);
        }
        // Any value other than digits:digits gives 1.0, which makes a square tile.
        aspectRatio = parseRatio(Theme.getString("matches_tile_fixed_ratio"));
    }

    @Override
    protected void initViews() {
        // Inflating with this as the root attaches the tile layout to this view. setupLayout has
        // to run after the lookups because it uses phraseView.
        LayoutInflater.from(getContext()).inflate(R.layout.match_tile_view, this, true);

        imageView = findViewById(R.id.match_tile_image);
        timeView = findViewById(R.id.match_tile_time);
        titleView = findViewById(R.id.match_tile_title);
        subtitleView = findViewById(R.id.match_tile_subtitle);
        venueView = findViewById(R.id.match_tile_venue);
        phraseView = findViewById(R.id.match_tile_phrase);
        favoriteView = findViewById(R.id.match_tile_favorite);
        colorView = findViewById(R.id.match_tile_color);

        setupLayout();
    }

    @Override
    protected void populate(Activity a) {
        loadImage();

        titleView.setText(match.getTitle());

        if (Theme.getFlag("matches_tile_show_phrase", true)) {
            phraseView.setText(getMatch().getLabel());
        }

        colorView.setBackgroundColor(getMatch().getColor());

        // data is used without a null check, so every tile match needs a data object.
        DataObject data = match.getDataObject();
        subtitleView.setText(data.getSubtitle());

        if (Theme.getFlag("matches_tile_show_favorite", true)) {
            // With favorites shown, the activity passed to bind must be a FragmentActivity.
            favoriteView.bind(data, "", (FragmentActivity) a, false);
        }

        if (match.getWeight() != 1 && data instanceof Event) {
            bindEventDetails((Event) data);
        } else {
            // Event details are hidden for weight-1 matches and non-events
            timeView.setVisibility(GONE);
            venueView.setVisibility(GONE);
        }
    }

    /**
     * Convert width to height ratio
     *
     * Supported values: "W:H"
     * Example: "5:3" means the tile is 5 units wide and 3 units high.
     * Any other value gives 1.0.
     */
    public double parseRatio(String ratio) {
        double aspectRatio = 1.0d;
        // The pattern accepts only unsigned whole numbers on both sides, so "5:3" gives 5 / 3 ≈
        // 1.67, while "1.5:1", "5/3" or null fall back to 1.0.
        if (!TextUtils.isEmpty(ratio) && ratio.matches("\\d+:\\d+")) {
            String[] split = ratio.split(":");
            double numerator = Double.parseDouble(split[0]);
            double denominator = Double.parseDouble(split[1]);
            aspectRatio = (numerator / denominator);
        }
        return aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs are EXACTLY, so the tile gets a fixed size. For a weight other than 1, the
        // height is the width divided by the ratio: 500 px wide at 5:3 gives 500 / 1.67 = 300 px.
        // A weight-1 tile gets a height spec built from the same value as its width spec.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
                match.getWeight() == 1 ? MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec((int) (width / aspectRatio), MeasureSpec.EXACTLY));
    }

    @Override
    public MatchTile getMatch() {
        return (MatchTile) match;
    }
}
