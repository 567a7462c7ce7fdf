/*
 * Shows the attendee database's tags in a RecyclerView built in code. onViewCreated runs loadTags
 * on a ThreadManager executor and posts the list back to the main thread for the adapter. The
 * adapter calls onTagClicked, which opens the tag list screen with the clicked string as its
 * serial.
 */
package com.pritelor.core.fragment.attendeetags;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.fragment.attendeetags.adapter.AttendeeTagsAdapter;
import com.pritelor.database.attendee.AttendeeDbUtil;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ReplaceInfoUtil;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The "/tags" screen: every tag of the attendee database ("tag" table), by name. A click opens
 * the list of items carrying that tag ("/tags_list?serial={serial}").
 */
public class AttendeeTagsFragment extends Fragment implements AttendeeTagsView {

    /**
     * Null once the view is destroyed; the load callback checks it before use.
     */
    private AttendeeTagsAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A bare RecyclerView is the whole view; no layout is inflated.
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new AttendeeTagsAdapter(this);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Handler main = new Handler(Looper.getMainLooper());
        // The query runs off the main thread, and the Handler brings the result back, because the
        // adapter may only be changed on the main thread.
        ThreadManager.getInstance().getExecutor().execute(() -> {
            List<AttendeeTagsViewModel> tags = loadTags();
            main.post(() -> {
                // The view may be gone before the load ends; onDestroyView nulls adapter, so the
                // result is then dropped.
                if (adapter != null) {
                    adapter.setItems(tags);
                    adapter.notifyDataSetChanged();
                }
            });
        });
    }

    @Override
    public void onDestroyView() {
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onTagClicked(String tag) {
        Nav nav = new Nav("/tags_list");
        // The clicked value is passed on as the nav's serial.
        nav.setSerial(tag);
        ReplaceInfoUtil.openNav(nav);
    }

    /** The tags of the attendee database; empty when there is none. */
    static List<AttendeeTagsViewModel> loadTags() {
        List<AttendeeTagsViewModel> tags = new ArrayList<>();
        SQLiteDatabase db = AttendeeDbUtil.getSqliteDatabase();
        // Without an attendee database the list is empty, so the screen shows nothing instead of
        // failing.
        if (db == null) {
            return tags;
        }
        Cursor cursor = null;
        try {
            // Sorted by tag ignoring case, with serial breaking ties so that equal names keep a
            // stable order.
            cursor = db.rawQuery("SELECT serial, tag FROM tag ORDER BY tag COLLATE NOCASE, serial", new String[0]);
            while (cursor.moveToNext()) {
                // Column 0 is the serial and column 1 the tag, as in the query.
                tags.add(new AttendeeTagsViewModel(cursor.getString(0), cursor.getString(1)));
            }
        } catch (RuntimeException e) {
            // A failing query is only logged at verbose level; rows already read are kept and
            // returned.
            Log.verbose("AttendeeTagsFragment", "No tags: " + e.getMessage());
        } finally {
            // The cursor is closed even on failure; it is still null when rawQuery itself threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        return tags;
    }
}
