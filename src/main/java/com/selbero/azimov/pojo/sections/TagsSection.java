/*
 * Shows the tags selected for an attendee as tag views in a flow container, plus edit and add
 * controls that appear only when the attendee is the user's own. A tags controller exists only for
 * objects whose type name is "attendee"; without one, no tags load and the section is hidden
 * unless it is the user's own attendee. createView inflates the layout, wires the buttons, loads
 * the tags and sets button visibility. refresh clears and reloads the tags from a fresh
 * controller, then rechecks the buttons, before the superclass refresh. Clicks open either the tag
 * selection route or the read-only tags route, each carrying the object's serial.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.TagsControllerImpl;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.interfaces.TagsController;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SectionUtil;
import com.selbero.azimov.view.FlowLayout;
import com.selbero.azimov.view.TagView;

import java.util.Collection;

/**
 * Class to represent the tags section in an attendee details screen.
 */
public class TagsSection extends DetailsSectionImpl {

  /**
   * Null until createView runs; refresh treats null as "view not built yet" and skips the reload.
   */
  private ViewGroup tagsContainer;

  private TextView footerText;

  /**
   * Replaced on each loadTags call; stays null while there is no controller.
   */
  private Collection<Tag> tags;


  /**
   * Shown only when the own attendee already has tags; it opens the selection screen to edit them.
   */
  private View selectionButton;

  /**
   * Shown only when the own attendee has no tags yet; the footer text follows its visibility.
   */
  private View tagsButton;


  /**
   * Null for any object that is not an attendee, and every use checks for that.
   */
  private TagsController tagsController;

  public TagsSection(Cursor event, DetailsView detailsView, DataObject dataObject) {
    super(event, detailsView, dataObject);
    initController();
  }

  /**
   * Needs tags to be non-null, so it is only called from loadTags after the assignment; each tag
   * adds one view and nothing is removed here.
   */
  private void addTagViews() {
    for (Tag tag : tags) {

      TagView layout = new TagView(tag, nav, tagsContainer);
      // Tag views are made non-clickable, so the chips take no clicks of their own in this
      // section.
      layout.setClickable(false);
      tagsContainer.addView(layout);
    }
  }

  private void initController() {
    if ("attendee".equals(dataObject.getTypeName())) {
      // The controller is keyed by the serial as a string and is rebuilt on each refresh, so it
      // reflects the current selection.
      tagsController = new TagsControllerImpl(String.valueOf(dataObject.getSerial()));
    }
  }

  private void loadTags() {
    // Without a controller, tags keeps its previous value and no views are added.
    if (tagsController != null) {
      tags = tagsController.getSelectedTags();
      addTagViews();
    }
  }

  private void onEditClick(View v) {
    // Editing and adding both go to the selection screen; only the row click opens the read-only
    // list.
    openTags(true);
  }

  private void onAddClick(View v) {
    openTags(true);
  }

  private void onTagsClick(View v) {
    openTags(false);
  }

  private void openTags(boolean toEdit) {
    String route = toEdit ? "/tags_selection" : "/tags";

    Nav targetNav = new Nav(route);
    targetNav.setSerial(String.valueOf(dataObject.getSerial()));

    ReplaceInfoUtil.openNav(targetNav);
  }

  private void updateButtonVisibility() {

    // Example: for the own attendee with no tags, the selection button is gone, while the add
    // button and footer are visible; once a tag exists, only the selection button shows.
    boolean tagsEditable = SectionUtil.isOwnAttendee(dataObject);
    if (tagsEditable) {

      boolean hasTags = tagsController != null && tagsController.hasSelectedTags();

      selectionButton.setVisibility(hasTags ? View.VISIBLE : View.GONE);
      tagsButton.setVisibility(hasTags ? View.GONE : View.VISIBLE);

      // The footer describes the add action, so it copies the add button's visibility instead of
      // being computed separately.
      footerText.setVisibility(tagsButton.getVisibility());

    } else {
      selectionButton.setVisibility(View.GONE);
      tagsButton.setVisibility(View.GONE);
      footerText.setVisibility(View.GONE);
    }
  }

  @Override
  protected View createView(ViewGroup layout) {

    // Inflated with attachToRoot false; the caller adds the returned view itself.
    View v = LayoutInflater.from(context).inflate(R.layout.section_tags, layout, false);

    // All the view fields must be assigned here before updateButtonVisibility runs, because it
    // dereferences them without null checks.
    tagsContainer = (FlowLayout) v.findViewById(R.id.tags_container);

    TextView headerLabel = v.findViewById(R.id.tags_header_label);

    TextView buttonLabel = v.findViewById(R.id.tags_add_button_label);
    footerText = v.findViewById(R.id.tags_add_description);

    footerText.setText(SEMANTICS.sectionAddTagDescription());

    selectionButton = v.findViewById(R.id.tags_selection_button);

    tagsButton = v.findViewById(R.id.tags_add_button);

    // Buttons get labels and listeners only when editable. Otherwise updateButtonVisibility keeps them
    // hidden.
    if (SectionUtil.isOwnAttendee(dataObject)) {
      headerLabel.setText(SEMANTICS.sectionEditTags());
      buttonLabel.setText(SEMANTICS.sectionAddTagButton());

      selectionButton.setOnClickListener(this::onEditClick);

      tagsButton.setOnClickListener(this::onAddClick);
    }

    // The row listener is set for every viewer, so anyone who can see the section can open the
    // read-only tags screen.
    v.findViewById(R.id.tags_row).setOnClickListener(this::onTagsClick);

    loadTags();
    updateButtonVisibility();

    return v;
  }

  @Override
  public DetailsSection.Status getStatus() {
    // The own attendee always sees the section, even with no tags, so that tags can be added.
    boolean tagsEditable = SectionUtil.isOwnAttendee(dataObject);

    if (tagsEditable) {
      return DetailsSection.Status.VISIBLE;
    }

    // Other viewers see it only when the attendee has selected tags; a missing controller means
    // hidden.
    if (tagsController != null && tagsController.hasSelectedTags()) {
      return DetailsSection.Status.VISIBLE;
    }

    return DetailsSection.Status.HIDDEN;
  }

  @Override
  public void refresh() {

    // removeAllViews runs first because addTagViews only appends, and a reload would otherwise
    // show each tag twice; a hidden section keeps its old views.
    if (tagsContainer != null && getStatus() == DetailsSection.Status.VISIBLE) {
      tagsContainer.removeAllViews();
      initController();
      loadTags();
    }

    // view comes from the superclass and is null before the layout exists, when the button fields
    // are still unset.
    if (view != null) {
      updateButtonVisibility();
    }

    super.refresh();
  }

}
