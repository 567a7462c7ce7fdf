/*
 * Builds and binds the header at the top of a details screen: title, subtitle, category label,
 * header image and, for the signed-in attendee's own record, profile-editing controls. createView
 * inflates a layout for the configured HeaderType and hands it to bindHeaderView, which refresh
 * calls again on the same view after invalidating the data object. Image loading, tap-to-zoom and
 * the edit-profile flow all start from that bind. The edit button either opens the manual editor
 * directly or shows a chooser whose choice opens the editor or links a social network and then
 * refreshes the header. styleOptions sets the header type, text alignment, blur and rounding.
 */
package com.selbero.azimov.pojo.sections;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.makeramen.roundedimageview.RoundedImageView;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.DetailsType;
import com.selbero.azimov.enums.HeaderType;
import com.selbero.azimov.fragments.ChangeProfileImageDialogFragment;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.model.EventObj;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.IndexCategory;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.AzimovButton;
import com.selbero.azimov.view.AzimovImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Display the header section fixtures.
 */
public class HeaderSectionImpl extends DetailsSectionImpl {

  /**
   * Set on each bind from the inflated layout; it is null for TITLE headers, and loadHeaderImage
   * checks for that before using it.
   */
  protected ImageView headerImage;
  protected ImageView overlayImage;
  /**
   * Once set, loadHeaderImage skips its URL loading, so a supplied bitmap is not replaced by a
   * download on later binds.
   */
  private Bitmap headerBitmap;
  /**
   * The host fragment, held weakly; it becomes the target of the change-photo dialog so that
   * dialog can hand its result back.
   */
  private WeakReference<Fragment> fragmentRef;

  public HeaderSectionImpl(Cursor cursor, DetailsView detailsView, DataObject dataObject) {
    super(cursor, detailsView, dataObject);
    fragmentRef = detailsView.getFragmentReference();
  }

  /**
   * Profile editing options.
   */
  private enum EditProfileSource {
    MANUAL, LINKEDIN
  }

  /**
   * Builds the chooser from a comma-separated list such as "manual,linkedin". An entry is offered
   * only if it has an "edit_profile_<entry>" string and its upper-cased form names an
   * EditProfileSource. The two lists grow together, so a tapped index maps to its source. With
   * "manual,twitter" and both strings present, "twitter" fails valueOf and is logged, and the
   * dialog shows one option.
   */
  private void showEditProfileDialog(String sources) {
    final String[] importSources = sources.split(",");
    List<String> options = new ArrayList<>();
    List<EditProfileSource> importProfileSources = new ArrayList<>();
    for (String source : importSources) {
      String option = Reflect.getStringResource("edit_profile_" + source);
      if (option != null) {
        try {
          importProfileSources.add(EditProfileSource.valueOf(source.toUpperCase(Locale.US)));
          options.add(option);
        } catch (IllegalArgumentException e) {
          Log.verbose("HeaderSectionImpl", "Unknown profile import source: " + source);
        }
      }
    }

    // No dialog is shown once the section has lost its activity.
    Activity activity = getActivity();
    if (activity != null) {
      new AlertDialog.Builder(activity)
          .setTitle(SEMANTICS.editProfileDialogTitle())
          .setItems(
              options.toArray(new CharSequence[options.size()]),
              (dialog, which) -> onEditProfileSourceChosen(importProfileSources, activity, dialog, which))
          .create()
          .show();
    }
  }

  /**
   * Adds a tappable change-photo strip along the bottom of the header image container. It returns
   * true without adding anything when neither profile upload nor change-photo sources are
   * configured, or when no attendee is signed in; otherwise it returns false.
   */
  private boolean addEditProfileView(View view) {
    String changePhotoSources = CONFIG.getChangePhotoSources();
    if (!CONFIG.isAttendeeAllowProfileUpload() && TextUtils.isEmpty(changePhotoSources)) {
      return true;
    }

    if (AttendeeApi.getInstance().getAttendee() == null) {
      return true;
    }
    RelativeLayout relativeLayout = view.findViewById(R.id.header_image_container);
    // Re-binding on refresh calls this again, so the tag check keeps the strip from being added
    // twice.
    if (relativeLayout.findViewWithTag("HEADER_CHANGE_PROFILE_IMAGE") != null) {
      return false;
    }
    LayoutInflater inflater = LayoutInflater.from(view.getContext());
    View changeProfileImage = inflater.inflate(R.layout.header_change_profile_image, relativeLayout, false);
    changeProfileImage.setTag("HEADER_CHANGE_PROFILE_IMAGE");
    RelativeLayout.LayoutParams layoutParams =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    relativeLayout.addView(changeProfileImage, layoutParams);
    changeProfileImage.setOnClickListener(this::showChangeProfileImageDialog);
    return false;
  }

  /**
   * Applies only to the signed-in attendee's own record when profile editing is enabled: it puts
   * the header in a vertical layout with an edit button below it. The tag marks a view that is
   * already the wrapper, so passing that view again returns it unchanged.
   */
  private View wrapWithEditProfileHeader(View view) {
    if (CONFIG.isAttendeesEnableProfileEditing() && dataObject.hasTypeName("attendee") && isCurrentAttendee()) {
      if (!"HEADER_WITH_EDIT_PROFILE".equals(view.getTag())) {
        LinearLayout containerLayout = new LinearLayout(view.getContext());
        containerLayout.setTag("HEADER_WITH_EDIT_PROFILE");
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        containerLayout.addView(view);
        addEditProfileButton(containerLayout);
        view = containerLayout;
      }
    }
    return view;
  }

  private Drawable getPlaceholderDrawable() {
    ViewUtil.PLACEHOLDER_TYPE placeHolderType = getPlaceholderType();
    return ViewUtil.getPlaceholderDrawableWithText(getContext(), placeHolderType, "details_");
  }

  /**
   * Makes the image open a full-screen viewer of url when tapped. The zoom icon is shown only when
   * zoom is requested, an icon view exists and the config flag is on.
   */
  private void setImageClickToZoom(final ImageView imageView,
      ImageView imageTileView,
      boolean enableZoom,
      final Drawable placeHolder,
      final String url) {
    if (enableZoom && imageTileView != null && CONFIG.isDetailsHeaderPictureZoomIcEnable()) {
      imageTileView.setVisibility(View.VISIBLE);
    }
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
          // The override adds a spoken announcement when the full-screen window appears; other
          // accessibility events get the default handling.
          final Dialog builder = new Dialog(fragmentActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
              if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                event.getText().add(context.getString(R.string.zoomed_image_dialog_announcement));
                return true;
              }
              return super.dispatchPopulateAccessibilityEvent(event);
            }
          };

          // The viewer loads the same url and shows the header placeholder while it downloads;
          // tapping anywhere on it dismisses the dialog.
          final AzimovImageView fullImageView = new AzimovImageView(getContext());
          ImageUtil.PopulateImageView populateImageView = ImageUtil.PopulateImageView.ofUrl(fullImageView, url);
          populateImageView.setPlaceholder(placeHolder);
          populateImageView.start();
          fullImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT));
          fullImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              builder.dismiss();
            }
          });
          fullImageView.setContentDescription(context.getString(R.string.zoomed_image_description));

          // Start the dialog that'll hide itself on click
          builder.setContentView(fullImageView);
          builder.show();
        }
      }
    });

    imageView.setContentDescription(Controller.getAppContext().getString(R.string.header_image_description));
  }

  /**
   * Casts dataObject to Attendee, so callers must first confirm the type name is "attendee"; both
   * callers do this with a short-circuit check. It then compares the record's serial with the
   * signed-in attendee's id.
   */
  private boolean isCurrentAttendee() {
    Attendee attendee = (Attendee) dataObject;
    long currentAttendeeId = AttendeeApi.getInstance().getAttendeeId();
    return attendee.getSerial() == currentAttendeeId;
  }

  /**
   * The host fragment is made the dialog's target so the dialog's result can return to it; the
   * request code is passed with it.
   */
  private void showChangeProfileImageDialog(View v) {
    if (getActivity() != null) {
      ChangeProfileImageDialogFragment fragment = new ChangeProfileImageDialogFragment();
      fragment.setTargetFragment(fragmentRef.get(), 63);
      fragment.show(getActivity().getSupportFragmentManager(), "dialog");
    }
  }

  /**
   * Reached after a network link attempt; the result is not inspected. The rebind is posted to the
   * main thread because it touches views.
   */
  private void onProfileImageChanged(Boolean changed) {
    Util.runOnMainThread(this::refresh);
  }

  /**
   * which indexes the list built alongside the dialog options, so it maps to the tapped source.
   * MANUAL opens the local editor; any other source is linked as a social network.
   */
  private void onEditProfileSourceChosen(List<EditProfileSource> sources,
      Activity activity,
      DialogInterface dialog,
      int which) {
    EditProfileSource source = sources.get(which);

    if (source == EditProfileSource.MANUAL) {
      openManualProfileEditor();
    } else {
      // Relies on SocialNetwork having a constant with the same name, such as LINKEDIN; valueOf
      // throws if there is none.
      SocialNetwork provider = SocialNetwork.valueOf(source.name());
      AttendeeApi.getInstance().linkNetwork(activity, provider, result -> onProfileImageChanged(result));
    }
  }

  /**
   * When the configured sources are exactly "manual" after trimming, the editor opens directly
   * with no chooser. Anything else, even "manual,linkedin", goes through the dialog.
   */
  private void onEditProfileButtonClick() {
    String importProfileSources = CONFIG.getImportProfileSources().trim();
    if (importProfileSources.equals(EditProfileSource.MANUAL.toString().toLowerCase())) {
      openManualProfileEditor();
    } else {
      showEditProfileDialog(importProfileSources);
    }
  }

  /**
   * Opens the data object's own screen in editing mode.
   */
  private void openManualProfileEditor() {
    Nav nav = new Nav(dataObject);
    nav.setEditing(true);
    ReplaceInfoUtil.openNav(nav);
  }

  /**
   * Binds dataObject into view for the given header type and returns the view to show, which may
   * be a new wrapper around it. createView calls it with a fresh layout and refresh calls it with
   * the existing one, so each step either overwrites earlier state or checks a tag so that
   * repeating it changes nothing.
   */
  protected View bindHeaderView(HeaderType headerType, View view, int textAlignment) {
    final ImageView extendsArrow;
    TextView title;
    TextView subtitle;
    final DataObject model = dataObject;

    // Find the views
    if (headerType == HeaderType.WIDE) {
      headerImage = view.findViewById(R.id.wide_header_image);
      overlayImage = view.findViewById(R.id.wide_header_zoom_icon);
      extendsArrow = view.findViewById(R.id.wide_header_extends_arrow);
      title = view.findViewById(R.id.header_title);
      subtitle = view.findViewById(R.id.header_subtitle);
    } else {
      // TITLE headers hide the whole image area and set headerImage to null, so no image is loaded
      // for them.
      if (headerType == HeaderType.TITLE) {
        headerImage = null;
        view.findViewById(R.id.header_image_container).setVisibility(View.GONE);
        view.findViewById(R.id.header_image_frame).setVisibility(View.GONE);
      } else {
        headerImage = view.findViewById(R.id.header_image);
        overlayImage = view.findViewById(R.id.header_zoom_icon);
      }
      extendsArrow = view.findViewById(R.id.header_extends_arrow);
      title = view.findViewById(R.id.header_title);
      subtitle = view.findViewById(R.id.header_subtitle);
    }

    // style event, index category labels.
    EventCategory eventCategory;
    IndexCategory indexCategory;
    String backgroundColor;
    String foregroundColor;
    // Event labels need the category-colour config flag; the index labels below are styled without
    // it. In both cases the label is shown only when the background and text colours are
    // non-empty, and each colour is applied only if it parses.
    if (isType(DetailsType.EVENT)) {
      if (CONFIG.isEnableDetailsHeaderCategoryColor()) {
        eventCategory = ((Event) dataObject).getCategoryWithColor();
        if (eventCategory != null) {
          backgroundColor = eventCategory.getBackgroundColor();
          foregroundColor = eventCategory.getTextColor();
          if (!TextUtils.isEmpty(backgroundColor) && !TextUtils.isEmpty(foregroundColor)) {
            TextView textView = view.findViewById(R.id.header_category_label);
            if (textView != null) {
              Integer bColor = ViewUtil.parseHexColor(backgroundColor);
              if (bColor != null) {
                textView.setBackgroundColor(bColor);
              }

              Integer fColor = ViewUtil.parseHexColor(foregroundColor);
              if (fColor != null) {
                textView.setTextColor(fColor);
              }
              textView.setText(eventCategory.name());
              textView.setVisibility(View.VISIBLE);
            }
          }
        }
      }
    } else if (isType(DetailsType.INDEX)) {
      indexCategory = ((Index) dataObject).getCategoryWithColor(getContext());
      if (indexCategory != null) {
        backgroundColor = indexCategory.getBackgroundColor();
        foregroundColor = indexCategory.getTextColor();
        if (!TextUtils.isEmpty(backgroundColor) && !TextUtils.isEmpty(foregroundColor)) {
          TextView textView = view.findViewById(R.id.header_category_label);
          if (textView != null) {
            Integer bColor = ViewUtil.parseHexColor(backgroundColor);
            if (bColor != null) {
              textView.setBackgroundColor(bColor);
            }

            Integer fColor = ViewUtil.parseHexColor(foregroundColor);
            if (fColor != null) {
              textView.setTextColor(fColor);
            }
            textView.setText(indexCategory.name());
            textView.setVisibility(View.VISIBLE);
          }
        }
      }
    }

    // Check if the extend arrow view should be shown
    if (model instanceof EventObj) {
      // The arrow appears only when the quick-play config is on and media links are present.
      // Tapping it opens the media chooser only when an activity exists and the network is
      // available.
      if (CONFIG.isQuickplayDetailsHeaderEnable() && ((EventObj) model).hasMediaLinks(getContext())) {
        extendsArrow.setVisibility(View.VISIBLE);
        extendsArrow.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            FragmentActivity activity = getActivity();
            if (activity != null && NetworkUtil.isNetworkAvailable()) {
              ((EventObj) model).showMediaChooser(activity);
            }
          }
        });
      }
    }

    // Set the common view fixtures
    title.setText(model.name());
    title.setGravity(textAlignment);

    String descriptionText = model.getSubtitle();

    // With no subtitle and the config flag on, the category names are used instead; if those are
    // also empty, the subtitle view is hidden.
    if (TextUtils.isEmpty(descriptionText) && CONFIG.isShowDetailsSubtitleCategories()) {
      descriptionText = model.getCategoryNames();
    }

    if (!TextUtils.isEmpty(descriptionText)) {
      subtitle.setText(descriptionText);
      subtitle.setGravity(textAlignment);
      subtitle.setVisibility(View.VISIBLE);
    } else {
      subtitle.setVisibility(View.GONE);
    }

    // Only WIDE headers request the zoom icon.
    boolean firstTile = headerType == HeaderType.WIDE;

    loadHeaderImage(firstTile);
    // A view that already has a parent cannot be added to the wrapper layout, so wrapping happens
    // only on a detached view, such as the freshly inflated one from createView.
    if (view.getParent() == null) {
      view = wrapWithEditProfileHeader(view);
    }

    // Uses the same attendee check as the wrapper, but the photo strip is added whenever the
    // record is the signed-in attendee's, whether or not profile editing is enabled.
    if (dataObject.hasTypeName("attendee") && isCurrentAttendee()) {
      addEditProfileView(view);
    }

    // Header colours are applied here from the header-specific colour resources, with empty
    // strings passed for the two text arguments.
    ViewUtil.styleSectionView(activityRef.get(),
        view,
        "",
        "",
        R.color.header_section_style_primary,
        R.color.header_section_style_secondary);

    return view;
  }

  /**
   * Applied at once if the image view is bound, and kept so that later binds skip loading from the
   * URL.
   */
  public void setHeaderBitmap(Bitmap headerBitmap) {
    this.headerBitmap = headerBitmap;
    if (headerImage != null) {
      headerImage.setImageBitmap(headerBitmap);
    }
  }

  @Override
  protected View createView(ViewGroup container) {
    // Inflates the layout for the configured type and binds it; the text alignment also depends on
    // that type.
    HeaderType headerType = getHeaderType();
    View view = ViewUtil.inflateHeaderView(getActivity(), headerType);
    return bindHeaderView(headerType, view, getTextAlignment(headerType));
  }

  /**
   * Adds a full-width button with 10 dp margins on every side, coloured from theme resources, at
   * the end of the given layout; in the wrapper this places it under the header.
   */
  protected void addEditProfileButton(LinearLayout view) {
    Button editProfile = new AzimovButton(view.getContext());
    editProfile.setText(getEditProfileButtonText());
    editProfile.setTextColor(Theme.getColor(getContext(), R.color.edit_profile_button_text));

    Theme.DrawableBuilder backgroundDrawable = Theme.DrawableBuilder.create(getContext());
    backgroundDrawable.setResource(R.color.edit_profile_button_background);
    Reflect.setBackground(editProfile, backgroundDrawable.build());
    editProfile.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onEditProfileButtonClick();
      }
    });
    LinearLayout.LayoutParams layoutParams =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    int margin = Util.dpToPx(10);
    layoutParams.setMargins(margin, margin, margin, margin);
    view.addView(editProfile, layoutParams);
  }

  public void refreshPlaceholderImage() {
    headerImage.setImageDrawable(getPlaceholderDrawable());
  }

  /**
   * Overridable button label; by default it is the shared edit text.
   */
  protected String getEditProfileButtonText() {
    return SEMANTICS.editButton();
  }

  /**
   * Invalidates the data object first so the rebind reads current values. It then rebinds onto the
   * existing view if one has been created, and finally lets the base class refresh.
   */
  @Override
  public void refresh() {
    dataObject.invalidate();

    if (this.view != null) {
      HeaderType headerType = getHeaderType();
      bindHeaderView(headerType, this.view, getTextAlignment(headerType));
    }

    super.refresh();
  }

  /**
   * Checks the types in the order event, index, venue, attendee, and falls back to GENERIC.
   */
  public ViewUtil.PLACEHOLDER_TYPE getPlaceholderType() {
    return isType(DetailsType.EVENT) ? ViewUtil.PLACEHOLDER_TYPE.EVENT
        : isType(DetailsType.INDEX) ? ViewUtil.PLACEHOLDER_TYPE.INDEX
        : isType(DetailsType.VENUE) ? ViewUtil.PLACEHOLDER_TYPE.VENUE
        : isType(DetailsType.ATTENDEE) ? ViewUtil.PLACEHOLDER_TYPE.ATTENDEE
        : ViewUtil.PLACEHOLDER_TYPE.GENERIC;
  }

  /**
   * Reads "type" from styleOptions, defaulting to "default", and upper-cases it with Locale.US so
   * "wide" matches WIDE whatever the device locale. Missing options give DEFAULT; an unknown value
   * such as "banner" also gives DEFAULT, after a debug log.
   */
  protected HeaderType getHeaderType() {
    if (styleOptions == null) {
      return HeaderType.DEFAULT;
    }
    try {
      return HeaderType.valueOf(styleOptions.optString("type", "default").toUpperCase(Locale.US));
    } catch (IllegalArgumentException e) {
      Log.debugWithThrowable("HeaderSectionImpl", "Unknown HeaderType " + styleOptions.optString("type"), e);
      return HeaderType.DEFAULT;
    }
  }

  /**
   * Returns a Gravity value, with 0 meaning none was chosen. A missing "text_alignment" key reads
   * as "left" and gives START. An unrecognised value such as "justify", or no styleOptions at all,
   * leaves 0; then WIDE_XL, WIDE and CENTERED headers fall back to CENTER_HORIZONTAL and other
   * types keep 0.
   */
  protected int getTextAlignment(HeaderType headerType) {
    int textAlignment = 0;

    if (styleOptions != null) {
      String textAlignStr = styleOptions.optString("text_alignment", "left");
      if (textAlignStr == null) {
        textAlignStr = "";
      }
      switch (textAlignStr) {
        case "centered":
          textAlignment = Gravity.CENTER_HORIZONTAL;
          break;
        case "left":
          textAlignment = Gravity.START;
          break;
        case "right":
          textAlignment = Gravity.END;
          break;
      }
    }
    if (headerType != null && textAlignment == 0) {
      switch (headerType) {
        case WIDE_XL:
        case WIDE:
        case CENTERED:
          textAlignment = Gravity.CENTER_HORIZONTAL;
          break;
        default:
          break;
      }
    }
    return textAlignment;
  }

  /**
   * Does nothing for headers without an image view, and loads nothing once a bitmap has been
   * supplied. With a non-empty url, the image becomes tappable for zoom and loads from url;
   * otherwise it loads from the description value. Transitions are turned off for both loads.
   */
  protected void loadHeaderImage(boolean enableZoom) {
    Drawable placeHolder = getPlaceholderDrawable();
    if (headerImage != null) {
      if (headerBitmap == null) {
        ImageUtil.PopulateImageView populateImageView;
        String largePicUrl = dataObject.getDescription();
        String url = dataObject.getUrl();
        if (!TextUtils.isEmpty(url)) {
          setImageClickToZoom(headerImage, overlayImage, enableZoom, placeHolder, url);
        }
        if (!TextUtils.isEmpty(url)) {
          // Unless "blur_picture_big" is 1, a cached bitmap for the description value replaces the
          // placeholder, so an image already in the cache is shown while url downloads.
          if (styleOptions == null || styleOptions.optInt("blur_picture_big", 0) != 1) {
            Bitmap cachedBitmap = ImageUtil.getCachedBitmap(largePicUrl);
            if (cachedBitmap != null) {
              placeHolder = ImageUtil.toDrawable(getContext(), cachedBitmap);
            }
          }

          populateImageView = ImageUtil.PopulateImageView.ofUrl(headerImage, url);
          populateImageView.setPlaceholder(placeHolder);
          populateImageView.setNoTransition(true);
          populateImageView.start();
        } else {
          populateImageView = ImageUtil.PopulateImageView.ofUrl(headerImage, largePicUrl);
          populateImageView.setPlaceholder(placeHolder);
          populateImageView.setNoTransition(true);
          populateImageView.start();
        }
      }
      // Oval cropping applies only when the view is a RoundedImageView and "rounded" is 1; it runs
      // even when a bitmap was supplied.
      if (headerImage instanceof RoundedImageView && styleOptions != null
          && styleOptions.optInt("rounded", 0) == 1) {
        ((RoundedImageView) headerImage).setOval(true);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
      }
    }
  }

  /**
   * bindHeaderView applies its own styling through ViewUtil.styleSectionView.
   */
  @Override
  protected boolean shouldStyleViews() {
    return false;
  }

  @Override
  public boolean isExpandable() {
    return false;
  }
}
