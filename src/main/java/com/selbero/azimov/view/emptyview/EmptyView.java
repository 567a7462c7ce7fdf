package com.selbero.azimov.view.emptyview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

/**
 * Holds one child per integer state and shows only the child registered for the current state.
 * State 0 holds the view passed to addView, state 1 the loading view, and the builder's attendee
 * action uses state 2.
 */
public class EmptyView extends FrameLayout {

    private static final String TAG = EmptyView.class.getName();

    // Current view state
    private int state;

    // list of views associated with supported state
    public SparseArray<View> views = new SparseArray<>();

    /**
     * Create a new {@link EmptyView} with the given {@code context}.
     *
     * @param context the context to use for creation this view
     */
    public EmptyView(final Context context) {
        super(context);
        init();
    }

    /**
     * Create the default view for state 1
     */
    private void init() {
        final int layoutRes = R.layout.empty_view_loading;

        View view = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);

        // always start invisibile
        view.setVisibility(View.GONE);

        // The loading view is registered as state 1, which onButtonClick switches to.
        addViewForState(1, view);
    }

    /**
     * Updates the visibility for the views based on the current state
     */
    private void updateVisibility() {
        // get the current view based on the configured state
        final View currentView = views.get(state);

        // Every child other than the current state's view is hidden. If no view is registered for
        // the state, all children end up hidden.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child.equals(currentView)) {
                currentView.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Associates the given custom view with the particular state.
     *
     * @param state              the state the view should be associated with
     * @param viewForCustomState the view for the explicit {@code state}
     */
    public void addViewForState(final int state, View viewForCustomState) {
        // if a view for this usercase already exists, remove it to substitute it
        View existing = views.get(state);
        // Removing the old child keeps one child per state in the layout. The new child keeps its
        // own visibility until setState is called next.
        if (existing != null) {
            removeView(existing);
        }

        // add and register
        views.put(state, viewForCustomState);
        // super.addView bypasses the override below. Without it, the override would register the
        // child again as state 0 and recurse.
        super.addView(viewForCustomState);
    }

    /**
     * Overrides the method and applies the given {@code child} to the custom
     * view state.
     *
     * @param child the child view
     */
    @Override
    public void addView(final View child) {
        // A null child is logged and ignored. Any other child replaces the state 0 view.
        if (child == null) {
            Log.verbose(TAG, "Ignoring empty view set");
        } else {
            View existing = views.get(0);
            if (existing != null) {
                removeView(existing);
            }
            addViewForState(0, child);
        }
    }

    /**
     * Return the view associated with the given {@code state}.
     *
     * @param state the {@link #state}
     * @return the view
     */
    public View getViewForState(final int state) {
        return views.get(state);
    }

    /**
     * Get the currently set state {@link #state}.
     *
     * @return the state
     */
    public int getState() {
        return state;
    }

    /**
     * Set the empty view state {@link #state}.
     *
     * @param state the state to use for the view of advanced configuration of
     *              this empty view along with {@link #getViewForState(int)}
     *              and {@link #addViewForState(int, View)}
     */
    public void setState(int state) {
        this.state = state;

        // The state field changes at once. The visibility update goes through
        // Util.runOnMainThread, because view changes need the main thread.
        Util.runOnMainThread(this::updateVisibility);
    }


    /**
     * Create a new {@link EmptyView} with the given {@code context} and
     * {@code attrs}.
     *
     * @param context the context to use for creation this view
     * @param attrs   the attributes
     */
    public EmptyView(final Context context,
                     final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Builder can be used to easily create an empty view configuration.
     *
     */
    public static class Builder {

        // fragment activity
        private FragmentActivity activity;

        // empty view
        private EmptyView emptyView;

        // view state
        private int viewState = 0;

        // layout resource id
        private int layoutRes = R.layout.default_empty_view;

        // title for the message
        private String title = "";

        // message for the empty view
        private String message = "";

        // drawable for the icon
        private Drawable imageDrawable;

        // button onclick listener
        private View.OnClickListener buttonListener;

        // whether the button is shown
        private boolean showButton;

        // button text
        private String buttonText;

        // attendee listener
        private AttendeeApi.OnAttendeeActivatedListener attendeeListener;

        /**
         * Create a new {@link Builder} for the given empty view.
         *
         * @param emptyView the instance to use
         */
        private Builder(EmptyView emptyView) {
            // May be null, in which case build() creates the empty view.
            this.emptyView = emptyView;
        }

        /**
         * Create an empty view container from the builder.
         *
         * @param emptyView the empty view to which the created view should be added.
         * @return the view
         */
        private View createView(EmptyView emptyView) {
            // inflate the root view
            View root = LayoutInflater.from(emptyView.getContext())
                    .inflate(layoutRes, emptyView, false);

            // get the default container
            View defaultContainer = root.findViewById(R.id.defaultContainer);
            defaultContainer.setVisibility(View.GONE);

            // set the title and message
            ViewUtil.setTextOrHide((TextView) defaultContainer.findViewById(R.id.title), title);
            ViewUtil.setTextOrHide((TextView) defaultContainer.findViewById(R.id.txt1), message);
            ImageView iconImageView = defaultContainer.findViewById(R.id.icon);
            // Without a drawable the icon is hidden.
            if (imageDrawable != null) {
                iconImageView.setImageDrawable(imageDrawable);
            } else {
                iconImageView.setVisibility(View.GONE);
            }

            Button button = defaultContainer.findViewById(R.id.button);
            // showButton is true only when setButton last received a non-null listener; the text
            // may still be empty.
            if (showButton) {
                button.setVisibility(View.VISIBLE);
                if (buttonListener != null) {
                    button.setOnClickListener(buttonListener);
                }
                button.setText(buttonText);
            } else {
                button.setVisibility(View.GONE);
            }

            return root;
        }

        private void onButtonClick(View view) {
            if (emptyView != null) {
                // Switches to the state 1 loading view and shows the empty view before login
                // starts. Login runs even when emptyView is null.
                emptyView.setState(1);
                emptyView.setVisibility(View.VISIBLE);
            }
            AttendeeApi.getInstance().login(activity, attendeeListener);
        }

        /**
         * Shorthand for the builder
         *
         * @param emptyView the empty view to configure, may be null
         * @return the new builder
         */
        public static Builder of(EmptyView emptyView) {
            return new Builder(emptyView);
        }

        /**
         * Builds the empty view originally applied as constructor parameter of this
         * builder.
         *
         * @return the empty view applied
         */
        public EmptyView build() {
            // A null empty view is replaced with one built on the application context. Each build
            // registers a fresh view for viewState, replacing any earlier one.
            if (emptyView == null) {
                emptyView = new EmptyView(Controller.getAppContext());
            }
            // register the created view for the configured state
            emptyView.addViewForState(viewState, createView(emptyView));
            return emptyView;
        }

        /**
         * Show a button that starts the attendee activation
         *
         * @return this builder
         */
        public Builder withAttendeeActivity(FragmentActivity activity) {
            // Uses the default button text and no activation listener.
            String mButtonText = Controller.getAppContext().getString(R.string.attendee_button_text);
            withAttendeeAction(activity, mButtonText, null);
            return this;
        }

        public Builder withAttendeeAction(FragmentActivity mActivity, String mButtonText, AttendeeApi.OnAttendeeActivatedListener mOnAttendeeActivatedListener) {
            // The attendee button belongs to state 2, so it only shows once the empty view is set
            // to state 2.
            this.setState(2);
            showButton = true;
            this.activity = mActivity;
            this.buttonText = mButtonText;
            this.attendeeListener = mOnAttendeeActivatedListener;
            // The lambda is non-null, so setButton keeps showButton true.
            this.setButton(view -> onButtonClick(view), mButtonText);
            return this;
        }

        /**
         * Set the drawable resource id.
         *
         * @param resId the icon resource
         * @return this builder
         */
        public Builder setIconResource(final int resId) {
            // Zero or negative ids are ignored and keep any icon set earlier.
            if (resId > 0) {
                Theme.DrawableBuilder drawableBuilder
                        = Theme.DrawableBuilder.create(Controller.getAppContext());
                drawableBuilder.setResource(resId);
                imageDrawable = drawableBuilder.build();
            }
            return this;
        }

        /**
         * Set the drawable to be used as icon for the empty view.
         *
         * @param drawable the dawable
         * @return this builder
         */
        public Builder setIcon(final Drawable drawable) {
            // A null drawable hides the icon.
            this.imageDrawable = drawable;
            return this;
        }

        /**
         * Set the view state {@link #viewState} to be used to configure the
         * empty view.
         *
         * @param viewState the state
         * @return this builder
         */
        public Builder setState(final int viewState) {
            this.viewState = viewState;
            return this;
        }

        /**
         * Set a message resource. This resource will be the displayed
         * inside the message view of the empty view.
         *
         * @param resId the resource for the message
         * @return this builder
         */
        public Builder setMessageResource(final int resId) {
            // Zero or negative ids are ignored and keep the previous message.
            if (resId > 0) {
                this.message = Controller.getAppContext().getString(resId);
            }
            return this;
        }

        /**
         * Set the message to be used for the empty view
         *
         * @param message the message
         * @return this builder
         */
        public Builder setMessage(final String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the title resource
         *
         * @param resId the resource for the title
         * @return this builder
         */
        public Builder setTitleResource(final int resId) {
            // Zero or negative ids are ignored and keep the previous title.
            if (resId > 0) {
                this.title = Controller.getAppContext().getString(resId);
            }
            return this;
        }

        /**
         * Overrides the title {@link #title}.
         *
         * @param title the title to be used for the empty view
         * @return this builder
         */
        public Builder setTitle(final String title) {
            this.title = title;
            return this;
        }

        /**
         * Overrides the button area with the resource id.
         *
         * @param resId    the text value resource
         * @param listener the listener to be fired when button is clicked
         * @return this builder
         */
        public Builder setButtonResource(final View.OnClickListener listener,
                                         final int resId) {
            // A non-positive id gives empty button text, but the button still shows when the
            // listener is non-null.
            setButton(listener,
                    resId > 0 ? Controller.getAppContext().getString(resId) : "");
            return this;
        }

        /**
         * Overrides the button area {@link #buttonText}
         * with the given {@code text}.
         *
         * @param listener the listener to be fired when button is clicked
         * @param text     the text to be used
         * @return this builder
         */
        public Builder setButton(final View.OnClickListener listener,
                                 final String text) {
            // A null listener hides the button even when text is given.
            this.buttonListener = listener;
            this.buttonText = text;

            // show the button only if available
            this.showButton = listener != null;

            return this;
        }

    }

}
