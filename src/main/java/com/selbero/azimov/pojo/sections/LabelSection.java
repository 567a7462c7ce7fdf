/*
 * Shows one section header above a group of sections and keeps it visible only while some section
 * in the group is visible and a title exists. addSection registers this label as each section's
 * update listener, takes the title from the first section that has one, and recounts visibility;
 * later status changes come back through updateStatus. getView must run before addSection, because
 * the title and visibility steps use the views it builds.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.listeners.SectionUpdateListener;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.Themer;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LabelSection implements DetailsSection,SectionUpdateListener {

  private HeaderView headerView;

  private TextView titleView;


  /**
   * Stays HIDDEN until updateStatus finds a visible member.
   */
  private DetailsSection.Status status = DetailsSection.Status.HIDDEN;

  private List<DetailsSection> sections = new ArrayList<>();

  private String title = "";

  /**
   * For example, with two members, one of them VISIBLE, and the title "Speakers", the header is
   * shown; an empty title keeps it gone regardless of the members.
   */
  private void updateVisibility() {
    if (DetailsSection.Status.VISIBLE.equals(status) && !TextUtils.isEmpty(title)) {
      headerView.setVisibility(View.VISIBLE);
    } else {
      headerView.setVisibility(View.GONE);
    }
  }

  /**
   * Only the first non-empty title is used; once title is set, later sections do not change it.
   * When the theme integer is 1 the title is upper-cased, and the text size and style come from
   * theme values with resource fallbacks.
   */
  private void applyTitle(DetailsSection section) {
    if (TextUtils.isEmpty(title)) {
      title = section.getTitle();

      Theme.GetDimension dimension = Theme.GetDimension.create(titleView.getContext());
      dimension.setResource(R.integer.details_section_header_all_caps);
      Integer resolve = dimension.resolveInteger();

      if (resolve == 1) {
        title = Themer.toUpper(title);
      }
      titleView.setText(title);
      titleView.setTextSize(Theme.getDimensionFallback("details_section_header_textSize", R.dimen.details_section_header_text_size));
      titleView.setTypeface(null, Theme.getIntFromResource("details_section_header_textStyle", R.integer.details_section_header_text_style));
    }
  }

  @Override
  public View getView(ViewGroup container) {
    // Built with the current title, which is still empty if no section has been added yet. It
    // starts hidden until updateStatus decides.
    ViewUtil.MakeSectionHeaderItem headerItem = ViewUtil.MakeSectionHeaderItem.fromText(Controller.getInstance(), getTitle());
    headerItem.setSubtitle("details_");
    headerView = headerItem.build();
    headerView.setVisibility(View.GONE);
    titleView = headerView.findViewById(R.id.section_header_title);
    return headerView;
  }

  @Override
  public void refresh() {
  }

  @Override
  public String getTag() {
    return "";
  }

  @Override
  public boolean isRefreshable() {
    return false;
  }

  @Override
  public void setUpdateListener(SectionUpdateListener updateListener) {
  }

  @Override
  public Loader<Cursor> onCreateLoader(int loaderId, Bundle configuration) {
    return null;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {

  }

  @Override
  public void onDetach() {

  }

  @Override
  public void onResume() {

  }

  @Override
  public boolean usesLoader() {
    return false;
  }

  @Override
  public JSONObject getJsonConfig() {
    return null;
  }

  @Override
  public boolean isExpandable() {
    return true;
  }

  @Override
  public long getSortOrder() {
    // A fixed order value of -2, lower than the -1 used by InvalidSection.
    return -2;
  }

  @Override
  public void updateStatus(DetailsSection section) {
    // Recounts every member's status rather than only the one that reported, so a change in any
    // member can show or hide the header.
    int visibleCount = 0;
    for (DetailsSection mSection : sections) {
      if (mSection.getStatus().equals(Status.VISIBLE)) {
        visibleCount += 1;
      }
    }
    status = visibleCount > 0 ? Status.VISIBLE : Status.HIDDEN;
    updateVisibility();
  }

  /**
   * Registering as listener before the first updateStatus means later status changes from this
   * section also reach this label.
   */
  public void addSection(DetailsSection section) {
    sections.add(section);
    section.setUpdateListener(this);
    applyTitle(section);
    updateStatus(section);
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public Status getStatus() {
    return status;
  }
}
