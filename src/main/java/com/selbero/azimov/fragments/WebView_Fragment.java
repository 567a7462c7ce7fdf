package com.selbero.azimov.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.webkit.WebViewAssetLoader;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.config.CONFIG;
import com.pritelor.config.INFO;
import com.pritelor.core.model.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.analytics.ContentPageScreenView;
import com.selbero.azimov.fragments.analytics.EmbeddedWebScreenView;
import com.selbero.azimov.fragments.analytics.ExternalWebScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.model.HtmlPage;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.UrlAuthReplacer;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.view.AzimovWebView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;

/**
 * A generic web view the can be used.
 */
public class WebView_Fragment extends AzimovDialog_F {
    /**
     * Scroll offset saved in onStop and reapplied in onPageFinished; 0 means nothing is restored.
     */
    private int scrollY = 0;
    protected AzimovWebView webView;
    private ProgressBar progressBar;
    /**
     * Keeps the forced-landscape request to one per screen; it is saved in onSaveInstanceState and read back in onViewCreated,
     * so a recreated fragment does not request it again.
     */
    private boolean landscapeRequested;
    protected String url;
    private VideoView videoView;
    /**
     * Bundle keys; onSaveInstanceState writes and onViewCreated reads them, so the two must stay identical.
     */
    private String landscapeKey = "LANDSCAPE_REQUESTED_KEY";
    private String urlKey = "URL_KEY";

    /**
     * Request codes 8 (camera) and 7 (storage) used with these helpers must match the cases in onRequestPermissionsResult.
     */
    private DangerousPermissionHelper cameraPermissionHelper = new DangerousPermissionHelper(Manifest.permission.CAMERA);
    private DangerousPermissionHelper storagePermissionHelper = new DangerousPermissionHelper(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    private Uri cameraImageUri;
    private ValueCallback<Uri> filePathCallback;
    /**
     * Pending callback from onShowFileChooser. It gets exactly one onReceiveValue, either a result
     * or null, and is then cleared, so a late result is never delivered twice.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
    /**
     * Handed back to the page when the camera result carries no data; it is kept with a "file:"
     * prefix so it parses as a file Uri.
     */
    private String cameraImagePath;

    final WebViewAssetLoader assetLoader;

    public WebView_Fragment() {
        // serves the stored content pages under https://appassets.androidplatform.net/content/
        assetLoader = new WebViewAssetLoader.Builder()
                .addPathHandler("/content/",
                        new WebViewAssetLoader.InternalStoragePathHandler(Controller.getAppContext(), HtmlPage.getCacheDirectory())
                )
                .build();
    }

    /**
     * The option order is relied on by onImageSourceSelected: index 0 opens the camera, 1 the
     * gallery, and any other index cancels.
     */
    private void showImageSourceDialog() {
        String[] options = new String[]{
                getString(R.string.S1),
                getString(R.string.d5),
                getString(R.string.T1)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.x7);
        builder.setItems(options, (dialog, which) -> onImageSourceSelected(dialog, which));
        // Cancelling must release the pending file callback with null, otherwise the page's file
        // input is left waiting.
        builder.setOnCancelListener(dialog -> {
            onFileChooserDismissed(dialog);
        });
        builder.show();
    }

    private void onImageSourceSelected(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                if (cameraPermissionHelper.hasPermission()) {
                    openCamera();
                } else {
                    // If permission is missing, onRequestPermissionsResult continues the flow under code 8 once the user
                    // answers.
                    cameraPermissionHelper.requestPermission(R.string.x3, this, 8);
                }
                break;
            case 1:
                if (storagePermissionHelper.hasPermission()) {
                    ImageUtil.pickImageFromGallery(this, 1);
                } else {
                    storagePermissionHelper.requestPermission(R.string.w3, this, 7);
                }
                break;
            default:
                // Cancelling goes through the cancel listener, which answers the pending callback
                // with null.
                dialog.cancel();
                break;
        }
    }

    /**
     * Called when the user dismisses the file chooser.
     *
     * @param dialog The dialog to dismiss
     */
    private void onFileChooserDismissed(DialogInterface dialog) {
        // A null value tells the page no file was chosen; clearing it keeps a later result from
        // reaching an already answered callback.
        if (filePathCallbacks != null) {
            filePathCallbacks.onReceiveValue(null);
            filePathCallbacks = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /**
     * Finish the parent activity, if there is one.
     */
    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Save the html page to disk.
     *
     * @param page     to save
     * @param file     where it should be saved
     * @param loadPath the path to load once the page is saved
     */
    private void saveHtmlPageToFile(final HtmlPage page, File file, String loadPath) {
        String content = page.getContent();
        // With no content, nothing is written and nothing is loaded.
        if (content == null) {
            return;
        }

        // Rewrites quoted values that start with three slashes to use the scheme from R.string.G0,
        // e.g. "///page" becomes "<G0>:///page". shouldOverrideUrlLoading catches that scheme.
        content = content.replaceAll("\"\\/\\/\\/", "\"" + getString(R.string.G0) + ":///");
        // Runs on a background thread. The page is loaded only after a successful write; on
        // IOException the failure is only logged and nothing loads.
        try (BufferedSink bufferedSink = Okio.buffer(Okio.sink(file))) {
            bufferedSink.writeUtf8(content);
            // need to load the web page on the UI thread as it will need to modify the views
            Util.runOnMainThread(() -> {
                loadWebPage(loadPath);
            });
        } catch (IOException ex) {
            Log.verbose("WebView_F", ex.getMessage());
        }
    }

    /**
     * Handle an error with the video playback.
     *
     * @param progressDialog to dismiss
     * @param mediaPlayer    in question
     * @param what           code
     * @param extra          code
     * @return if handled or nots
     */
    private boolean onVideoError(ProgressDialog progressDialog, MediaPlayer mediaPlayer, int what, int extra) {
        // Brings the web view back and leaves full screen. Returning false reports the error as
        // unhandled, so VideoView's own error handling still runs.
        webView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        progressDialog.dismiss();

        Util.exitFullScreen(getActivity());

        return false;
    }

    /**
     * Load the webpage with this url.
     *
     * @param loadPath where to load from
     */
    private void loadWebPage(String loadPath) {
        webView.loadUrl(loadPath);
    }

    /**
     * Open in browser menu option.
     *
     * @param menuItem that was clicked
     * @return if handled or not
     */
    private boolean openInBrowser(MenuItem menuItem) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Util.normalizeUrl(url))));
        return true;
    }

    private void openCamera() {
        ImageUtil.OpenCameraResult result = ImageUtil.openCameraIntent(requireContext(), getString(R.string.R1));
        // Both the intent and the temp file are needed; otherwise only the error message is shown.
        if (result.intent != null && result.file != null) {
            // cameraImageUri goes to processResultUri in onActivityResult; cameraImagePath is what the page
            // receives.
            cameraImageUri = Util.getFileUri(Controller.getAppContext(), result.file);
            cameraImagePath = "file:" + result.file.getAbsolutePath();
            // 13242 must match the request code checked in onActivityResult.
            startActivityForResult(result.intent, 13242);
        } else {
            AlertUtil.createToast().setMessage(result.message).show();
            onFileChooserDismissed(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles both the camera (13242) and the gallery (1). Picker data wins over the camera
        // path, and any result other than RESULT_OK sends null. If both callbacks are set, only
        // the array callback is answered.
        if (requestCode == 13242 || requestCode == 1) {
            if (data != null) {
                Util.revokeUriPermission(data, cameraImageUri);
            }
            if (filePathCallbacks != null) {
                Uri[] result = null;
                if (resultCode == Activity.RESULT_OK) {
                    // if we have data and the data has a data it came from the file picker
                    if (data != null && data.getData() != null) {
                        result = new Uri[]{Uri.parse(data.getDataString())};
                    } else if (cameraImagePath != null) {
                        // we didn't get data but we have a path it must have been from the camera
                        result = new Uri[]{Uri.parse(cameraImagePath)};
                    }
                }
                filePathCallbacks.onReceiveValue(result);
                filePathCallbacks = null;
            } else if (filePathCallback != null) {
                Uri result = null;
                if (resultCode == Activity.RESULT_OK) {
                    // if we have data and the data has a data it came from the file picker
                    if (data != null && data.getData() != null) {
                        result = Uri.parse(data.getDataString());
                    } else if (cameraImagePath != null) {
                        // we didn't get data but we have a path it must have been from the camera
                        result = Uri.parse(cameraImagePath);
                    }
                }
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        }
    }

    /**
     * Check if the url is a video content.
     *
     * @param url to check
     * @return if the content is video based on the url extension
     */
    protected boolean isVideoUrl(String url) {
        // Plain string checks: they are case-sensitive and anchored at the end, so "clip.mp4?x=1"
        // or "CLIP.MP4" do not count as video.
        return url.endsWith(".m3u8") || url.startsWith("rtsp://") || url.endsWith(".mp4");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // indicates that this fragment will populate the menu
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // The menu item appears only when config allows it and a url has been set.
        if (CONFIG.isOpenInBrowserMenuOption() && !TextUtils.isEmpty(url)) {
            // create the menu items
            Context context = requireActivity();
            Drawable icon = ContextCompat.getDrawable(context, R.drawable.b0);
            Theme.applyTint(getContext(), icon, R.color.g);
            menu.add("View in Browser").setIcon(icon).setOnMenuItemClickListener(this::openInBrowser).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.V0, container, false);
    }

    /**
     * Shows again the view that loadContent hides when the nav asks to hide the action bar.
     */
    @Override
    public void onPause() {
        // make the ab visible again
        Activity activity = getActivity();
        if (activity != null) {
            View abView = activity.findViewById(R.id.U7);
            if (abView != null) {
                abView.setVisibility(View.VISIBLE);
            }
        }

        // Paired with webView.onResume in onResume.
        webView.onPause();

        super.onPause();
    }

    /**
     * Helper method to load convert the nav into a url that can
     * be displayed in the web view.
     */
    protected void loadContent() {
        Nav nav = getNavigation();
        if (nav == null) {
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            // NB: this should never happen...
            return;
        }

        boolean isOpenExternally = nav.isOpenExternally();
        if (isOpenExternally) {
            // External navs are tracked, then handed to another app if one resolves the
            // authenticated url.
            Product.getInstance()
                    .getAppComponent(AnalyticsComponent.class)
                    .getAnalyticsTrackUseCase()
                    .trackEvent(new TopExternalTrackEvent(nav), trackEvent -> trackEvent);

            Context context = Controller.getAppContext();
            UrlAuthReplacer replacer = Product.getInstance().createUrlAuthReplacer();
            String targetUrl = replacer.getAuthenticatedUrl(context, nav.getTargetUrl());

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(targetUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PackageManager packageManager = context.getPackageManager();

            // we have to query the intents so make sure we can handle it
            List<ResolveInfo> list =
                    packageManager.queryIntentActivities(intent, 0);

            String fallbackUrl = nav.getFallbackUrl();
            // The fallback is used only when nothing handles the primary url and the fallback is
            // valid. The second query checks whichever url the intent now holds.
            if (list.size() == 0 && Util.isHttpUrl(fallbackUrl)) {
                targetUrl = replacer.getAuthenticatedUrl(context, fallbackUrl);
                intent.setData(Uri.parse(targetUrl));
            }

            // and again with the fallback url
            list = packageManager.queryIntentActivities(intent, 0);

            // check if the size > 0 then we can actually open the intent
            if (list.size() > 0) {
                // On success the hosting activity is finished on the UI thread, so this screen is
                // not left behind.
                startActivity(intent);
                Util.runOnMainThread(this::finishActivity);
                return;
            } else {
                // then we can't really open the app
                // we got here so show an error message
                AlertUtil.createToast().setMessageResource(R.string.o4).show();
            }
        }

        if (nav.isHideActionBar() && activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                // Hidden here; onStop shows the action bar again and onPause restores the view.
                actionBar.hide();
            }
            View abView = activity.findViewById(R.id.U7);
            if (abView != null) {
                abView.setVisibility(View.GONE);
            }
        }

        // force landscape if set
        if (nav.isForceLandscape() && !landscapeRequested) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            // Set even on repeated calls such as a reload after login, so the orientation is
            // requested only once.
            landscapeRequested = true;
        }

        url = nav.getTargetUrl();
        String bundleFile = nav.getBundleFilename();
        if (!TextUtils.isEmpty(bundleFile)) {
            try {
                String[] assetList = getResources().getAssets().list("html");
                if (assetList != null && Arrays.asList(assetList).contains(bundleFile + ".html")) {
                    url = "file:///android_asset/html/" + bundleFile + ".html";
                }
            } catch (IOException e) {
                Log.verbose("WebView_F", e.getMessage());
            }
        }

        // if not provided then fall back to the configured urls
        if (TextUtils.isEmpty(url)) {
            url = INFO.getPrimaryUrl();
        }
        if (TextUtils.isEmpty(url)) {
            url = INFO.getSecondaryUrl();
        }

        // Source priority is bundled asset, target url, primary url, secondary url, then inline
        // html, then a content page.
        if (!TextUtils.isEmpty(url)) {
            url = Product.getInstance().createUrlAuthReplacer().getAuthenticatedUrl(getContext(), url);

            // Matches ".pdf" anywhere in the url, and the url is appended to the viewer address
            // without encoding.
            if (url.contains(".pdf") && CONFIG.isWebviewOpenPdfInGoogledrive()) {
                url = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + url;
            }

            // set twitter to the mobile view
            if (url.contains("twitter.com")) {
                String replacementText = "twitter.com";

                String twitterUrl = nav.getTargetUrl();
                if (twitterUrl.contains(replacementText)) {
                    twitterUrl = "https://mobile.twitter.com/"
                            + twitterUrl.substring(twitterUrl.indexOf(replacementText) + replacementText.length());
                    if (twitterUrl.contains("//#!/")) {
                        twitterUrl = twitterUrl.replace("//#!/", "/");
                    }
                    // This user agent stays on the web view's settings for every later load,
                    // overriding the one set in initContent.
                    webView.getSettings()
                            .setUserAgentString(
                                    "Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
                }

                loadUrlWithData(twitterUrl, null);
            } else if (isVideoUrl(url)) {
                playVideo(Uri.parse(url));
            } else {
                // Decides whether going back navigates inside the web view.
                webView.goBackEnabled = nav.canGoBack();

                // indicate post data if it exists
                String postData = nav.getPostData();
                loadUrlWithData(url, postData);
            }
        } else if (!TextUtils.isEmpty(nav.getHtml())) {
            String html = nav.getHtml();
            // The assets base lets relative references in the inline html resolve to bundled
            // assets.
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        } else if (nav.getPage() > -1) {
            // load from a content page file
            long pageId = nav.getPage();

            HtmlPage contentPage = new HtmlPage(pageId);

            // generate where the content should be stored
            File htmlFile = contentPage.getHtmlFile();

            // The host and the /content/ prefix must match the assetLoader path handler, e.g. page
            // 42 loads .../content/42.html.
            final String loadPath = "https://appassets.androidplatform.net/content/" + pageId + ".html";

            // if we don't have the file we need to write it first
            if (!htmlFile.exists()) {
                // generate a new HTML file if one doesn't exist for the page
                ThreadManager.getInstance().runInBackground(() -> saveHtmlPageToFile(contentPage, htmlFile, loadPath));
            } else {
                loadWebPage(loadPath);
            }
        }
    }

    /**
     * Play the video inline in the video view.
     */
    protected void playVideo(Uri uri) {
        // The web view stays hidden until onVideoError shows it again; the progress dialog closes
        // on either prepare or error.
        Util.enterFullScreen(getActivity());
        webView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(uri);
        MediaController mediaController = new MediaController(getActivity());
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        ProgressDialog progressDialog = ProgressDialog.show(
                getActivity(),
                getString(R.string.M5),
                getString(R.string.A5),
                true);

        videoView.setOnErrorListener((mediaPlayer, what, extra) -> onVideoError(progressDialog, mediaPlayer, what, extra));
        videoView.setOnPreparedListener(mediaPlayer -> {
            progressDialog.dismiss();
            mediaPlayer.start();
        });
    }

    /**
     * Build an intent to send an email.
     *
     * @param emails    recipient
     * @param subject   of the email
     * @param emailText body of the email
     * @param cc        copy recipient
     * @return the send intent
     */
    protected Intent createEmailIntent(String emails, String subject, String emailText, String cc) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emails});
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_CC, cc);
        // This MIME type limits the choice to apps that declare it.
        emailIntent.setType("message/rfc822");

        return emailIntent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The codes match the requestPermission calls. A denial asks again through the same helper
        // and code.
        switch (requestCode) {
            case 7:
                // check the grant results against the storage permission
                if (storagePermissionHelper.isGranted(grantResults)) {
                    ImageUtil.pickImageFromGallery(this, 1);
                } else {
                    storagePermissionHelper.requestPermission(R.string.w3, this, 7);
                }
                break;
            case 8:
                // check the grant results against the camera permission
                if (cameraPermissionHelper.isGranted(grantResults)) {
                    openCamera();
                } else {
                    cameraPermissionHelper.requestPermission(R.string.x3, this, 8);
                }
                break;
        }
    }

    @Override
    public boolean usesBusOnResume() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();

        // request the forced landscape again after onStop reset it
        Nav nav = getNavigation();
        if (nav != null && nav.isForceLandscape() && !landscapeRequested) {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            landscapeRequested = true;
        }

        // Runs on every resume, not only the first display.
        trackScreenView();
    }

    public void loadUrlWithData(final String url,
            final String postData) {
        String encodedUrl = Util.normalizeUrl(url);

        // Null or empty post data loads with GET. Otherwise the form data is sent as the body.
        if (postData == null || postData.length() == 0) {
            webView.loadUrl(encodedUrl);
        } else {
            webView.postUrl(encodedUrl, postData.getBytes());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onViewCreated; the web view state is restored in initContent through restoreState.
        outState.putBoolean(landscapeKey, landscapeRequested);
        outState.putString(urlKey, url);

        // also save the webview state
        webView.saveState(outState);

        super.onSaveInstanceState(outState);
    }

    /**
     * Track the screen view.
     */
    protected void trackScreenView() {
        // Precedence: external nav, then content page (page > -1), otherwise embedded web.
        Nav nav = getNav();
        if (nav != null) {
            ScreenViewUtil.trackScreenView(nav.isOpenExternally() ? new ExternalWebScreenView(nav)
                    : nav.getPage() > -1 ? new ContentPageScreenView(nav, new HtmlPage(nav.getPage()))
                    : new EmbeddedWebScreenView(nav));
        }
    }

    @Override
    public void onStop() {
        // Stops inline playback and undoes the full screen entered in playVideo.
        if (videoView != null) {
            videoView.stopPlayback();

            Util.exitFullScreen(getActivity());
        }

        // save the web view's position
        if (webView != null) {
            // Reapplied by onPageFinished the next time a page finishes loading.
            scrollY = webView.getScrollY();
        }

        // reset the orientation back
        if (landscapeRequested) {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            landscapeRequested = false;
        }

        // unhide the ActionBar (if relevant)
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoView = view.findViewById(R.id.S7);
        webView = view.findViewById(R.id.b8);
        progressBar = view.findViewById(R.id.d8);
        view.setBackgroundColor(Color.BLACK);

        // Only keys that are present overwrite the field values.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(landscapeKey)) {
                landscapeRequested = savedInstanceState.getBoolean(landscapeKey);
            }
            if (savedInstanceState.containsKey(urlKey)) {
                url = savedInstanceState.getString(urlKey);
            }
        }
    }

    /**
     * Reload the content once the attendee has logged in.
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin onAttendeeLogin) {
        // initContent skips loading while a login is required, so the content first loads here.
        loadContent();
    }

    /**
     * Configure the web view and load the content, unless a login is required first.
     */
    @Override
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    protected void initContent(Bundle savedInstanceState) {
        webView = getView().findViewById(R.id.b8);
        progressBar = getView().findViewById(R.id.d8);

        // A configured user agent applies to all loads unless the twitter branch replaces it.
        String userAgent = CONFIG.getUserAgent();
        if (!TextUtils.isEmpty(userAgent)) {
            webView.getSettings().setUserAgentString(userAgent);
        }

        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(CONFIG.isWebviewEnableViewport());
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);

        // fall back to the cache when offline
        if (CONFIG.isWebviewForceOfflineCaching()) {
            if (NetworkUtil.isNetworkAvailable()) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
        }

        // make sure the web view gets focus when touched
        webView.setOnTouchListener((view, event) -> {
            int action = event.getAction();
            if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !view.hasFocus()) {
                view.requestFocus();
            }
            return false;
        });
        // Downloads are only logged; nothing is fetched.
        webView.setDownloadListener((downloadUrl, agent, contentDisposition, mimeType, contentLength) ->
                Log.verbose("WebView_F", "url: " + downloadUrl + "\nmimetype: " + mimeType));

        Nav nav = getNavigation();
        // When login is required, content waits for onAttendeeLogin. Otherwise a null restoreState
        // result means no saved history, so a fresh load follows.
        if (nav != null && nav.isForceLogin() && !AttendeeApi.getInstance().isLoggedIn()) {
            AttendeeApi.getInstance().login(getActivity(), null);
        } else if (webView.restoreState(savedInstanceState) == null) {
            loadContent();
        }
    }

    /**
     * Custom WebView Client, which handles the overriding of URLs.
     * We need to use shouldOverrideUrlLoading to connect the external
     * webkit with our app functionality.
     */
    protected class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                WebResourceRequest request) {
            String url = request.getUrl().toString();
            // mailto links open an email app and the current page reloads. With no activity they
            // fall through to the checks below.
            if (MailTo.isMailTo(url)) {
                Activity activity = getActivity();
                if (null != activity) {
                    MailTo mt = MailTo.parse(url);
                    activity.startActivity(createEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc()));
                    view.reload();
                    return true;
                }
            }

            Uri uri = Uri.parse(url);

            Activity activity = getActivity();
            // Returning false leaves the url to the web view's default loading.
            if (activity == null || activity.isFinishing()) {
                return false;
            }

            // Checks run in order: video, custom scheme, tel, Play store, another app, pdf, then
            // this web view.
            if (isVideoUrl(url)) {
                Util.OpenWebSite openWebSite = Util.OpenWebSite.forUrl(getActivity(), url);
                openWebSite.withClose();
                openWebSite.setHideNav(true);
                openWebSite.open();
                return true;
            }

            // check if it is custom scheme
            if (getString(R.string.G0).equalsIgnoreCase(uri.getScheme())) {
                Util.OpenWebSite.forUrl(getActivity(), url).open();
                return true;
            }

            // check if it is a telephone number
            if (url.startsWith("tel:")) {
                Util.dial(getActivity(), getString(R.string.s7), uri);
                return true;
            }

            // open links to the Google Play store externally
            if (url.startsWith("https://play.google.com/store/apps/details?id=")) {
                Util.OpenWebSite openWebSite = Util.OpenWebSite.forUrl(getActivity(), url);
                openWebSite.openExternally();
                openWebSite.open();
                return true;
            }

            // check if another app can handle this link
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ResolveInfo ri = activity.getPackageManager().resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
            // The matched filter must name this url's authority, so a handler that only declares a
            // scheme does not qualify and the link stays here.
            if (ri != null
                    && ri.filter != null
                    && ri.filter.hasDataAuthority(uri)) {
                // can handle this, like for example the YouTube app
                activity.startActivity(intent);
                return true;
            }

            // open pdfs through the Google Drive viewer, or outside the web view
            if (url.contains(".pdf")
                    && !url.contains("drive.google.com/viewerng/viewer?")) {
                if (!CONFIG.isWebviewOpenPdfInGoogledrive()) {
                    Util.downloadAndOpenPdf(url, getActivity());
                    return true;
                }

                url = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + url;
            }

            // load all other links in the web view
            view.loadUrl(Util.normalizeUrl(url));
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Returns null for urls outside the asset loader's paths, which lets the normal
            // network load go ahead.
            return assetLoader.shouldInterceptRequest(request.getUrl());
        }

        @Override
        public void onPageFinished(WebView view,
                String url) {
            super.onPageFinished(view, url);

            // Applied after every finished page, not just the first one after returning.
            if (scrollY != 0) {
                // scroll to the last position
                view.scrollTo(0, scrollY);
            }
        }
    }

    protected class CustomWebChromeClient extends WebChromeClient {
        private int lastProgress;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // While paused is set, the bar is hidden and lastProgress is left unchanged.
            if (paused) {
                progressBar.setVisibility(View.GONE);
                return;
            }

            if (newProgress == lastProgress) {
                return;
            }

            // The bar is shown only when lastProgress is 0. After a load reaches 100, later loads
            // update the bar but do not make it visible.
            if (lastProgress == 0) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (newProgress < 100) {
                progressBar.setProgress(newProgress);
            } else {
                progressBar.setVisibility(View.GONE);
            }

            lastProgress = newProgress;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A new request first answers any earlier pending one with null. Returning true means
            // this class now owns the callback and must call onReceiveValue.
            if (filePathCallbacks != null) {
                filePathCallbacks.onReceiveValue(null);
                filePathCallbacks = null;
            }
            filePathCallbacks = filePathCallback;

            showImageSourceDialog();
            return true;
        }
    }
}
