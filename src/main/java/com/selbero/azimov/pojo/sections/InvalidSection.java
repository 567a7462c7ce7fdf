/*
 * A section that displays nothing: it always reports NOT_ATTACHED, returns no view, loader or
 * config, has empty tag and title strings and a sort order of -1, and ignores every callback,
 * including the update listener it is given. It is never refreshable or expandable and does not
 * use a loader.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.content.Loader;

import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.listeners.SectionUpdateListener;

import org.json.JSONObject;

public class InvalidSection implements DetailsSection {

  @Override
  public boolean usesLoader() {
    return false;
  }

  @Override
  public boolean isRefreshable() {
    return false;
  }

  @Override
  public void refresh() {
  }

  @Override
  public String getTag() {
    return "";
  }

  @Override
  public String getTitle() {
    return "";
  }

  @Override
  public void setUpdateListener(SectionUpdateListener updateListener) {

  }

  @Override
  public DetailsSection.Status getStatus() {
    return DetailsSection.Status.NOT_ATTACHED;
  }

  @Override
  public View getView(ViewGroup container) {
    return null;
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
  public long getSortOrder() {
    return -1;
  }

  @Override
  public void onResume() {

  }

  @Override
  public void onDetach() {

  }

  @Override
  public JSONObject getJsonConfig() {
    return null;
  }

  @Override
  public boolean isExpandable() {
    return false;
  }
}
