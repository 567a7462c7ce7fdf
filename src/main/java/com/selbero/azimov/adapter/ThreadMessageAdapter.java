package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.builders.RelativeDateFormatter;
import com.selbero.azimov.fragments.SessionLiveStream_F;
import com.selbero.azimov.message.SessionLiveMessage;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.userData.SessionLiveStreamMessages;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lists thread messages from a cursor. When a pinned message is set, it occupies an extra first
 * row together with a reply-count footer, and every cursor row shifts down by one.
 */
public class ThreadMessageAdapter extends CursorAdapter {

    /**
     * Reply callback
     */
    private final SessionLiveStream_F.ReplyCallback replyCallback;

    /**
     * Store a reference to the context for
     * lookups etc
     */
    private final Context appContext;

    /**
     * The thread id we are processing
     */
    private final String threadId;

    /**
     * Holder for the pinned message
     */
    private SessionLiveMessage pinnedMessage;

    /**
     * Constructor
     */
    public ThreadMessageAdapter(Context activity, Fragment fragment, String threadId,
            SessionLiveStream_F.ReplyCallback replyCallback) {
        // Starts without a cursor, with auto-requery enabled.
        super(activity, null, true);
        this.threadId = threadId;
        // Each adapter keeps its own callback.
        this.replyCallback = replyCallback;
        this.pinnedMessage = null;
        // The pinned row is inflated with this application context, not the context passed to
        // getView.
        this.appContext = fragment.getActivity().getApplicationContext();
    }


    /**
     * Method that can be used to render a given message
     *
     * @param message       - model object that will be parsed
     * @param view          - view that will be rendered
     * @param context       - context to use for.. everything
     * @param threadId      - pass in the thread id
     * @param showMainReply - true hides the reply button
     * @return view
     */
    public static View bindMessageView(SessionLiveMessage message, View view, Context context, String threadId,
            boolean showMainReply, final SessionLiveStream_F.ReplyCallback replyCallback, final int position) {

        // make sure the context is not null
        if (context == null) {
            // With no context the view is returned unbound.
            return view;
        }

        // create the attendee
        final Attendee attendee = new Attendee(message.getAttendeeSerial());

        // set the attendee serial
        view.setTag(attendee.getSerial());

        // set the text view
        TextView nameText = view.findViewById(R.id.z7);

        // set the color
        nameText.setTextColor(Theme.getColor(context, R.color.h1));

        // set the proper text
        nameText.setText(
                resolveName(message, attendee)
        );

        // set the secondary text color
        ((TextView) view.findViewById(R.id.B7)).setTextColor(
                Theme.getColor(context, R.color.h1)
        );

        // set the time
        TextView timeText = view.findViewById(R.id.F7);

        // only a message with a timestamp gets a formatted date
        if (message.hasTimestamp()) {

            // parse the message date
            Date messageDate = DateUtil.parseUtcDateTime(message.getTimestamp());

            // If the timestamp does not parse, the time text is left unchanged.
            if (messageDate != null) {
                // get the locale string
                String localeString = CONFIG.getSessionLiveMessageLocale();

                // create the locale
                Locale formatLocale = (localeString == null) ? Locale.getDefault() : new Locale(localeString);

                // create the date format
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        CONFIG.getSessionLiveMessageDateFormat(),
                        formatLocale
                );

                // create the formatter
                RelativeDateFormatter.Builder builder = new RelativeDateFormatter.Builder();

                // set the format and limit
                builder.setDateFormat(simpleDateFormat);
                builder.setLimit(RelativeDateFormatter.DateInterval.DAYS);

                // The formatter is anchored at the message time and formats against the current
                // time, limited to days.
                builder.setReferenceTime(messageDate.getTime());

                // set the time string
                timeText.setText(
                        builder.build().format(System.currentTimeMillis())
                );
            }
        } else {
            timeText.setText(R.string.e9);
        }

        // bind avatar
        bindAvatar(message, view, context, attendee);

        // find the text view
        TextView content = view.findViewById(R.id.x7);

        // set the color
        content.setTextColor(Theme.getColor(context, R.color.j1));

        // set the message
        content.setText(
                message.getMessage()
        );

        // bind replies
        bindReplies(message, view, context, threadId, showMainReply, replyCallback, position);

        // return the view
        return view;
    }

    /**
     * Bind the replies
     */
    private static void bindReplies(SessionLiveMessage message, View view, Context context, String threadId,
            boolean showMainReply, final SessionLiveStream_F.ReplyCallback replyCallback, final int position) {

        // show/hide the main reply button
        if (showMainReply) {
            // When any message is pinned, regular rows also get true here, so no row shows a reply
            // button. Otherwise the button and reply count are shown. The count runs a query per
            // bind, and the cursor is closed right after counting.
            view.findViewById(R.id.F3).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.F3).setVisibility(View.VISIBLE);

            // add click handler for main reply
            view.findViewById(R.id.F3).setOnClickListener(
                    (v) -> replyCallback.onReply(position)
            );

            // get the replies count
            TextView replyText = view.findViewById(R.id.A7);

            // load the replies of this message
            Cursor threads = SessionLiveStreamMessages.createThreadLoader(
                    context,
                    threadId,
                    message.getUuid()
            ).loadInBackground();

            // set the reply count
            replyText.setText(String.valueOf(threads.getCount()));

            // close the cursor
            threads.close();
        }
    }

    /**
     * Handle the name lookup methods
     */
    private static String resolveName(SessionLiveMessage message, Attendee attendee) {
        // check if this is an anonymous message
        if (message.isAnonymous()) {
            // The anonymous check comes first, so an anonymous message from a moderator still
            // shows the anonymous name.
            return SEMANTICS.streamAnonymousName();
        } else if (message.getStatus() == SessionLiveStreamMessages.StreamStatus.MODERATOR) {
            return SEMANTICS.streamModeratorName();
        } else {
            return attendee.name();
        }
    }

    /**
     * Attempt to bind avatar
     */
    private static void bindAvatar(SessionLiveMessage message, View view, Context context, Attendee attendee) {
        // get the avatar
        final ImageView avatarView = view.findViewById(R.id.Q2);

        // anonymous messages get the placeholder
        if (message.isAnonymous()) {
            // Same order as resolveName. The listener is cleared so a recycled view does not open
            // the previous attendee.
            avatarView.setImageDrawable(
                    ViewUtil.getPlaceholderDrawable(context, ViewUtil.PLACEHOLDER_TYPE.ATTENDEE)
            );

            avatarView.setOnClickListener(null);
            avatarView.setClickable(false);
        } else if (message.getStatus() == SessionLiveStreamMessages.StreamStatus.MODERATOR) {
            // if this is a moderator
            avatarView.setImageResource(R.drawable.W0);

            avatarView.setOnClickListener(null);
            avatarView.setClickable(false);
        } else {
            // begin the populate view
            ImageUtil.PopulateImageView populateImageView;

            populateImageView = ImageUtil.PopulateImageView.ofUrl(
                    avatarView,
                    attendee.getDescription()
            );

            // set the placeholder type
            populateImageView.setPlaceholderType(ViewUtil.PLACEHOLDER_TYPE.ATTENDEE);

            // start retrieving...
            populateImageView.start();

            // open the attendee on click
            avatarView.setOnClickListener(
                    (view1 -> Attendee.refreshReplaceInfo(attendee.getSerial()))
            );
        }
    }

    /**
     * cursor.getPosition() is the cursor row, which is one less than the adapter position while a
     * message is pinned.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // get the model
        SessionLiveMessage message = new SessionLiveMessage(cursor);

        // bind
        bindMessageView(
                message,
                view,
                context,
                threadId,
                pinnedMessage != null,
                replyCallback,
                cursor.getPosition()
        );
    }

    /**
     * Set pinned message
     */
    public void setPinnedMessage(SessionLiveMessage pinnedMessage) {
        // Observers are not notified here, so the caller has to refresh the list.
        this.pinnedMessage = pinnedMessage;
    }

    @Override
    public int getCount() {
        if (pinnedMessage != null) {
            // One extra row for the pinned message.
            return super.getCount() + 1;
        } else {
            return super.getCount();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // check if we overloaded the convert view
        if (convertView != null && convertView.getTag() != null && convertView.getTag().equals(true)) {
            // Only the pinned wrapper carries Boolean true as its tag, since regular rows are
            // tagged with an attendee serial. Discarding it keeps the wrapper from being reused as
            // a regular row.
            convertView = null;
        }

        // render the view
        if (pinnedMessage != null) {
            // if this is the first item we create a custom view
            // based on the available pin message
            if (position == 0) {

                // create
                View pinnedView = LayoutInflater.from(appContext).inflate(R.layout.r2, parent, false);

                // A null callback and position -1 are harmless here because passing true means the
                // reply listener is never attached.
                pinnedView = bindMessageView(
                        pinnedMessage,
                        pinnedView,
                        appContext,
                        threadId,
                        true,
                        null,
                        -1
                );

                // create the footer view
                View footerView = LayoutInflater.from(appContext).inflate(R.layout.J2, parent, false);

                // get the reply count
                int replyCount = getCursor().getCount();

                // create text view
                TextView replyText = footerView.findViewById(R.id.A7);

                // set the number of replies
                replyText.setText(
                        appContext.getResources().getQuantityString(
                                R.plurals.p, replyCount, replyCount
                        )
                );


                // create the wrapper
                LinearLayout linearLayout = new LinearLayout(appContext);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                // add both
                linearLayout.addView(pinnedView);
                linearLayout.addView(footerView);

                // mark so it is not recycled
                linearLayout.setTag(true);

                // return the view
                return linearLayout;
            } else {
                // Shift back by one because row 0 is the pinned message.
                return super.getView(position - 1, convertView, parent);
            }
        } else {
            return super.getView(position, convertView, parent);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(R.layout.r2, viewGroup, false);
    }
}
