/*
 * Lets the user write a message, attach at most one image from the camera or gallery, and store
 * the result as a new SocialMessage. Each text change runs a hashtag scan that records where the
 * tag under the cursor starts and restarts a cursor loader with the partial tag; a tapped
 * suggestion then replaces the text from that position. Camera and gallery results are handled on
 * a ThreadManager worker that fills pendingBitmap and imagePath, after which onImageProcessed runs
 * on the main thread to show the preview or an error. imagePath and tempImageFile survive
 * recreation through onSaveInstanceState, and restoreState reloads the bitmap in the background.
 * Submitting saves the message with its text, extracted hashtags and imagePath, schedules pending
 * messages and calls DualScreenUtils.handleBackPress.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.helper.DangerousPermissionHelper;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SocialMessageApi;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.store.SocialHashTagStore;
import com.selbero.azimov.store.SocialMessageStore;
import com.selbero.azimov.util.DualScreenUtils;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.PSNUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;
import com.selbero.azimov.util.alert.IAlertBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Fragment to post a message
 * <p>
 */
public class Private_Social_Network_Message_Post_Fragment extends AzimovFragmentImpl implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Permission helper
     */
    private DangerousPermissionHelper cameraPermission = new DangerousPermissionHelper(Manifest.permission.CAMERA);
    /**
     * Guards gallery picking (permission request code 7) and is checked again in
     * handleGalleryResult before a URI without a file path is decoded; the camera helper above
     * uses request code 8.
     */
    private DangerousPermissionHelper storagePermission = new DangerousPermissionHelper(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    /**
     * The input message
     */
    private EditText messageInput;
    /**
     * The preview image
     */
    private ImageView imagePreview;
    /**
     * The action button to attach an image or initialise posting
     */
    private FloatingActionButton attachFab;
    /**
     * An autocomplete list for tags
     */
    private ListView suggestionList;
    /**
     * The adapter for hash tag suggestions
     */
    private SimpleCursorAdapter suggestionAdapter;
    /**
     * The button to remove the attached image
     */
    private ImageView removeImageButton;
    /**
     * The char position of the start of the tag when one is found
     */
    private int hashTagStart = -1;
    /**
     * The container for the hash tag suggestions
     */
    private LinearLayout hashTagContainer;
    /**
     * The progress bar when loading an image
     */
    private ProgressBar progressBar;
    // State
    private String imagePath;
    /**
     * Decoded image for the preview; it is written on the worker thread in handleActivityResult
     * and read on the main thread in showImagePreview.
     */
    private Bitmap pendingBitmap;
    /**
     * Camera output file, kept from openCamera until saveCapturedImage copies it into the cache
     * and deletes it.
     */
    private File tempImageFile;

    @Override
    public FragmentPlacement getPlacement() {
        return FragmentPlacement.SLAVE;
    }

    /**
     * Replace the hash tag being typed with the selected suggestion
     */
    private void onSuggestionSelected(AdapterView parent, View view, int position, long id) {
        // The adapter maps the _ID column to the row text, so column 0 holds the suggested tag.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        String suggestion = cursor.getString(0);

        String currentText = messageInput.getText().toString();
        // Everything from hashTagStart to the end is replaced, including any text after the tag.
        // Example: "hi #co" with hashTagStart 4 becomes "hi #" + suggestion. The list is only
        // shown after onTextChanged finds a tag, which means hashTagStart is above 0.
        String newText = currentText.substring(0, hashTagStart) + suggestion;
        messageInput.setText(newText);
        messageInput.setSelection(newText.length());

        // Hide the suggestion list
        suggestionList.setVisibility(View.GONE);
    }

    private void onAttachClicked(View view) {
        showImageSourceDialog();
    }

    /**
     * @param view View
     *             Handler for remove image button
     */
    private void onRemoveImageClicked(View view) {

        clearImage();
    }

    /**
     * @param bitmap Bitmap
     *               Handler for when the image has been loaded
     */
    private void onImageLoaded(Bitmap bitmap) {

        pendingBitmap = bitmap;

        showImagePreview();
    }

    /**
     * @param ok boolean
     *           Handler for when the image has been processed
     */
    private void onImageProcessed(boolean ok) {
        // The worker may finish after the fragment has paused or lost its activity; in that case
        // no view is touched.
        FragmentActivity activity = getActivity();
        if (activity == null || !isResumed()) {
            return;
        }

        progressBar.setVisibility(View.GONE);

        // False means the request code did not match, the gallery intent was null, or the camera
        // did not return RESULT_OK; the image state is left as it was.
        if (!ok) {
            return;
        }

        // Success is judged by imagePath, not by the flag: handleGalleryResult returns with a null
        // path when storage permission is missing, and saveCapturedImage clears it when decoding
        // or writing fails.
        if (Util.isNotEmpty(imagePath)) {

            showImagePreview();

            if (pendingBitmap != null) {
                hideHashTagContainer();
            }
        } else { // no image could be obtained

            clearImage();

            IActionableAlertBuilder ab = AlertUtil.createSnackbarForActivity(activity);
            if (ab != null) {
                ab.setMessageResource(R.string.N3);
                ab.show();
            }
        }
    }

    /**
     * Handle the result of the camera or gallery intent, then update the UI
     */
    private void handleActivityResult(int requestCode, Intent data, int resultCode) {
        // Runs on a ThreadManager worker because decoding, URI reading and JPEG compression are
        // slow; imageSet only records which branch was taken.
        boolean imageSet;

        if (requestCode == 1223 && data != null) {
            imageSet = true;

            handleGalleryResult(data);
        } else if (requestCode == 13242 && resultCode == Activity.RESULT_OK) {
            imageSet = true;

            saveCapturedImage();
        } else {
            imageSet = false;
        }

        // UI updates must happen on the main thread, so the result is posted there.
        Util.runOnMainThread(() -> onImageProcessed(imageSet));
    }

    /**
     * Load the bitmap saved to the file system
     *
     * @param file The path of the saved bitmap
     */
    private void loadImageFromFile(File file) {

        // Called from a worker in restoreState; only the finished bitmap is handed to the main
        // thread.
        Bitmap bitmap = ImageUtil.decodeFileDefault(file);

        Util.runOnMainThread(() -> onImageLoaded(bitmap));
    }

    private void openCamera() {
        ImageUtil.OpenCameraResult cameraResult = ImageUtil.openCameraIntent(requireContext(), getString(R.string.Q1));
        // Both an intent and a target file are needed; otherwise the message carried by
        // cameraResult is shown instead.
        if (cameraResult.intent != null && cameraResult.file != null) {
            // The file is kept before the camera starts, so onSaveInstanceState can save its path if the fragment
            // is recreated while the camera is open.
            tempImageFile = cameraResult.file;
            startActivityForResult(cameraResult.intent, 13242);
        } else {
            // failed to open camera, show message
            IActionableAlertBuilder ab = AlertUtil.createSnackbarForView(attachFab);
            ab.setMessage(cameraResult.message);
            ab.setDuration(IAlertBuilder.Duration.LONG);
            ab.setActionResource(R.string.Y2, null);
            ab.show();
        }
    }

    /**
     * Only drops references and resets the preview; no image file on disk is deleted here.
     */
    private void clearImage() {

        if (imagePreview != null) {
            imagePreview.setImageDrawable(null);
        }
        if (removeImageButton != null) {
            removeImageButton.setVisibility(View.GONE);
        }

        pendingBitmap = null;

        tempImageFile = null;
        imagePath = null;
    }

    /**
     * Runs from onActivityCreated before any listener is bound. A restored temp path lets
     * saveCapturedImage find the photo if the camera result arrives after the fragment was
     * recreated.
     */
    private void restoreState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {

            imagePath = savedInstanceState.getString("state_image_path");

            String path = savedInstanceState.getString("state_temp_image_path");
            if (!TextUtils.isEmpty(path)) {
                tempImageFile = new File(path);
            }

            if (Util.isNotEmpty(imagePath)) {
                File file = new File(imagePath);
                // The saved image is decoded off the main thread and shown later through
                // onImageLoaded.
                ThreadManager.getInstance().execute(() -> loadImageFromFile(file));
            }
        }
    }


    /**
     * With an imagePath but no decoded bitmap, nothing is shown and the remove button stays as it
     * was.
     */
    private void showImagePreview() {

        if (pendingBitmap != null) {

            removeImageButton.setVisibility(View.VISIBLE);
            imagePreview.setImageBitmap(pendingBitmap);
        }
    }

    private void loadHashTagSuggestions(CharSequence text) {

        if (TextUtils.isEmpty(text)) {
            suggestionList.setVisibility(View.GONE);
        } else {
            suggestionList.setVisibility(View.VISIBLE);

            Bundle args = new Bundle();
            // Concatenation turns the CharSequence into a String for the bundle.
            args.putString("arg_hash_tag", "" + text);
            // restartLoader drops the previous query for id 12333, so only the most recently typed
            // tag feeds onLoadFinished.
            LoaderManager.getInstance(this).restartLoader(12333, args, this);
        }
    }

    private void showImageSourceDialog() {

        // Item order must match the switch in onImageSourceSelected: 0 camera, 1 gallery, 2
        // cancel.
        String[] select = new String[]{getString(R.string.O7), getString(R.string.P7), getString(R.string.N7)};
        AlertDialog.Builder dlg = new AlertDialog.Builder(requireActivity());
        dlg.setTitle("Add Photo!");
        dlg.setItems(select, this::onImageSourceSelected);
        dlg.show();
    }

    /**
     * Submit the message
     */
    private void submitMessage() {

        // The keyboard is hidden even when the empty-text snackbar is shown next.
        Util.hideKeyboardForFragment(this);

        String text = messageInput.getText().toString();

        if (TextUtils.isEmpty(text)) {

            IActionableAlertBuilder ab = AlertUtil.createSnackbarForView(messageInput);
            ab.setMessageResource(R.string.L3);
            ab.show();

            return;
        }

        List<String> hashTags = PSNUtil.extractHashtags(text);

        String uuid = UUID.randomUUID().toString();

        // A new random UUID, the current attendee and the current time identify the message;
        // imagePath is null when no image is attached.
        SocialMessage message = new SocialMessage(
                uuid, null, AttendeeApi.getInstance().getAttendeeUuid(),
                new Date(), 0, 0, null,
                null, text, null, null, false, hashTags,
                true, imagePath
        );
        // The message is stored locally before schedulePendingMessages is called.
        SocialMessageStore.getInstance().saveMessage(message, true, false);

        // Trigger update
        SocialMessageApi.getInstance().schedulePendingMessages();

        // Handle back press
        DualScreenUtils.handleBackPress(getActivity());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        // Any other id, or a bundle without text, gets an empty loader, so LoaderManager always
        // receives a loader.
        if (i == 12333) {
            String text = bundle.getString("arg_hash_tag");
            if (text != null) {
                return new SocialHashTagStore().getSuggestionLoader(text);
            }
        }

        return SqlCursorLoader.createEmpty(requireContext());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {

        // Only the hashtag loader feeds the suggestion adapter.
        if (loader.getId() == 12333) {

            suggestionAdapter.swapCursor(c);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // The adapter is created in setupSuggestionList, so it may not exist yet when a reset
        // arrives.
        if (suggestionAdapter != null) {
            suggestionAdapter.swapCursor(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
        }

        // State is restored before the text watcher is added, so only later edits trigger tag
        // scanning.
        restoreState(savedInstanceState);

        setupTextWatcher();

        setupClickListeners();

        setupSuggestionList();

    }

    private void setupSuggestionList() {
        suggestionAdapter = new SimpleCursorAdapter(getContext(),
                R.layout.z1,
                null,
                new String[]{BaseColumns._ID},
                new int[]{R.id.a7}
        );

        suggestionList.setAdapter(suggestionAdapter);

        suggestionList.setOnItemClickListener((parent, view, position, id) -> onSuggestionSelected(parent, view, position, id));
    }

    private void setupClickListeners() {
        // Set click listeners
        attachFab.setOnClickListener(this::onAttachClicked);
        removeImageButton.setOnClickListener(this::onRemoveImageClicked);
    }

    private void setupTextWatcher() {
        // Add text watcher to apply color effect to tags
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Scan back for a hash tag, stopping at a delimiter
                int scanStart = start >= s.length() ? s.length() - 1 : start;
                int tagStart = -1;
                // Walks backwards from the edit position until a '#' or a tag terminator is found.
                for (int i = scanStart; i >= 0; i--) {
                    char c = s.charAt(i);
                    if (c == '#') {
                        tagStart = i;
                        break;
                    }
                    if (PSNUtil.isTagTerminator(c)) {
                        break;
                    }
                }

                // Moves past the '#'. Example: "hi #co" with '#' at 3 gives hashTagStart 4. With
                // no '#', -1 becomes 0, which the check below treats as no tag; a '#' as the last
                // character leaves -1.
                tagStart++;
                if (tagStart < s.length()) {
                    hashTagStart = tagStart;
                } else {
                    hashTagStart = -1;
                }

                // Scan for the end of the hash tag
                int hashTagEnd = s.length();
                if (hashTagStart > 0) {
                    // Scans forward for the first terminator to find where the tag ends, so "#co"
                    // followed by more text yields just the tag letters.
                    for (int i = hashTagStart + 1; i < s.length(); i++) {
                        char c = s.charAt(i);
                        if (PSNUtil.isTagTerminator(c)) {
                            hashTagEnd = i;
                            break;
                        }
                    }

                    CharSequence hashTag = "" + s.subSequence(hashTagStart, hashTagEnd);
                    loadHashTagSuggestions(hashTag);
                } else {
                    suggestionList.setVisibility(View.GONE);
                }

                // The container is hidden on every text change.
                hideHashTagContainer();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // state machine for color tags
                for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
                    s.removeSpan(span);
                }
                // trackTag is true while the scan is inside a tag; each character seen in that
                // state is coloured.
                boolean trackTag = false;
                int pos = 0;
                while (pos < s.length()) {
                    char c = s.charAt(pos);
                    if (c == '#') {
                        if (!trackTag) {
                            trackTag = true;
                        } else {
                            // Two '#' in one tag are split by inserting a space. Example: "#a#b"
                            // becomes "#a #b"; pos now points at the new space, which stays
                            // uncoloured, and the next step starts a new tag at the '#'. Editing
                            // here makes the watcher run again.
                            s.insert(pos, " ");

                            trackTag = false;
                        }

                    } else if (c == ' ' ? trackTag : PSNUtil.isTagTerminator(c)) {
                        trackTag = false;
                    }

                    if (trackTag) {
                        // Set color
                        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.W0)), pos, pos + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    }

                    pos++;
                }
            }
        });
    }

    /**
     * @param dialog The dialog
     * @param which  The selected item
     */
    private void onImageSourceSelected(DialogInterface dialog, int which) {

        switch (which) {
            case 0: // Open camera

                if (cameraPermission.hasPermission()) {
                    openCamera();
                } else {
                    // Request code 8 is matched in onRequestPermissionsResult, which opens the
                    // camera once the permission is granted.
                    cameraPermission.requestPermission(R.string.x3, this, 8);
                }
                break;
            case 1: // Pick photo

                if (storagePermission.hasPermission()) {
                    ImageUtil.pickImageFromGallery(this, 1223);
                } else {
                    // Request code 7 leads back to the gallery picker once the permission is
                    // granted.
                    storagePermission.requestPermission(R.string.w3, this, 7);
                }
                break;
            case 2: // Cancel

                dialog.dismiss();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 8) {

            if (cameraPermission.isGranted(grantResults)) {
                openCamera();
            } else {
                cameraPermission.handleDenied(grantResults, getActivity());
            }

        } else if (requestCode == 7) {

            if (storagePermission.isGranted(grantResults)) {
                ImageUtil.pickImageFromGallery(this, 1223);
            } else {
                storagePermission.handleDenied(grantResults, getActivity());
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The progress bar is shown for every result, even a cancelled one; onImageProcessed hides
        // it again.
        progressBar.setVisibility(View.VISIBLE);
        ThreadManager.getInstance().execute(() -> handleActivityResult(requestCode, data, resultCode));

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // imagePath may be null; restoreState only reloads when it is not empty.
        outState.putString("state_image_path", imagePath);
        if (tempImageFile != null) {
            outState.putString("state_temp_image_path", tempImageFile.getPath());
        }
    }

    /**
     * @param data Intent
     *             Handler for gallery select operation
     */
    private void handleGalleryResult(Intent data) {

        Uri uri = data.getData();

        // When no file path is found, the image is read from the URI and copied to a file instead.
        imagePath = ImageUtil.getGalleryPath(uri);

        if (imagePath != null) {

            pendingBitmap = ImageUtil.decodeFileDefault(new File(imagePath));
        } else {

            int perm = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (perm != PackageManager.PERMISSION_GRANTED) {
                // Returning here leaves imagePath null, so onImageProcessed clears the image and
                // shows the error.
                return;
            }

            pendingBitmap = ImageUtil.decodeUriDefault(uri);

            // The decoded bitmap is written to a file so the message can refer to it by path.
            imagePath = ImageUtil.saveBitmapToFile(pendingBitmap);
        }
    }

    private void hideHashTagContainer() {

        hashTagContainer.setVisibility(View.GONE);
    }

    private void saveCapturedImage() {
        pendingBitmap = ImageUtil.decodeFileDefault(tempImageFile);

        if (pendingBitmap == null) {
            // A photo that cannot be decoded leaves no path, which onImageProcessed reports as an
            // error.
            imagePath = null;

            return;
        }

        FileOutputStream fos = null;
        try {
            // The photo is copied into the cache folder under a name made from the current time in
            // milliseconds.
            File file = new File(Model.getCachePath(getContext()),
                    System.currentTimeMillis() + ".jpg");

            // Clearing the reference keeps onSaveInstanceState from saving a path to a deleted
            // file.
            tempImageFile.delete();
            tempImageFile = null;

            // The path is set before writing; an IOException sets it back to null.
            imagePath = file.getPath();

            fos = new FileOutputStream(file);

            // The bitmap is re-encoded as JPEG at quality 95.
            pendingBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);

            fos.flush();

        } catch (IOException e) {
            imagePath = null;

            Log.verbose("Private_Social_Network_Message_Post_Fragment", "onActivityResult: " + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    // The stream is closed even after a failure; an error on close is ignored.
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Submit item from R.menu.f; returning true marks the click as handled.
        if (item.getItemId() == R.id.l4) {

            submitMessage();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from other fragments out of this menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.f, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.H0, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messageInput = view.findViewById(R.id.W0);
        imagePreview = view.findViewById(R.id.f3);
        attachFab = view.findViewById(R.id.g1);
        suggestionList = view.findViewById(R.id.R3);
        removeImageButton = view.findViewById(R.id.b3);
        hashTagContainer = view.findViewById(R.id.H3);
        progressBar = view.findViewById(R.id.O4);

        // Set button colors
        Theme.GetColor tintColor = Theme.GetColor.create(getContext());
        tintColor.setResource(R.color.U0);
        Integer tint = tintColor.resolve();
        Theme.GetColor rippleColor = Theme.GetColor.create(getContext());
        rippleColor.setResource(R.color.V0);
        Integer color = rippleColor.resolve();

        // The FAB colours change only when both colours resolve; otherwise the layout defaults
        // remain.
        if (tint != null && color != null) {

            attachFab.setBackgroundTintList(ColorStateList.valueOf(tint));
            attachFab.setRippleColor(color);
        }
    }
}
// end public class Private_Social_Network_Message_Post_Fragment.java
