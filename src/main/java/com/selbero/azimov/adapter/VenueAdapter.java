package com.selbero.azimov.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.model.VenueCategory;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.FavoriteView;

/**
 * Venue adapter
 */
public class VenueAdapter extends RowAdapter {
    
    /**
     * Constructor, default click listener, which posts a new navigation request
     *
     * @param fragment of the fragment that will host the adapter
     */
    public VenueAdapter(Fragment fragment) {
        // The clicked view's tag must hold the venue id as a Long, or the cast fails.
        this(
                fragment, 
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Get ID from tag
                        Long id = (Long) view.getTag();

                        // Obtain the venue
                        Venue v = new Venue(id);

                        // Post navigation request
                        v.postNavigation();

                    }
                });
    }

    /**
     * Constructor, default click listener, which posts a new navigation request
     *
     * @param activity of the activity that will host the adapter
     */
    public VenueAdapter(FragmentActivity activity) {
        super(activity, null, new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {

                // Get ID from tag
                Long id = (Long) view.getTag();

                // Obtain the venue
                Venue v = new Venue(id);

                // Post navigation request
                v.postNavigation();

            }
        });
        // Used when binding the favourite view for each row.
        this.activity = activity;
    }

    /**
     * Constructor
     *
     * @param fragment that hosts the adapter
     */
    public VenueAdapter(Fragment fragment, View.OnClickListener cl) {
        super(fragment.getActivity(), null, cl);
        activity = fragment.getActivity();
    }

    @Override
    protected int getLayoutId(Cursor c) {
        return R.layout.H1;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        super.bindView(view, context, cursor);

        // Section headers depend on the current query, so setQuery must be called before rows are
        // bound.
        super.showSectionHeader(context, view, cursor, this.query);

        // Get controls
        ImageView thumbnail = view.findViewById(R.id.B6);

        TextView name = view.findViewById(R.id.N6);
        TextView line0View = view.findViewById(R.id.i6);
        TextView line1View = view.findViewById(R.id.j6);

        FavoriteView fav = view.findViewById(R.id.k1);

        // Obtain the id
        long venueId = cursor.getLong(0);
        this.setRowData(view, venueId);

        // Obtain the venue for the id
        Venue v = new Venue(venueId);
        v.name();

        // Update the favorite
        fav.bind(v, "", this.activity, CONFIG.isEnableFavoriteSeparatorFor("venue"));

        // Check access via visibility/restrictions
        Restrictions.EventRestrictionStatus status = Restrictions.EventRestrictionStatus.NORMAL;

        // The restriction columns are optional in the schema. Status is looked up only when both
        // exist; otherwise every row stays NORMAL.
        if(SqliteDB.fieldExists(Database.getSqliteDb(), "venue", "access_restriction") &&
           SqliteDB.fieldExists(Database.getSqliteDb(), "venue", "access_effect")) {
            String accessGroup 	= v.getDataValue("access_restriction");
            String effect 		= v.getDataValue("access_effect");

            status = Restrictions.getInstance().getEventStatus(
                    this.context,
                    accessGroup,
                    effect);
        }

        View favView = view.findViewById(R.id.e0);

        // The favourite view's height is changed in place: 0 collapses it for hidden rows, and
        // WRAP_CONTENT restores it.
        ViewGroup.LayoutParams favLp = favView.getLayoutParams();

        // Handle restrictions
        switch(status) {
            // Each case resets the listener, visibility and height, because a row bound earlier
            // may have been hidden or disabled.
            case NORMAL:
            	this.findRowContainer(view).setOnClickListener(clickListener);
                view.setVisibility(View.VISIBLE);
                favLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;

            case HIDDEN:
                // No click listener is set here, and binding stops right after the switch.
                view.setVisibility(View.GONE);
                favLp.height = 0;
                break;

            case DISABLED:
            	// Disabled rows stay visible, but a tap shows a dialog instead of navigating.
            	this.findRowContainer(view).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        (new AlertDialog.Builder(context))
                                .setTitle(R.string.Ka)
                                .setMessage(R.string.Ja)
                                .setPositiveButton(R.string.d2, null)
                                .create()
                                .show();
                    }
                });
                view.setVisibility(View.VISIBLE);
                favLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
        }

        // Don't bother rendering the rest if it is hidden
        if(status == Restrictions.EventRestrictionStatus.HIDDEN) return;

        // If showing thumbnails
        if(CONFIG.isShowVenueRowThumbnail()) {

            // Set visible
            this.setVisible(thumbnail, true);

            // Get URL (from venue first)
            String description = v.getDescription();

            // If there was none, try the venue category
            if(description == null) {
                // Obtain VenueCategory
                int categoryId = v.getCategoryId();

                // Create a new Venue Category object
                VenueCategory c = new VenueCategory(categoryId);

                // The description is used as the thumbnail URL. The category's description is the
                // fallback when the venue has none.
                description = c.getDescription();
            }

            // Load the image with a placeholder
            ImageUtil.PopulateImageView ins =  ImageUtil
                    .PopulateImageView
                    .ofUrl(
                            thumbnail,
                            description
                    );

            // The venue placeholder is shown in the thumbnail while the image loads.
            ins.setPlaceholder(ViewUtil.getPlaceholderDrawable(
                    context,
                    ViewUtil.PLACEHOLDER_TYPE.VENUE
            ));

            ins.start();
        } else {
            this.setVisible(thumbnail, false);
        }

        // Set name
        this.setRowText(name, v.name());

        // Set line 0, if any
        String line0 = v.getLine0();

        // If it exists
        if(line0.length() > 0) {
            this.setVisible(line0View, true);
            this.setRowText(line0View, line0);
        } else {
            this.setVisible(line0View, false);
        }

        // Set line 1, if any
        String line1 = v.getLine1();

        // If it exists
        if(!TextUtils.isEmpty(line1)) {
            this.setVisible(line1View, true);
            this.setRowText(line1View, line1);
        } else {
            this.setVisible(line1View, false);
        }


    }

    /**
     * Passed to showSectionHeader on every bind.
     */
    private String query;

    public void setQuery(String query) {
        this.query = query;
    }
}
