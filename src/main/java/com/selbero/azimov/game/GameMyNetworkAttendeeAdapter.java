package com.selbero.azimov.game;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtil;

/**
 * The grid view to list all attendees for the my network tab
 */
public class GameMyNetworkAttendeeAdapter extends CursorAdapter {

    /**
     * Starts without a cursor; rows appear only once one is supplied. Flag 0 turns off automatic
     * requery and content observing.
     */
    public GameMyNetworkAttendeeAdapter(Fragment context) {
        super(context.getActivity(), null, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The last row is always treated as padding. The cursor given here must end with a spacer
        // row, or its last real attendee is hidden.
        if (cursor.getPosition() == this.getCount() - 1) {
            // hide / make invisible. this row is used as padding so that the list can scroll past them
            view.setVisibility(View.INVISIBLE);

            // disable the click listener to prohibit usage
            view.setOnClickListener(null);
            // setOnClickListener(null) leaves the view clickable, so clickability is cleared
            // separately. The other branch sets a listener, which makes a recycled spacer
            // clickable again.
            view.setClickable(false);
        } else {

            // make the view visible
            view.setVisibility(View.VISIBLE);

            // holder / temp vars
            final long attendeeId = cursor.getLong(0);
            // Columns are read by position: 0 id, 1 first name, 2 last name, 3 picture URL, 4
            // subtitle. The loader's query and the spacer row must keep this order.
            final String firstName = cursor.getString(1);
            final String lastName = cursor.getString(2);
            final String url = cursor.getString(3);
            final String subtitle = cursor.getString(4);

            // gets the attendee image
            ImageView pictureView = view.findViewById(R.id.s2);

            // loads the placeholder and attendee image
            ImageUtil.PopulateImageView populate = ImageUtil.PopulateImageView.ofUrl(pictureView, url);
            populate.setPlaceholderType(ViewUtil.PLACEHOLDER_TYPE.ATTENDEE);
            populate.start();

            // gets the name text view
            TextView nameText = view.findViewById(R.id.r2);
            nameText.setText(firstName + " " + lastName);

            // sets the click listener
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReplaceInfoUtil.navigateObject(new Attendee(attendeeId));
                }
            });

        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.c1, parent, false);
    }
}
