package com.selbero.azimov.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.Profile;
import com.pritelor.core.user.UserManager;
import com.pritelor.core.user.UserManagerExtKt;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovButton;

/**
 * Fragments which presents the user with a dialog allowing it to choose an
 * action to take
 *
 */
public class ChangeProfileImageDialogFragment extends DialogFragment {

  private Button uploadButton;

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.G0, container, false);
   }

  @Override
  public void onViewCreated(final View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);

    // photo sources
    String sources = CONFIG.getChangePhotoSources();
    // Upload and remove are shown only when profile upload is allowed. The takePhoto button is
    // shown only when the profile has a first or last name.
    boolean allowUpload = CONFIG.isAttendeeAllowProfileUpload();
    Profile profile = UserManagerExtKt.getCurrentProfile(
        Product.getInstance().getAppComponent(UserManager.class));
    boolean hasName = profile != null && (Util.isNotEmpty(profile.getFirstName())
        || Util.isNotEmpty(profile.getLastName()));

    LinearLayout container = v.findViewById(R.id.Q);

    // first button
    Button takePhoto = v.findViewById(R.id.h5);
    takePhoto.setTextColor(Theme.getColor(getContext(), R.color.M0));
    takePhoto.setOnClickListener(this::onGalleryClicked);

    // second button
    uploadButton = v.findViewById(R.id.R);
    uploadButton.setTextColor(Theme.getColor(getContext(), R.color.M0));

    // This makes uploadButton visible, but the visibility set at the end of this method overrides
    // it, so that later line decides.
    setupPhotoButton();

    // and now a remove button
    Button remove = v.findViewById(R.id.L1);
    remove.setTextColor(Theme.getColor(getContext(), R.color.M0));
    remove.setOnClickListener(this::onRemoveClicked);

    // custom buttons
    if (!TextUtils.isEmpty(sources)) {

      // split and add
      String[] split = sources.split(",");
      // Each comma-separated source becomes a button. A source with no "change_photo_import_" plus
      // trimmed-name string is skipped.
      for (String source : split) {

        // trim the source as it might contain some indenting
        // spaces etc.
        String type = source.trim();

        // create button
        Button btn = new AzimovButton(
            getActivity(),
            null,
            R.attr.a);
        btn.setTextColor(Theme.getColor(getContext(), R.color.M0));

        // get label
        String label = Reflect.getStringByName("change_photo_import_" + type);
        // Buttons are inserted at index 2, so each one pushes the earlier ones down. For sources
        // "a,b", b ends up above a.
        if (Util.isNotEmpty(label)) {
          btn.setText(label);
          btn.setOnClickListener(view -> launchFilePicker(type, view));
          btn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

          // add to container
          container.addView(btn, 2, new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT
          ));
        }
      }
    }

    // update visibility
    takePhoto.setVisibility(hasName ? View.VISIBLE : View.GONE);
    uploadButton.setVisibility(allowUpload ? View.VISIBLE : View.GONE);
    remove.setVisibility(allowUpload ? View.VISIBLE : View.GONE);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.setTitle(SEMANTICS.detailAttendeeAlertUploadImageAlertTitle());
    return dialog;
  }

  /**
   * Launches a specific file picker
   *
   * @param type {@link String}
   * @param view {@link View}
   */
  private void launchFilePicker(String type, View view) {
    // create intent
    Intent intent = new Intent();
    // The trimmed source becomes the intent's type. The intent carries no action.
    intent.setType(type);

    // dispatch as file picker
    dispatchResult(9453, intent);
  }

  /**
   * Dispatch the result to the owning fragment
   *
   * @param resultCode {@link Integer}
   * @param data       {@link Intent}
   */
  private void dispatchResult(int resultCode, Intent data) {
    // the fragment where we dispatch this to
    Fragment p = getTargetFragment();
    // Each button sends its own fixed result code, with getTargetRequestCode() as the request code, to the fragment
    // from getTargetFragment(), which tells the actions apart by that code. The dialog closes even when there is
    // no such fragment.
    if (p != null) {
      p.onActivityResult(
        getTargetRequestCode(),
        resultCode,
        data);
    }

    // close
    dismissAllowingStateLoss();
  }

  /**
   * Setup photo button
   */
  private void setupPhotoButton() {
    uploadButton.setVisibility(View.VISIBLE);
    uploadButton.setOnClickListener(this::onTakePhotoClicked);
  }

  /**
   * Handles the take a photo button clicked
   *
   * @param view {@link View}
   */
  private void onTakePhotoClicked(View view) {
    // dispatch the result and close this dialog
    dispatchResult(644, null);
  }

  /**
   * Handles the gallery button clicked
   *
   * @param view {@link View}
   */
  private void onGalleryClicked(View view) {
    // dispatch the result and close this dialog
    dispatchResult(734, null);
  }

  /**
   * Handles the remove button clicked
   *
   * @param view {@link View}
   */
  private void onRemoveClicked(View view) {
    // dispatch the result and close this dialog
    dispatchResult(24525, null);
  }
}
