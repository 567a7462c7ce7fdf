/*
 * Shows one social message and its comments in a single RecyclerView: position 0 is the message
 * itself and each later position n is comment n-1. Both holder types read the shared socialMessage
 * field when they bind and when their click listeners fire, so a replaced message only appears
 * once rows are bound again. Likes appear as a flow of name views capped at two lines with a count
 * suffix. Tapping the likes opens the only liker directly, or posts a LikePickerDialogFragment on
 * the bus; choosing a name in that dialog opens that attendee.
 */
package com.selbero.azimov.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.EllipseHolder;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Comment;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.DialogPostWrapper;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.PSNUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.EllipseFlowLayout;
import com.selbero.azimov.view.LikeView;

import java.util.ArrayList;
import java.util.List;

public class SocialMessageAdapter extends RecyclerView.Adapter<SocialMessageAdapter.BindByPositionViewHolder> {

    /**
     * View type used only for position 0; every other position maps to TYPE_COMMENT.
     */
    private final static int TYPE_MAIN = 0;
    private final static int TYPE_COMMENT = 1;

    /**
     * Never null once constructed, because getItemCount dereferences it on every layout pass.
     */
    private SocialMessage socialMessage;

    private Activity activity;

    /**
     * Shared by every main holder and reads the likes at click time, not at bind time. The list is
     * copied into an ArrayList because putParcelableArrayList needs one. With zero likes a tap
     * does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // init the list of likes
            ArrayList<SocialMessage.Like> likes = new ArrayList<>(socialMessage.getLikes());

            // Example: one like opens that attendee directly, while two or more likes go through
            // the picker dialog.
            if (likes.size() == 1) {
                // get the attendee
                long attendeeSerial = likes.get(0).attendeeId;

                // open the attendee
                ReplaceInfoUtil.navigateObject(new Attendee(attendeeSerial));
            } else if (likes.size() > 1) {
                // The likes travel in the fragment arguments, so the dialog reads them from its
                // bundle in onCreateDialog rather than from this adapter.
                LikePickerDialogFragment likePickerDialogFragment = new LikePickerDialogFragment();

                Bundle args = new Bundle();
                args.putParcelableArrayList(LikePickerDialogFragment.ARG_LIKES, likes);
                likePickerDialogFragment.setArguments(args);

                // The dialog is not shown here; it is wrapped with the tag "like_picker" and
                // posted on the bus, so displaying it depends on whichever subscriber handles
                // DialogPostWrapper.
                BusProvider.post(new DialogPostWrapper(likePickerDialogFragment, "like_picker"));
            }
        }
    };

    public SocialMessageAdapter(SocialMessage message, Activity activity) {
        this.socialMessage = message;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(BindByPositionViewHolder holder, int position) {
        // Each holder interprets the adapter position itself; the main holder ignores it and the
        // comment holder subtracts one.
        holder.bindPosition(position);
    }

    @Override
    public BindByPositionViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Any type other than TYPE_MAIN gets the comment layout and holder.
        if (type == TYPE_MAIN) {
            View v = inflater.inflate(R.layout.I2, parent, false);
            return new MainViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.y2, parent, false);
            return new CommentViewHolder(v);
        }
    }

    @Override
    public int getItemCount() {
        // Example: a message with 3 comments yields 4 rows, positions 0 to 3, with comments at 1
        // to 3.
        return socialMessage.getComments().size() + 1; // add 1 for the main message
    }


    /**
     * Only swaps the field and does not notify, so visible rows keep their old content until they
     * are bound again.
     */
    public void setSocialMessage(SocialMessage socialMessage) {
        this.socialMessage = socialMessage;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? TYPE_MAIN : TYPE_COMMENT;
    }


    /**
     * View holder that binds itself by adapter position
     */
    protected abstract class BindByPositionViewHolder extends RecyclerView.ViewHolder {

        public BindByPositionViewHolder(View v) {
            super(v);
        }

        /**
         * Receives the adapter position, which for comment rows is offset by one from the comment
         * index.
         */
        public abstract void bindPosition(int position);

    }

    /**
     * main view holder
     */
    private class MainViewHolder extends BindByPositionViewHolder {

        private final TextView contentText;

        private final TextView nameText;

        private final EllipseFlowLayout likesLayout;

        private final ImageView avatarView;

        private final ImageView imageView;

        private final TextView timeText;

        private final LikeView likeView;

        private final View profileArea;

        public MainViewHolder(View v) {
            super(v);
            contentText = v.findViewById(R.id.c7);
            nameText = v.findViewById(R.id.g7);
            likesLayout = v.findViewById(R.id.I0);
            avatarView = v.findViewById(R.id.l5);
            imageView = v.findViewById(R.id.f3);
            timeText = v.findViewById(R.id.m7);
            likeView = v.findViewById(R.id.S3);
            profileArea = v.findViewById(R.id.m5);
        }

        private void setupLikes() {
            // Limits the names to two lines; the ellipse view built below takes the place of the
            // names that do not fit.
            likesLayout.setMaxLines(2);
            likesLayout.setEllipseView(new EllipseHolder() {

                // initiate the text view
                TextView textView = new AzimovTextView(activity);

                @Override
                public View getView() {
                    // The theme colour is reapplied each time the layout asks for the view, not
                    // only once when it is created.
                    textView.setTextColor(Theme.getColor(activity, R.color.T0));
                    return textView;
                }

                @Override
                public void setEllipseSize(int size) {
                    // Example: a size of 5 shows "5+".
                    textView.setText(size + "+");
                }
            });

            // if likes are clicked
            likesLayout.setOnClickListener(clickListener);

            // set the message
            likeView.setMessage(socialMessage);

            // Rebuilds the name list from socialMessage after a tap on the like view, so the list
            // reflects the likes the message holds afterwards.
            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    populateLikes();
                }
            });
        }

        /**
         * Every call first removes all child views, so a recycled holder does not pile up names
         * from an earlier bind. Then it adds one view per liker, or a single help text when there
         * are no likes.
         */
        private void populateLikes() {
            // always clean all views
            likesLayout.removeAllViews();

            List<SocialMessage.Like> likes = socialMessage.getLikes();
            if (likes.size() > 0) {
                for (int i = 0; i < likes.size(); i++) {
                    String name = likes.get(i).name;

                    // Example: likes Ann, Bob and Cy produce "Ann,", "Bob," and "Cy"; the last
                    // name has no comma.
                    if (i < likes.size() - 1) {
                        name += ",";
                    }

                    // create a view
                    TextView textView = new AzimovTextView(Controller.getAppContext());

                    // set the text color
                    textView.setTextColor(Theme.getColor(activity, R.color.T0));

                    textView.setText(name);

                    likesLayout.addView(textView);
                }
            } else {
                // add 0 help text
                TextView textView = new AzimovTextView(Controller.getAppContext());

                // set the text color
                textView.setTextColor(Theme.getColor(activity, R.color.T0));

                // Shown only when the like list is empty, so the layout is never left blank.
                textView.setText(R.string.I7);

                likesLayout.addView(textView);
            }
        }

        private void bindContent() {
            // set to the text view
            SpannableString content = PSNUtil.linkHashtags(socialMessage);
            // The movement method is what makes the clickable hashtag spans from linkHashtags
            // respond to taps.
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            contentText.setText(content);
        }


        @Override
        public void bindPosition(int position) {
            bindContent();

            // set the click listeners on the profile area
            profileArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Listeners are recreated on every bind and read socialMessage when tapped, so
                    // they always use the current message.
                    ReplaceInfoUtil.navigateObject(new Attendee(socialMessage.getAttendeeSerial()));
                }
            });

            // set the name of the poster
            nameText.setText(socialMessage.getAuthorName());

            // open the image of the message
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Prefers the big picture and falls back to the regular one. With neither
                    // picture, or an empty URL, the tap does nothing.
                    Nav nav = new Nav("/view_image");

                    String url = "";

                    if (socialMessage.getPictureBig() != null) {
                        url = socialMessage.getPictureBig().getUrl();
                    } else if (socialMessage.getPicture() != null) {
                        url = socialMessage.getPicture().getUrl();
                    }

                    if (!TextUtils.isEmpty(url)) {
                        nav.setTargetUrl(url);

                        // navigate
                        ReplaceInfoUtil.openNav(nav);
                    }
                }
            });

            // populate
            PSNUtil.loadPicture(socialMessage, imageView);

            // setup the attendee avatar
            ImageUtil.PopulateImageView populateImageView = ImageUtil.PopulateImageView.ofUrl(
                    avatarView,
                    socialMessage.getAttendeeImageUrl()
            );

            populateImageView.setPlaceholderType(ViewUtil.PLACEHOLDER_TYPE.ATTENDEE);
            populateImageView.start();

            // With second resolution, messages posted less than a minute ago show seconds rather
            // than rounding to minutes.
            CharSequence relativeTimeString = DateUtils.getRelativeTimeSpanString(socialMessage.getTimestamp().getTime(),
                    System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);

            timeText.setText(relativeTimeString);

            // set the likes data
            setupLikes();

            // set the likes
            populateLikes();
        }
    }

    /**
     * Note the mapping: the field named messageText shows the commenter's name, and the field
     * named authorName shows the comment body.
     */
    private class CommentViewHolder extends BindByPositionViewHolder {

        private final TextView messageText;

        private final TextView authorName;

        private final ImageView avatarView;

        private final TextView timeText;

        private final View profileArea;

        public CommentViewHolder(View v) {
            super(v);
            messageText = v.findViewById(R.id.g7);
            authorName = v.findViewById(R.id.c7);
            avatarView = v.findViewById(R.id.l5);
            timeText = v.findViewById(R.id.m7);
            profileArea = v.findViewById(R.id.m5);
        }

        @Override
        public void bindPosition(int position) {

            // Position 0 is the main message, so position 1 reads comment 0, position 2 reads
            // comment 1, and so on.
            final Comment comment = socialMessage.getComment(position - 1);

            if (comment == null) {
                // Clears the listener and the clickable flag of a recycled row, so a null comment
                // cannot open the previous row's attendee.
                profileArea.setOnClickListener(null);
                profileArea.setClickable(false);
            } else {
                // set the click listeners on the profile area
                profileArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReplaceInfoUtil.navigateObject(new Attendee(comment.getAttendeeSerial()));
                    }
                });
            }


            // A null comment leaves the time, name and body empty, so a recycled row shows no
            // stale text.
            CharSequence relativeTimeString = (comment == null)
                    ? ""
                    : DateUtils.getRelativeTimeSpanString(comment.getTimestamp().getTime(),
                            System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);

            timeText.setText(relativeTimeString);

            messageText.setText((comment == null) ? "" : comment.getAttendeeName());

            authorName.setText((comment != null) ? comment.getBody() : "");


            // setup the attendee avatar
            ImageUtil.PopulateImageView populateImageView = ImageUtil.PopulateImageView.ofUrl(
                    avatarView,
                    (comment != null && comment.getAttendee() != null) ? comment.getAttendee().getDescription() : null
            );

            // The avatar URL comes from the attendee description; when there is no comment or
            // attendee, a null URL is passed with this placeholder type.
            populateImageView.setPlaceholderType(ViewUtil.PLACEHOLDER_TYPE.ATTENDEE);
            populateImageView.start();
        }
    }

    /**
     * Like picker dialog fragment
     */
    public static class LikePickerDialogFragment extends DialogFragment {

        /**
         * Key shared by the adapter's click listener, which writes the likes, and onCreateDialog,
         * which reads them.
         */
        protected final static String ARG_LIKES = "arg_likes";


        /**
         * Builds a titled list of liker names. The array index matches the list index, so the
         * chosen item maps back to the same like. If the list is null, the dialog has a title but
         * no items.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // get all the likes
            final List<SocialMessage.Like> likes = getArguments().getParcelableArrayList(ARG_LIKES);
            String[] likeStrings = new String[(likes == null) ? 0 : likes.size()];

            if (likes != null) {
                // collect the names of the likers
                for (int i = 0; i < likes.size(); i++) {
                    likeStrings[i] = likes.get(i).name;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // set the title
            builder.setTitle(R.string.T2);

            // list the likers
            builder.setItems(likeStrings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Guards the null case, which leaves the item array empty.
                    if (likes != null) {
                        // get the like object
                        long attendeeSerial = likes.get(which).attendeeId;

                        // start the profile
                        ReplaceInfoUtil.navigateObject(new Attendee(attendeeSerial));
                    }
                }
            });

            // return the created dialog
            return builder.create();
        }
    }
}
