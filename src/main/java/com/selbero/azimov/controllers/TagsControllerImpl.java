/*
 * Holds the selectable tags of one attendee serial and tells observers whenever a selection
 * changes. Tags are read once in the constructor, kept in insertion order, and selected or
 * unselected by name. saveTags writes all tags locally, then sends the selected names as a profile
 * update and records them as synced once the server reports success. createSearchLoader separately
 * builds a ranked tag search over the attendee database.
 */
package com.selbero.azimov.controllers;

import android.content.Context;

import androidx.loader.content.CursorLoader;

import com.pritelor.config.CONFIG;
import com.pritelor.database.attendee.AttendeeDbUtil;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.interfaces.TagObserver;
import com.selbero.azimov.interfaces.TagsController;
import com.selbero.azimov.model.TagLinks;
import com.selbero.azimov.model.TagSync;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsControllerImpl implements TagsController {

    /**
     * LinkedHashSet keeps the order in which tags were loaded or added, which is the order of the
     * names sent and joined in saveTags; duplicates are judged by Tag's equals.
     */
    private Set<Tag> tags = new LinkedHashSet<>();

    private List<TagObserver> observers = new ArrayList<>();

    private String serial;

    /**
     * Tags load here, before any observer can be added, so the first notification already includes
     * them.
     */
    public TagsControllerImpl(final String serial) {
        this.serial = serial;
        loadTags();
    }

    private void loadTags() {
        TagLinks tagLinks = new TagLinks();
        tags.addAll(tagLinks.getTags(serial));
    }

    /**
     * Observers are handed this controller's own set rather than a copy.
     */
    private void notifyObservers() {
        for (TagObserver observer : observers) {
            observer.onTagsChanged(tags);
        }
    }

    @Override
    public void removeObserver(final TagObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void addObserver(final TagObserver observer) {
        observers.add(observer);
    }

    @Override
    public void selectTag(final Tag tag) {
        // add returns false when an equal tag is already held; in that case every held tag with
        // the same name is marked selected, because the passed instance is not stored.
        if (!tags.add(tag)) {

            // We already have the tag so lets set the selected status.
            for (Tag existing : tags) {
                if (existing.getName().equals(tag.getName())) {
                    existing.setSelected(true);
                }
            }
        }

        // Notify observers.
        notifyObservers();
    }

    @Override
    public Collection<Tag> getSelectedTags() {
        Collection<Tag> selected = new ArrayList<>();
        for (Tag t : tags) {
            if (t.isSelected()) {
                selected.add(t);
            }
        }
        return selected;
    }

    @Override
    public CursorLoader createSearchLoader(final String query) {

        final Context context = Controller.getAppContext();
        final SQLiteDatabase sqliteDatabase = AttendeeDbUtil.getSqliteDatabase();
        if (sqliteDatabase == null) {
            return SqlCursorLoader.createEmpty(context);
        }

        SqlQuery sqlQuery = new SqlQuery();


        // LIKE(pattern, tag) is SQLite's function form of "tag LIKE pattern" and yields 1 or 0, so
        // bonus is the sum of the weights whose patterns match. The args below fill the
        // placeholders in order: exact 300, first word 140, middle word 120, last word 80, prefix
        // 75, suffix 50 and contains 25, followed by the WHERE contains filter and the limit.
        // Example for query run: tag "run" scores 300+75+50+25=450, and tag "run club" scores
        // 140+75+25=240. serial is aliased to _id because cursor adapters need that column.
        sqlQuery.appendRaw("SELECT serial as _id, LIKE(?, tag) * 300 " +
                "+ LIKE(?, tag) * 140 " +
                "+ LIKE(?, tag) * 120 " +
                "+ LIKE(?, tag) * 80 " +
                "+ LIKE(?, tag) * 75 " +
                "+ LIKE(?, tag) * 50 " +
                "+ LIKE(?, tag) * 25 " +
                "+ 0 " +
                "AS bonus " +
                "FROM tag " +
                "WHERE ((tag " +
                "LIKE ?)) " +
                "ORDER BY bonus DESC, tag ASC, serial ASC LIMIT ?");

        sqlQuery.addArg(query);
        sqlQuery.addArg(query + " %");
        sqlQuery.addArg("% " + query + " %");
        sqlQuery.addArg("% " + query);
        sqlQuery.addArg(query + "%");
        sqlQuery.addArg("%" + query);
        sqlQuery.addArg("%" + query + "%");
        sqlQuery.addArg("%" + query + "%");
        sqlQuery.addArg(CONFIG.getAddTagsSearchLimit());

        return new SqlCursorLoader(context, sqlQuery, sqliteDatabase);
    }

    @Override
    public boolean hasSelectedTags() {
        return !getSelectedTags().isEmpty();
    }

    @Override
    public void unselectTag(final Tag tag) {
        for (Tag t : tags) {
            if (t.getName().equals(tag.getName())) {
                t.setSelected(false);
            }
        }
        notifyObservers();
    }

    /**
     * Every tag, selected or not, is saved locally first; only the names of selected tags are sent
     * to the server.
     */
    @Override
    public void saveTags() {
        (new TagLinks()).saveTags(tags);
        StringBuilder tagString = new StringBuilder();

        JSONArray tagArray = new JSONArray();
        Collection<Tag> selected = getSelectedTags();
        for (Tag t : selected) {
            if (tagString.length() > 0) {
                tagString.append(",");
            }

            tagArray.put(t.getName());
            tagString.append(t.getName());
        }

        // Copied to a final local so the asynchronous callback records exactly the string that was
        // sent.
        final String tagStringCompare = tagString.toString();
        JSONObject tagProfile = new JSONObject();
        try {
            tagProfile.put("tags", tagArray);


            // A null result counts as failure. Only an explicit true marks the joined names as
            // synced, so a failed update leaves the earlier synced value in place.
            AttendeeApi.getInstance().sendProfileUpdate(tagProfile, success -> {
                if (success != null && success) {
                    (new TagSync()).saveSynced(tagStringCompare);
                }
            });
        } catch (JSONException e) {
            // If building the JSON fails, nothing is sent and the sync record stays unchanged,
            // although the local save above has already happened.
            Log.verbose("TagsControllerImpl", e.getMessage());
        }
    }
}
