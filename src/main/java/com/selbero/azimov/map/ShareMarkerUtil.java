package com.selbero.azimov.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pritelor.config.CONFIG;
import com.pritelor.config.INFO;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.Map_F;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.util.ArrayUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.view.AzimovEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * Helpers for sharing and editing user map pins.
 */
public class ShareMarkerUtil {

    /**
     * Share the map marker using a OS share intent.
     *
     * @param pActivity
     * @param pMarker
     */
    private static void shareMarker(Activity pActivity, Marker pMarker) {
        String subject = buildShareSubject(pActivity);
        String body = buildShareBody(pActivity, pMarker);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        //Add the text message
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        sendIntent.setType("text/plain");

        pActivity.startActivity(sendIntent);
    }

    /**
     * Show the action menu with share options for the clicked marker.
     *
     * @param pActivity
     * @param pMarker
     */
    public static void showMarkerActions(
            final Activity pActivity,
            final Marker pMarker,
            final long pProfilePinId,
            final GoogleMap pMap) {

        final Context context = pActivity.getApplicationContext();

        // Build  the action list dialog
        final String[] choices = getShareOptions(context);

        // The dialog is built on the activity, because an application context has no window to
        // attach it to. The application context is used only for string lookups.
        AlertDialog.Builder builder = new AlertDialog.Builder(pActivity);
        builder.setTitle(R.string.pin_actions_title);

        builder.setItems(choices, (dialog, which) -> {
            // Entries are matched by their text, not by position, because the share entry is left
            // out when sharing is disabled, and that shifts the indexes.
            if (choices[which].equals(context.getString(R.string.share_pin))) {
                // With no network the tap does nothing: no share sheet opens and no message is
                // shown.
                if (NetworkUtil.isNetworkAvailable() == false) {
                    return;
                }

                // Invoke the share flow
                shareMarker(pActivity, pMarker);

            } else if (choices[which].equals(context.getString(R.string.my_pin))) {
                showMarkerMenu(pActivity, pMarker, pProfilePinId, pMap);
            }
        });

        builder.create().show();
    }

    /**
     * Build the subject line on the share intent.
     *
     * @param pC
     */
    private static String buildShareSubject(Context pC) {
        String eventName = pC.getResources().getString(R.string.event_name);
        return pC.getResources().getString(R.string.share_pin_subject, eventName);
    }


    /**
     * Build the body on share intent.
     *
     * @param pC
     * @param pMarker
     */
    private static String buildShareBody(Context pC, Marker pMarker) {
        String appName = INFO.getAppName();
        String downloadUrl = buildMarkerUrl(pMarker);
        return pC.getResources().getString(R.string.share_pin_body, appName, downloadUrl);
    }

    /**
     * Build a marker url.
     *
     * @param pMarker
     */
    private static String buildMarkerUrl(Marker pMarker) {
        String baseUrl = CONFIG.getDownloadAppUrl();

        LatLng latLng = pMarker.getPosition();
        double latitude = latLng.latitude;
        double longitude = latLng.longitude;

        String pinTitle = pMarker.getTitle();
        // Slashes become spaces before encoding, so the title stays one path segment. For example,
        // "Hall A/B" becomes "Hall A B" and then "Hall+A+B", since URLEncoder turns spaces into
        // '+'.
        pinTitle = pinTitle.replace("/", " ");
        // This fallback is kept only if the charset name is rejected. It is then appended to the
        // URL unencoded.
        String encodedTitle = " ";
        try {
            encodedTitle = URLEncoder.encode(pinTitle,
                    Charset.defaultCharset().displayName());

        } catch (UnsupportedEncodingException e) {
            // Keep the blank title
        }

        return baseUrl +
                "app/" +
                Model.getAppId() + "/" +
                latitude + "/" +
                longitude + "/" +
                encodedTitle;
    }

    /**
     * Show the marker action list dialog.
     *
     * @param pActivity
     * @param pMarker
     */
    private static void showMarkerMenu(
            final Activity pActivity,
            final Marker pMarker,
            final long pPinId,
            final GoogleMap pMap) {
        final Context context = pActivity.getApplicationContext();

        // Build a list of actions for the pin that was clicked
        final String[] baseOptions = context.getResources().getStringArray(R.array.pin_options);
        String[] options = baseOptions;
        String[] resources = getPinLabels(context);

        // Labels are appended only when there are two or more of them. A single label adds no
        // picker entries.
        if(resources.length > 1) {
            options = ArrayUtil.concat(options, resources);
        }

        String existingNote = loadMarkerNote(context, pPinId);

        // Build  the action list dialog
        final String[] optionsAppended = options;

        AlertDialog.Builder builder = new AlertDialog.Builder(pActivity);
        builder.setTitle(existingNote);
        builder.setItems(options, (dialog, which) -> {
            // Indexes below baseOptions.length are the fixed actions, matched by their text.
            // Higher indexes pick a pin resource by offset. With 2 base options, which=3 selects
            // resourcePaths[1].
            if (which < baseOptions.length) {
                final String choice = optionsAppended[which];

                if (choice.equals(context.getString(R.string.delete_pin))) {
                    deleteUserPin(context, pMarker, pPinId);

                } else if (choice.equals(context.getString(R.string.edit_note))) {
                    showEditNoteDialog(pActivity, pMarker, pPinId);
                }

            } else {
                int idx = which - baseOptions.length;

                // Replace pin image to one from the picker
                final String[] resourcePaths = getPinResources(context);

                // The labels shown and the resource paths are paired by index. A label with no
                // matching path is ignored.
                if(idx >= 0 && idx < resourcePaths.length) {
                    replaceUserPin(context, pPinId, resourcePaths[idx], pMap, pMarker);
                }
            }
        });

        builder.create().show();
    }

    /**
     * Load the stored note of a pin.
     *
     * @param pContext
     * @param pPinId
     */
    private static String loadMarkerNote(Context pContext, long pPinId) {
        PersistentStorage ps = new PersistentStorage();
        ps.open(pContext);
        String existingNote = ps.getUserLocationLabel(pPinId);
        ps.close();
        return existingNote;
    }

    /**
     * Show a dialog to edit the note of a pin.
     *
     * @param pActivity
     * @param pMarker
     */
    private static void showEditNoteDialog(final Activity pActivity,
                                           final Marker pMarker,
                                           final long pUserPin) {
        final Context context = pActivity;
        // The note is read from storage each time, not from the marker.
        final String existingNote = loadMarkerNote(pActivity, pUserPin);

        final EditText input = new AzimovEditText(pActivity);
        input.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        input.setText(existingNote);

        new AlertDialog.Builder(pActivity)
                .setTitle(R.string.edit_note)
                .setView(input)
                .setPositiveButton(R.string.save, (dialog, whichButton) -> {
                    String note = input.getText().toString();
                    // An empty note is not saved and shows an error instead. The dialog still
                    // closes, because the positive button always dismisses it.
                    if(!TextUtils.isEmpty(note)) {
                        saveMarkerNote(context, pMarker, pUserPin, note);

                    } else {
                        AlertUtil.createToast().setMessageResource(R.string.empty_note_error).show();
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, whichButton) -> {
                    // Cancel
                })
                .create().show();
    }

    /**
     * Store the note of a pin and refresh its marker.
     *
     * @param pContext
     * @param pMarker
     * @param pUserPin
     * @param pNote
     */
    private static void saveMarkerNote(Context pContext, final Marker pMarker, final long pUserPin, final String pNote) {
        // Create a new note entry
        PersistentStorage ps = new PersistentStorage();
        ps.open(pContext);
        // Storage is written before the marker changes, so a later loadMarkerNote returns the new
        // text.
        ps.updateUserLocationLabel(pUserPin, pNote);
        ps.close();

        // Cause the map to update
        pMarker.setTitle(pNote);
        pMarker.hideInfoWindow();
        pMarker.showInfoWindow();
    }

    /**
     * Remove the current profile's pin.
     */
    private static void deleteUserPin(Context pContext, Marker pMarker, long pProfilePinId) {
        // Remove the custom pin locally
        PersistentStorage ps = new PersistentStorage();
        ps.open(pContext);
        // Only the local copy is removed. Nothing here sends the deletion anywhere.
        ps.deleteUserLocation(pProfilePinId);
        ps.close();

        // Cause the map to update
        pMarker.remove();
    }

    /**
     * Replace the user pin with another from a list of resources.
     *
     * @param pContext
     * @param pProfilePinId
     * @param pMarker
     */
    private static void replaceUserPin(
            Context pContext,
            long pProfilePinId,
            String pResourcePath,
            GoogleMap pMap,
            Marker pMarker) {

        PersistentStorage ps = new PersistentStorage();
        ps.open(pContext);
        ps.updateUserLocationIcon(pProfilePinId, pResourcePath);
        ps.close();

        pMap.addMarker(createMarkerOptions(pContext,
                pMarker.getPosition(),
                pResourcePath,
                pMarker.getTitle(),
                pProfilePinId));

        // Cause the map to update
        pMarker.remove();
    }

    /**
     * Build the marker options for a user pin.
     *
     * @param pContext
     * @param pPosition
     * @param pResourcePath
     * @param pTitle
     */
    public static MarkerOptions createMarkerOptions(
            Context pContext,
            LatLng pPosition,
            String pResourcePath,
            String pTitle,
            long pPinId) {

        // The id has the form TYPE-pinId-resourcePath, for example "USER_PIN-17-pin_red".
        String markerId = buildMarkerId(pPinId, pResourcePath);

        MarkerOptions marker = new MarkerOptions();
        marker.position(pPosition);
        marker.title(pTitle);
        marker.snippet(markerId);
        marker.draggable(true);

        // An empty resource path leaves the default marker icon in place.
        if(!TextUtils.isEmpty(pResourcePath)) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(
                    Reflect.getResourceId("drawable", pResourcePath));
            if (icon != null) {
                marker.icon(icon);
            }
        }

        return marker;
    }

    /**
     * Access the pin labels used for customisation of pins.
     *
     * @param context
     */
    public static String[] getPinLabels(Context context) {
        String[] resources = context.getResources().getStringArray(R.array.pin_marker_labels);
        // Keep this array in the same order and length as getPinResources. showMarkerMenu pairs
        // the two arrays by index.
        return Settings.getStringArray("my_pin_marker_labels", resources);
    }

    /**
     * Access the pin resources used for customisation of pins.
     *
     * @param context
     */
    public static String[] getPinResources(Context context) {
        String[] resources = context.getResources().getStringArray(R.array.pin_marker_resources);
        return Settings.getStringArray("my_pin_marker_resources", resources);
    }

    /**
     * Get the options for the sharing dialog.
     *
     * @param context
     */
    private static String[] getShareOptions(Context context) {
        // The share entry appears, and comes first, only when CONFIG enables pin sharing.
        if(CONFIG.isShareMyPin()) {
            return new String[] {
                    context.getString(R.string.share_pin),
                    context.getString(R.string.my_pin)
            };

        } else {
            return new String[] {
                    context.getString(R.string.my_pin)
            };
        }
    }

    //#################### UTIL ####################

    /**
     * Build a pin id using the related type and Model id.
     */
    public static String buildMarkerId(long id, String value) {
        return Map_F.MarkerObject.TYPE.USER_PIN.name() + "-" + id + "-" + value;
    }
}
