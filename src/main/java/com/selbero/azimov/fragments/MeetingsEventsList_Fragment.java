/*
 * Lists favorited events and meetings in one list ordered by date, with a divider row for each
 * day. Event rows come from favorites loader 10 and meeting rows from a MeetingController whose
 * update listener rebuilds them. Each rebuild snapshots the old items of its kind and passes old
 * and new to replaceItems on the list pool. replaceItems swaps them in favoriteItems, regenerates
 * the dividers, sorts, and posts a copy into displayedItems, the adapter's backing list. Otto
 * events restart the loader or reload meetings, and onDestroy nulls itemsByClass so later
 * replacements stop.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.core.model.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.CustomTypeAndEventAdapter;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.controllers.MeetingController;
import com.selbero.azimov.interfaces.FavoriteListItem;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.userData.EventFavorites;
import com.selbero.azimov.pojo.DateDivider;
import com.selbero.azimov.pojo.EventFavoriteListItem;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.pojo.MeetingFavoriteListItem;
import com.selbero.azimov.pojo.MeetingStatusChange;
import com.selbero.azimov.pojo.OnAgendaObjCalendarChanged;
import com.selbero.azimov.pojo.OnAgendaObjReminderChanged;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class MeetingsEventsList_Fragment extends FavoriteFragment implements
    LoaderManager.LoaderCallbacks<Cursor> {

  /**
   * The working list that pool threads change. As a Vector, each single call on it is
   * synchronized.
   */
  private final List<FavoriteListItem> favoriteItems = new Vector<FavoriteListItem>();

  private List<FavoriteListItem> displayedItems = new ArrayList<FavoriteListItem>();

  /**
   * Holds the latest items of each kind, with keys filled in onCreate. Rebuilds snapshot their
   * entry here to know what to remove.
   */
  private Map<Class, Vector<FavoriteListItem>> itemsByClass = new HashMap<Class, Vector<FavoriteListItem>>();

  private ArrayAdapter<FavoriteListItem> arrayAdapter;

  private MeetingController meetingController;

  /**
   * Adapter used for events
   */
  private EventAdapter eventAdapter;

  /**
   * Each lock guards only its own itemsByClass entry, so an event rebuild and a meeting rebuild do
   * not block each other.
   */
  private final Object meetingsLock = new Object();

  private final Object eventsLock = new Object();

  private void restartLoader() {
    // restartLoader rather than initLoader, so each call discards the old query and runs it again.
    LoaderManager.getInstance(this).restartLoader(10, null, this);
  }

  private void buildMeetingItems() {

    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }

    synchronized (this.meetingsLock) {
      List<FavoriteListItem> loaded_items = itemsByClass.get(MeetingFavoriteListItem.class);
      // The old items are copied before the shared entry is cleared and refilled. replaceItems
      // removes exactly this snapshot.
      List<FavoriteListItem> existing_items = new ArrayList<>(loaded_items);
      loaded_items.clear();

      Iterator<Meeting> iterator = meetingController.iterator();
      while (iterator.hasNext()) {
        FavoriteListItem favoriteItem = Product.getInstance().createFavoriteListItem(iterator.next(), activity);
        loaded_items.add(favoriteItem);
      }

      List<FavoriteListItem> updated_items = new ArrayList<>(loaded_items);

      // Nothing is scheduled when there were no meetings before and there are none now.
      if (existing_items.isEmpty() && updated_items.isEmpty()) {
        return;
      }

      ThreadManager.listPool().execute(() -> applyMeetingItems(updated_items, existing_items));
    }
  }

  private void buildEventItems(Cursor cursor) {

    // A cursor that is closed or already read to its end produces no update. An empty but fresh
    // cursor still schedules removal of the previous event items.
    if (cursor == null || cursor.isClosed() || cursor.isAfterLast()) {
      return;
    }

    synchronized (this.eventsLock) {
      List<FavoriteListItem> loaded_items = itemsByClass.get(EventFavoriteListItem.class);
      List<FavoriteListItem> existing_items = new ArrayList<>(loaded_items);
      loaded_items.clear();

      while (cursor.moveToNext()) {
        FavoriteListItem favoriteItem = new EventFavoriteListItem(cursor, eventAdapter);
        loaded_items.add(favoriteItem);
      }
      List<FavoriteListItem> updated_items = new ArrayList<>(loaded_items);
      ThreadManager.listPool().execute(() -> applyEventItems(updated_items, existing_items));
    }
  }

  private void insertDateDividers() {
    // Previous dividers are taken out of favoriteItems first, so they never pile up across
    // refreshes.
    List<FavoriteListItem> dividers = itemsByClass.get(DateDivider.class);

    for (FavoriteListItem list_item : dividers) {
      favoriteItems.remove(list_item);
    }
    dividers.clear();
    Set<Date> added_dates = new HashSet<Date>();

    Calendar calendar = Calendar.getInstance();
    calendar.setTimeZone(DateUtil.getConfiguredTimeZone());

    for (int i = 0; i < favoriteItems.size(); i++) {

      Date item_date = favoriteItems.get(i).getDate();
      calendar.setTime(item_date);
      // Each date is cut to midnight in the configured time zone. Events at 09:00 and 17:30 on the
      // same day both map to one Date, so that day gets one divider.
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);

      item_date = calendar.getTime();

      // add one divider per day
      if (added_dates.add(item_date)) {
        dividers.add(new DateDivider(item_date));
      }
    }

    // Dividers are appended at the end, and the sort in sortAndRefresh moves them into place.
    favoriteItems.addAll(dividers);
  }

  private void sortAndRefresh() {

    insertDateDividers();

    // used for sorting dates in the list
    Comparator<FavoriteListItem> item_comparator = (itemA, itemB) -> {
        Date a = itemA.getDate();
        Date b = itemB.getDate();

        // Null dates sort first, and equal dates compare as 0.
        if (a == b || (a != null && a.equals(b))) {
          return 0;
        } else if (a == null) {
          return -1;
        } else if (b == null) {
          return 1;
        } else if (a.before(b)) {
          return -1;
        } else {
          return 1;
        }
    };

    favoriteItems.sort(item_comparator);

    // refresh the displayed items on the list's thread
    if (adListView != null) {
      // The copy into displayedItems runs on the list view's thread. With no list view, the sorted
      // list is not shown.
      adListView.post(
          () -> notifyAdapter());
    }
  }

  private void applyEventItems(List<FavoriteListItem> added, List<FavoriteListItem> removed){
    replaceItems(added, removed);
  }

  private void applyMeetingItems(List<FavoriteListItem> added, List<FavoriteListItem> removed){
    for(FavoriteListItem item : added){
      item.getDate();
    }
    replaceItems(added, removed);
  }

  private void notifyAdapter() {
    // The list is refilled in place, so the adapter keeps the same reference. Notifying explicitly
    // is required because auto-notify is off.
    displayedItems.clear();
    displayedItems.addAll(favoriteItems);
    if (arrayAdapter != null) {
      arrayAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Meeting loading starts here. Its update listener calls buildMeetingItems whenever meetings
    // change.
    meetingController.startLoading(LoaderManager.getInstance(this));
    if (arrayAdapter == null) {
      arrayAdapter = new CustomTypeAndEventAdapter(getActivity(), R.layout.C1, displayedItems);
      arrayAdapter.setNotifyOnChange(false);
    }

    adListView.setAdapter(arrayAdapter);
    adListView.loadAd(getNavSection());
    adListView.setEmptyState(1);

    // starts loading as needed
    restartLoader();
  }

  // swaps old items for new ones, then re-sorts and refreshes the list
  synchronized void replaceItems(List<FavoriteListItem> newItems, List<FavoriteListItem> oldItems) {
    // This shares its monitor with the block in onDestroy. After itemsByClass is nulled, pool
    // tasks that run late do nothing.
    if (itemsByClass == null) {
      return;
    }
    favoriteItems.removeAll(oldItems);
    favoriteItems.addAll(newItems);
    sortAndRefresh();
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    switch (id) {

      case 10:
        // Loader 10 needs fragment arguments; without them null is returned. A missing "type"
        // array becomes an empty one.
        Bundle bundle = getArguments();

        if (bundle != null) {
          String[] localTypes = bundle.getStringArray("type");
          if (localTypes == null) {
            localTypes = new String[0];
          }

          return EventFavorites.getFavoritesLoader(getActivity(),
              localTypes);
        }
    }

    return null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // All three entries must exist before any rebuild. The build methods and insertDateDividers
    // read them without null checks.
    this.itemsByClass.put(EventFavoriteListItem.class, new Vector<FavoriteListItem>());
    this.itemsByClass.put(MeetingFavoriteListItem.class, new Vector<FavoriteListItem>());
    this.itemsByClass.put(DateDivider.class, new Vector<FavoriteListItem>());

    meetingController = new MeetingController();
    meetingController.setUpdateListener(() -> buildMeetingItems());
    eventAdapter = Product.getInstance().createEventAdapter(getActivity(), null, null);
    eventAdapter.enableAgenda();
  }

  @Override
  public void onDestroy() {
    meetingController = null;
    favoriteItems.clear();
    synchronized (this) {
      itemsByClass = null;
    }
    arrayAdapter = null;
    super.onDestroy();
  }

  @Subscribe
  public void onCalendarChange(OnAgendaObjCalendarChanged pojo) {
    restartLoader();
  }

  @Subscribe
  public void onFavoriteChange(FavoriteChange pojo) {
    restartLoader();
  }

  @Subscribe
  public void onMeetingChange(MeetingStatusChange pojo) {
    // A meeting status change reloads only meetings, not the events loader.
    meetingController.startLoading(LoaderManager.getInstance(this));
  }

  @Subscribe
  public void onReminderChange(OnAgendaObjReminderChanged pojo) {
    restartLoader();
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

    switch (loader.getId()) {
      case 10:
        buildEventItems(cursor);
        break;
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
  }

}
