/*
 * Shows a horizontal list of CompoundItems and opens an item's action URI when it is tapped. New
 * lists arrive through setItems, which computes a DiffUtil diff off the main thread and applies it
 * on the main thread, while clear empties the list at once. Both methods share one subscription,
 * so the last call wins and any earlier pending diff is dropped.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.library.feature.bot.R;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link androidx.recyclerview.widget.RecyclerView.Adapter} class for entities of
 * {@link CompoundItem}.
 */
public class CompoundItemAdapter extends RecyclerView.Adapter<CompoundItemViewHolder> {
    private final String appScheme;
    private final LayoutInflater inflater;
    private final Activity activity;
    private final CompoundItemTheme theme;
    /**
     * The pending diff from setItems, disposed by the next setItems or clear so that a stale
     * result cannot replace a newer list.
     */
    private Disposable subscription;
    /**
     * Replaced as a whole by clear and onDiffResult and never changed in place, so the diff
     * callback can hold it as the old list.
     */
    private List<CompoundItem> items = new ArrayList<>();

    /**
     * Constructor.
     *
     * @param activity Reference to the activity
     * @param theme    Reference to the {@link CompoundItemTheme} applied to the items
     */
    public CompoundItemAdapter(Activity activity, CompoundItemTheme theme) {
        this.activity = activity;
        this.theme = theme;
        inflater = LayoutInflater.from(activity);
        appScheme = activity.getString(R.string.f);
    }

    /**
     * Shared click handler for every item view; it reads the item back from the tag that
     * onBindViewHolder sets, so no per-position listener is needed.
     */
    private void onItemClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof CompoundItem) {
            openItem((CompoundItem) tag);
        }
    }

    private void onDiffResult(Pair<DiffUtil.DiffResult, CompoundDiffCallback> pair,
                              Throwable throwable) throws Exception {
        // A failed diff has no pair; the list shown stays as it was.
        if (throwable != null) {
            return;
        }
        // Notifications are dispatched from the computed diff, and the new list is stored only
        // when the diff succeeded.
        pair.first.dispatchUpdatesTo(this);
        items = pair.second.newItems;
    }

    private void openItem(CompoundItem compoundItem) {
        Uri actionUri = compoundItem.getActionUri();
        String uriAction = actionUri.getScheme();

        // A scheme equal to the app's own string resource goes to in-app navigation; any other
        // scheme opens an ACTION_VIEW chooser.
        if (appScheme.equals(uriAction)) {
            ReplaceInfoUtil.openNav(new Nav(actionUri));
        } else {
            Intent intentTraveller = new Intent(Intent.ACTION_VIEW, actionUri);
            Intent intentChooser = Intent.createChooser(intentTraveller,
                    activity.getString(R.string.k));

            // The chooser starts only when some activity resolves it; otherwise the tap does
            // nothing.
            if (intentChooser.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intentChooser);
            }
        }
    }

    /**
     * Clear all data.
     */
    void clear() {
        // Disposing first keeps a diff started before clear from landing afterwards and bringing
        // the old items back.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        CompoundItem item = items.get(position);

        // View type 1 marks session items, which get the session layout in onCreateViewHolder;
        // every other type gets the default layout.
        if (item instanceof SessionCompoundItem) {
            return 1;
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(CompoundItemViewHolder holder, int position) {
        CompoundItem compoundItem = items.get(position);

        if (compoundItem == null) {
            return;
        }

        holder.bind(compoundItem);
        // The tag is reset on each bind because holders are recycled across positions.
        holder.itemView.setTag(compoundItem);
        holder.itemView.setOnClickListener(this::onItemClick);
    }

    @Override
    public CompoundItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CompoundItemViewHolder viewHolder;

        if (viewType != 1) {
            View view = inflater.inflate(R.layout.a, parent, false);
            viewHolder = new DefaultCompoundItemViewHolder(view, theme);
        } else {
            View view = inflater.inflate(R.layout.b, parent, false);
            viewHolder = new SessionCompoundItemViewHolder(view, theme);
        }

        return viewHolder;
    }

    /**
     * Set data to the adapter.
     *
     * @param compoundItems A list of {@link CompoundItem} to be set with this
     *                      {@link CompoundItemAdapter}
     */
    void setItems(List<CompoundItem> compoundItems) {
        // A null list is treated as empty, so the diff removes every current item.
        if (compoundItems == null) {
            compoundItems = new ArrayList<>();
        }

        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        // The diff runs on the computation scheduler against the current list and is delivered to
        // onDiffResult on the main thread, where adapter notifications must happen.
        subscription = Single.just(new CompoundDiffCallback(items, compoundItems))
                .map(callback -> new Pair<>(DiffUtil.calculateDiff(callback), callback))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDiffResult);
    }


    /**
     * A diff callback for {@link CompoundItemAdapter}.
     */
    static class CompoundDiffCallback extends DiffUtil.Callback {
        private final List<CompoundItem> oldItems;
        private final List<CompoundItem> newItems;

        /**
         * Constructor.
         *
         * @param oldItems The old list of data
         * @param newItems The new list of data
         */
        CompoundDiffCallback(List<CompoundItem> oldItems, List<CompoundItem> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        /**
         * Both checks use CompoundItem.equals over all five fields, so an item with any changed
         * field counts as a removal plus an insertion rather than an in-place change.
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }
    }
}
