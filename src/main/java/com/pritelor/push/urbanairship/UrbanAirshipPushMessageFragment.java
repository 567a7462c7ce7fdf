/*
 * Shows one Message Center inbox message in a web view, using the nav's serial as the message id.
 * onCreateView builds a frame that holds the web view and a hidden error view; onActivityCreated
 * runs after it and looks the message up in the local inbox. On a miss it fetches messages and
 * retries in the callback. Showing a message sends a tap analytics event, saves the read state the
 * message had, loads it and marks it read. Any failure swaps in the error view and, if the message
 * was unread before, sets it back to unread.
 */
package com.pritelor.push.urbanairship;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.core.activity.theme.ActivityThemer;
import com.pritelor.core.model.Product;
import com.pritelor.push.PushAppComponent;
import com.pritelor.push.analytics.RichPushTappedTrackEvent;
import com.pritelor.push.config.PushConfig;
import com.urbanairship.UAirship;
import com.urbanairship.messagecenter.Message;
import com.urbanairship.messagecenter.MessageCenter;
import com.urbanairship.messagecenter.User;
import com.urbanairship.messagecenter.webkit.MessageWebView;
import com.urbanairship.webkit.AirshipWebViewClient;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovFragmentImpl;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * Displays the Urban Airship Message Center message whose id is the nav's serial in a MessageWebView.
 */
public class UrbanAirshipPushMessageFragment
    extends AzimovFragmentImpl {

    private ActivityThemer activityThemer;
    protected MessageWebView messageWebView;
    protected EmptyView emptyView;
    private PushConfig pushConfig;
    /**
     * Last message looked up; stays null when the lookup failed, which showLoadError checks for.
     */
    private Message message;
    /**
     * Read state from before this fragment marked the message read; used to undo markRead on
     * error.
     */
    private Boolean messageRead;
    /**
     * Nav serial kept so the async fetch callback and the error logs can refer to it.
     */
    private String messageId;

    public UrbanAirshipPushMessageFragment() {
        // Config is read once here and later supplies the error view's title and subtitle.
        this.pushConfig = Product.getInstance().getAppComponent(PushAppComponent.class).getConfig();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When neither check passes, the error view is shown and the nav lookup below is skipped.
        if(!(UAirship.isTakingOff() || UAirship.isFlying())) {
            Log.verbose("UrbanAirshipPushMessageFragment", "Urban Airship is not taking off and not flying. Can't access inbox.");
            showLoadError();
            return;
        }

        Nav nav = getNav();

        if(nav != null) {
            this.messageId = nav.getSerial();

            // A local hit avoids the network fetch entirely.
            if (showMessage(messageId)) {
                return;
            }

            // The callback runs later and looks the message up again by the stored messageId.
            MessageCenter.shared().getInbox().fetchMessages(this::onMessageFetched);
        } else {
            Log.verbose("UrbanAirshipPushMessageFragment", "Nav is null.");
            showLoadError();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clear the menu items supplied on the base class
        if (menu != null) {
            // Nothing is added afterwards, so this screen shows no options menu items.
            menu.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messageWebView = new MessageWebView(container.getContext());
        // A client is also set here so the web view behaves the same before any message loads;
        // showMessage replaces it.
        messageWebView.setWebViewClient(createWebViewClient());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        messageWebView.setLayoutParams(params);

        activityThemer = new ActivityThemer((AppCompatActivity) this.getActivity());

        this.emptyView = new EmptyView(this.getContext());

        // Title and message are set only once here; showLoadError only changes the state and
        // visibility.
        EmptyView.Builder.of(this.emptyView)
            .setTitle(this.pushConfig.getDetailErrorTitle())
            .setMessage(this.pushConfig.getDetailErrorSubtitle())
            .setState(-1)
            .build();

        // Hidden until showLoadError runs.
        this.emptyView.setVisibility(View.GONE);

        FrameLayout frameLayout = new FrameLayout(container.getContext());
        frameLayout.addView(messageWebView);
        // Added second, so the error view is drawn above the web view when both are visible.
        frameLayout.addView(emptyView);

        return frameLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the web view with the fragment stops its background work while the fragment is
        // off screen.
        messageWebView.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        messageWebView.onResume();
    }
    
    private void onMessageFetched(boolean success) {
        // Short-circuits: a failed fetch skips the second lookup, and both a failed fetch and a
        // still-missing id end in the error view.
        if(!(success && showMessage(this.messageId))) {
            Log.verbose("UrbanAirshipPushMessageFragment", "Message with id " + this.messageId + " could not be found.");
            showLoadError();
        }
    }
    
    private boolean showMessage(String messageId) {
        this.message = MessageCenter.shared().getInbox().getMessage(messageId);

        if(message != null) {
            // The event captures the read state before markRead below, so it reports whether the
            // message was already read when tapped.
            Product.getInstance().getAppComponent(AnalyticsComponent.class).getAnalyticsTrackUseCase().trackEvent(new RichPushTappedTrackEvent(message.getMessageId(), message.isRead(), message.getSentDate()), RichPushTapTracker.instance);
            // messageRead is captured before markRead() is called below. It is set whenever message is,
            // so showLoadError never unboxes a null here.
            messageRead = message.isRead();

            // Null only if onCreateView has not run yet.
            if (this.activityThemer != null) {
                this.activityThemer.setTitle(message.getTitle());
            }

            // Each call installs a fresh client before loading the message.
            messageWebView.setWebViewClient(createWebViewClient());
            messageWebView.loadMessage(message);
            // Marked read only after the load starts; if the load then fails, showLoadError uses
            // messageRead to undo this.
            message.markRead();

            return true;
        }

        return false;
    }
    
    private void showLoadError() {
        messageWebView.setVisibility(View.GONE);
        emptyView.setState(-1);
        emptyView.setVisibility(View.VISIBLE);

        // Only messages that were unread before display are set back. For example, an unread
        // message whose body fails to load returns to unread, while a message that was already
        // read stays read.
        if (this.message != null && !messageRead) {
            this.message.markUnread();
        }
    }
    
    protected WebViewClient createWebViewClient() {
        return new AirshipWebViewClient() {
            
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only errors from hosts starting with this prefix show the error view; failed
                // loads from other hosts are ignored and super is not called.
                if (request.getUrl().getHost() != null && request.getUrl().getHost().startsWith("device-api.urbanairship.com")) {
                    Log.verbose("UrbanAirshipPushMessageFragment", "Error when loading message id " + messageId + " in WebView");
                    showLoadError();
                }
            }

            // Answers HTTP auth requests from the message body host with the user's id and password
            // values without calling super; requests from other hosts are cancelled.
            @SuppressLint("MissingSuperCall")
            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Credentials are sent only to the host of the message body URL; any other host,
                // or no message yet, gets the request cancelled.
                if (message == null || host == null || !host.equals(Uri.parse(message.getMessageBodyUrl()).getHost())) {
                    handler.cancel();
                    return;
                }
                User user = MessageCenter.shared().getInbox().getUser();
                handler.proceed(user.getId(), user.getPassword());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();

                // A URL whose scheme matches this app string resource is opened as a Nav, and
                // returning true stops the web view from loading it.
                if(requireContext().getString(R.string.G0).equals(scheme)) {
                    // If we're dealing with an Azimov nav link, open it as a Nav.
                    ReplaceInfoUtil.openNav(new Nav(uri));
                    return true;
                }

                // Otherwise, let the AirshipWebViewClient take responsibility of the URL.
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }
}
