package com.selbero.azimov.game;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;

/**
 * The adapter for the leaderboard
 */
public class GameLeaderboardAdapter extends BaseAdapter {

    // the leaders
    private ArrayList<GameLeader> leaders;

    /**
     * Default constructor
     *
     * @param leaders the leaders
     */
    public GameLeaderboardAdapter(ArrayList<GameLeader> leaders) {
        // The list is held as given, not copied. getCount needs it to be non-null.
        this.leaders = leaders;
    }

    /**
     * Gets the leaderboards
     */
    public ArrayList<GameLeader> getLeaders() {
        return this.leaders;
    }

    /**
     * Assigns the leader board
     *
     * @param leaders the leaders
     */
    public void setLeaders(ArrayList<GameLeader> leaders) {
        this.leaders = leaders;
    }

    @Override
    public int getCount() {
        return leaders.size();
    }

    @Override
    public Object getItem(int position) {
        return leaders.get(position);
    }

    /**
     * Ids come from the object's hash code. GameLeader defines no hashCode, so a refreshed list
     * gives new ids for the same attendees.
     */
    @Override
    public long getItemId(int position) {
        // returns the hash code as the id
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // get the context
        Context context = Controller.getAppContext();

        // inflate if need be
        if (convertView == null) {
            // inflate the layout
            convertView = LayoutInflater.from(context).inflate(R.layout.b1, parent, false);

        }

        // grab the leader reference
        GameLeader leader = (GameLeader) getItem(position);

        // is this the current attendee
        final boolean isCurrentAttendee = AttendeeApi.getInstance().getAttendeeId() == leader.getId();

        // compute the background color.
        int bg;
        // The top three colours win over the current-attendee highlight: a user ranked 2 gets the
        // second-place colour. Rank 0 falls to the later branches.
        if (leader.getRank() == 1) {
            // first place rank
            bg = R.color.Z;
        } else if (leader.getRank() == 2) {
            // second place rank
            bg = R.color.c0;
        } else if (leader.getRank() == 3) {
            // third place rank
            bg = R.color.d0;
        } else if (isCurrentAttendee) {
            // the attendee
            bg = R.color.a0;
        } else {
            // no highlight color
            bg = 0;
        }

        // set the background
        if (bg > 0) {
            // gets the resolved color
            Theme.GetColor bgColor = Theme.GetColor.create(context);
            // Resource ids are nonzero, so bg 0 means no highlight. Both branches set a
            // background, so a recycled row never keeps a previous row's colour.
            bgColor.setResource(bg);
            convertView.setBackgroundColor(bgColor.resolve());
        } else {
            // rank 4 and onwards
            convertView.setBackgroundResource(R.drawable.r1);
        }

        // Styles
        final int style;
        // Every rank below 4 is bold italic, including rank 0 from an entry missing its rank.
        if (leader.getRank() < 4) {
            style = Typeface.BOLD_ITALIC;
        } else {
            style = Typeface.NORMAL;
        }

        // color (rank 4 to end with the user)
        final int color;
        // The current attendee gets its own text colour only from rank 4 on; within the top three
        // it uses the shared colour.
        if (isCurrentAttendee && leader.getRank() > 3) {
            color = R.color.b0;
        } else {
            color = R.color.c1;
        }
        Theme.GetColor textColor = Theme.GetColor.create(context);
        textColor.setResource(color);
        final int hex = textColor.resolve();

        // gets the rank view
        TextView rank = convertView.findViewById(R.id.l2);
        rank.setText("#" + leader.getRank());
        rank.setTypeface(rank.getTypeface(), style);
        rank.setTextColor(hex);

        // gets the name
        TextView name = convertView.findViewById(R.id.i2);
        name.setText(leader.getName());
        name.setTypeface(name.getTypeface(), style);
        name.setTextColor(hex);

        // gets the points
        TextView points = convertView.findViewById(R.id.k2);
        // The count picks the plural form and also fills the format: in English 1 uses the "one"
        // form and 12 the "other" form.
        points.setText(context.getResources().getQuantityString(R.plurals.c, leader.getPoints(), leader.getPoints()));
        points.setTypeface(points.getTypeface(), style);
        points.setTextColor(hex);

        // gets the image
        ImageView image = convertView.findViewById(R.id.j2);
        // A new Attendee is built on every bind. Without a picture the URL is null, so only the
        // attendee placeholder shows.
        final Attendee attendee = new Attendee(leader.getId());

        // populate the image view
        ImageUtil.PopulateImageView populate = ImageUtil.PopulateImageView.ofUrl(image, attendee.hasPicture() ? attendee.getDescription() : null);
        populate.setPlaceholderType(ViewUtil.PLACEHOLDER_TYPE.ATTENDEE);
        populate.start();

        // return the view
        return convertView;
    }
}
