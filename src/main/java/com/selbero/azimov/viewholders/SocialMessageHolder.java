/*
 * Shows one social feed message in a RecyclerView row. The constructor looks up the child views
 * once and reads the themed line limit, and bind fills those views from a SocialMessage and wires
 * the click handlers. Each bind replaces both listeners, so a recycled row opens the message and
 * author it currently shows. The like count is shown through LikeView, which is paired with its
 * text view in the constructor; bind never writes likeCountView itself. Tapping the row plays a
 * small bounce scale and then navigates to the message. Tapping the author area opens the author's
 * attendee record.
 */
package com.selbero.azimov.viewholders;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.PSNUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.LikeView;

public class SocialMessageHolder extends RecyclerView.ViewHolder {

    // max number of lines of the message
    private int maxLines;

    public TextView messageView;
    public TextView authorView;
    public TextView timeView;
    public TextView likeCountView;
    public ImageView avatarView;
    public TextView replyCountView;

    private final ImageView photoView;
    private final LikeView likeView;
    private final View authorArea;
    private final View rootView;

    public SocialMessageHolder(View view) {
        super(view);

        // the max number of lines
        Theme.GetDimension getDim = Theme.GetDimension.create(view.getContext());
        getDim.setResource(R.integer.E);
        Integer value = getDim.resolveInteger();
        // resolveInteger returns a boxed Integer that may be null when the theme gives no value.
        // The check falls back to 4 lines and avoids a NullPointerException from unboxing.
        this.maxLines = value == null ? 4 : value;

        this.messageView = view.findViewById(R.id.c7);
        this.authorView = view.findViewById(R.id.g7);
        this.timeView = view.findViewById(R.id.m7);
        this.likeCountView = view.findViewById(R.id.b7);
        this.avatarView = view.findViewById(R.id.c3);
        this.replyCountView = view.findViewById(R.id.W6);
        this.photoView = view.findViewById(R.id.l5);
        this.likeView = view.findViewById(R.id.U3);
        // Linking the count view here lets LikeView keep the displayed like count in step with the
        // message it is given in bind.
        likeView.setTextView(likeCountView);
        authorArea = view.findViewById(R.id.m5);
        this.rootView = view;
    }

    /**
     * Bind a message
     *
     * @param message The message to bind
     */
    public void bind(SocialMessage message) {

        // set the relevant data
        this.likeView.setMessage(message);

        // The anonymous listener captures the message passed to this bind call, so a tap resolves
        // the author serial of that message.
        this.authorArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the author's profile
                ReplaceInfoUtil.navigateObject(new Attendee(message.getAttendeeSerial()));
            }
        });

        this.messageView.setMaxLines(maxLines);
        this.messageView.setEllipsize(TextUtils.TruncateAt.END);
        // LinkMovementMethod makes the hashtag link spans built by linkHashtags respond to taps;
        // without it they would only render as styled text.
        this.messageView.setMovementMethod(LinkMovementMethod.getInstance());
        this.messageView.setText(PSNUtil.linkHashtags(message));
        this.authorView.setText(message.getAuthorName());

        // set the number of replies
        int replies = message.getCommentCount();
        // With zero or fewer replies the count is hidden. INVISIBLE keeps the view's space, so
        // rows with and without replies line up the same.
        if (replies > 0) {
            this.replyCountView.setText(String.valueOf(replies));
            this.replyCountView.setVisibility(View.VISIBLE);
        } else {
            // keep the view there, but invisible
            this.replyCountView.setVisibility(View.INVISIBLE);
        }

        // configure the time
        CharSequence timeString = DateUtils.getRelativeTimeSpanString(message.getTimestamp().getTime(),
                System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);

        // set the time
        this.timeView.setText(timeString);

        // load the avatar image
        PSNUtil.loadAvatar(message, avatarView);

        // load the photo
        ImageUtil.PopulateImageView imgView = ImageUtil.PopulateImageView.ofUrl(photoView, message.getImagePath());
        imgView.setPlaceholderType(ViewUtil.PLACEHOLDER_TYPE.ATTENDEE);
        imgView.start();

        this.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // animate the tap
                final ScaleAnimation scale = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                // The row grows from 1.0 to 1.05 scale around its own centre (pivots 0.5, 0.5
                // relative to self). Since fillAfter is not set, it returns to normal size when
                // the animation ends.
                scale.setInterpolator(new BounceInterpolator());
                rootView.startAnimation(scale);

                // open the message
                Nav nav = new Nav("/psn_message");
                // The message uuid travels as the nav serial, so the /psn_message route knows
                // which message to open.
                nav.setSerial(message.getUuid());
                ReplaceInfoUtil.openNav(nav);
            }
        });
    }
}
