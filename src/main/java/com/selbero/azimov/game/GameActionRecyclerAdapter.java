/*
 * Lists game actions as rows, with an optional footer row after them. The action list and the
 * footer flag decide the item count and each position's view type. onCreateViewHolder builds an
 * action or a footer holder by type, and only action holders are bound. The click listener is read
 * when a row is tapped, so it may be set or changed after the rows are bound.
 */
package com.selbero.azimov.game;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selbero.azimov.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of game actions: picture (locked or unlocked), title and points of each; optionally a
 * footer row after them. A tap on an action tells the click listener.
 */
public class GameActionRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Told when an action is tapped
     */
    public interface OnActionClickListener {
        void onActionClick(GameAction action);
    }

    private static final int TYPE_ACTION = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * This list is never null, because the constructor and setActions put an empty list in place
     * of null. The caller's list is kept, not copied, so its later changes show on the next
     * refresh.
     */
    private List<GameAction> actions;
    private boolean showFooter = false;
    private OnActionClickListener onActionClickListener;

    public GameActionRecyclerAdapter(List<GameAction> actions) {
        this.actions = actions != null ? actions : new ArrayList<>();
    }

    /**
     * This only replaces the data. No notify call is made here, so rows already shown change only
     * when the adapter is next told of the change.
     */
    public void setActions(List<GameAction> actions) {
        this.actions = actions != null ? actions : new ArrayList<>();
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.onActionClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The footer takes one slot after the actions. For example, 3 actions with the footer give
        // 4 items: positions 0 to 2 are actions and position 3 is the footer.
        return actions.size() + (showFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < actions.size() ? TYPE_ACTION : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(inflater.inflate(R.layout.game_action_footer, parent, false));
        }
        return new ActionHolder(inflater.inflate(R.layout.game_action_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer holder has nothing to bind. The instanceof check also keeps actions.get from
        // being called at the footer position, which equals the list size.
        if (holder instanceof ActionHolder) {
            ((ActionHolder) holder).bind(actions.get(position));
        }
    }

    private class ActionHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView title;
        private final TextView points;

        ActionHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.game_action_image);
            title = itemView.findViewById(R.id.game_action_title);
            points = itemView.findViewById(R.id.game_action_points);
        }

        void bind(final GameAction action) {
            title.setText(action.getTitle());
            points.setText(action.getPoints() != null ? String.valueOf(action.getPoints()) : "");
            // Locked actions are shown faded, at 60% opacity.
            itemView.setAlpha(action.isUnlocked() ? 1f : 0.6f);
            String url = action.getDisplayPictureUrl();
            if (!TextUtils.isEmpty(url)) {
                Glide.with(image).load(url).placeholder(R.drawable.game_action_placeholder).into(image);
            } else {
                image.setImageResource(R.drawable.game_action_placeholder);
            }
            // A new listener is set on every bind so that a recycled row reports the action it now
            // shows, not the one it was first bound to.
            itemView.setOnClickListener(v -> {
                if (onActionClickListener != null) {
                    onActionClickListener.onActionClick(action);
                }
            });
        }
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }
}
