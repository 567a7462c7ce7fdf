package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.SocialLikesStore;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.SocialMessageApi;
import com.selbero.azimov.services.ThreadManager;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Like view
 */
public class LikeView extends AppCompatImageView {

    /** Linked message */
    private SocialMessage message;

    /** Like status */
    private final AtomicBoolean liked = new AtomicBoolean(false);

    /** Custom click listener */
    private OnClickListener clickListener;

    /** TextView that may contain the likes counter */
    private TextView countView;

    /** Pending like request subscription */
    private Disposable pendingRequest;

    /**
     * The default constructor for the class
     * 
     * @param context
     * 		the value of context
     * @param attrs
     * 		the value of attrs
     */
  	public LikeView(Context context, AttributeSet attrs) {
  		super(context, attrs);
  		
  		setupClickListener();
  	}

    /**
     * Setup click listener on this view
     */
    private void setupClickListener() {
        // Set on the current view the click listener
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until setMessage supplies a message.
                if (message != null) {
                    toggleLike();

                    // Call custom click listener once state is changed
                    if (clickListener != null) {
                        // The custom listener runs after the toggle, so it sees the new like
                        // state.
                        clickListener.onClick(v);
                    }
                }
            }
        });
    }

    /**
     * Toggle like state.
     */
    private void toggleLike() {
        // Update latest local state
        liked.set(!liked.get());

        // Reflect change on the underlying message
        message.setLiked(liked.get());

        // Display changes
        refresh();

        // And store the like
        SocialLikesStore.getInstance().setLiked(message.getUuid(), liked.get());

        // Cancelling the pending sync debounces taps: three taps within one second produce a
        // single scheduleLikeSync call one second after the last tap.
        if (pendingRequest != null) {
            pendingRequest.dispose();
        }

        // Schedule sending the like request
        pendingRequest = ThreadManager.getInstance()
                .getScheduler()
                .schedule(() -> SocialMessageApi.getInstance().scheduleLikeSync(), 1L, TimeUnit.SECONDS);
    }

    /**
     * Update icon representing like state.
     */
    private void updateIcon() {
        int likeIcon = liked.get() ? R.drawable.ic_liked : R.drawable.ic_like;
        setImageDrawable(Theme.DrawableBuilder.forResource(likeIcon).build());
    }

    /**
     * Update likes counter.
     */
    private void updateCount() {
        if (countView == null) {
            return;
        }

        // A count of 0 hides the counter with INVISIBLE, so it keeps its space in the layout.
        if (message.getLikesCount() > 0) {
            countView.setText(String.valueOf(message.getLikesCount()));
            countView.setVisibility(VISIBLE);
        } else {
            countView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Refresh the view displaying the likes count
     */
    public void refresh() {
        updateIcon();
        updateCount();
    }

    /** {@inheritDoc} */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // register this object on the event bus
        BusProvider.register(this);
    }

    /** {@inheritDoc} */
    @Override
    protected void onDetachedFromWindow() {
        // Unregistered before super, pairing the registration in onAttachedToWindow.
        BusProvider.unregister(this);

        super.onDetachedFromWindow();
    }

    /** {@inheritDoc} */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Only stores the listener. The internal listener installed in the constructor stays in
        // place and calls this one after toggling.
        clickListener = onClickListener;
    }

    /**
     * Set the message and refresh the view
     *
     * @param m
     * 		the message to set
     */
    public void setMessage(SocialMessage m) {
        // m must be non-null. A like stored locally forces the liked state to true; the store
        // never makes it false here.
        message = m;
        // A message that can no longer be liked counts as liked
        liked.set(!m.canLike());

        // Look for locally liked messages
        if (SocialLikesStore.getInstance().isLiked(message.getUuid())) {
            // Set the like
            liked.set(true);
        }

        // Refresh the view
        refresh();
    }

    /**
     * Set the textView to show the counter.
     *
     * @param countView View to display likes counter
     */
    public void setTextView(TextView countView) {
        this.countView = countView;
    }
}
