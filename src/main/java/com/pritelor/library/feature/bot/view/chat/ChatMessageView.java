package com.pritelor.library.feature.bot.view.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.library.feature.bot.R;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * A container class to display {@link ChatMessage}s to the user.
 */
public class ChatMessageView extends FrameLayout {
    /**
     * Scroll-anchored container: it scrolls to the last adapter position whenever the adapter
     * reports changes.
     */
    private EmptyView emptyView;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private int lastItemCount;

    /**
     * Constructor.
     *
     * @param context Reference to a {@link Context}
     * @param attrs   Reference to a collection of {@link AttributeSet}s
     */
    public ChatMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.k, this, true);
        emptyView = findViewById(R.id.f);
        recyclerView = findViewById(R.id.m);
    }

    /**
     * Method to scroll to the latest message received. This might or might not use a scrolling
     * animation depending on how far the given count is from the last known item count.
     *
     * @param itemCount The value compared with the last known item count
     */
    private void scrollToLatest(int itemCount) {
        // With ChatMessageAdapter, the last position is the header row.
        final int adapterItemCount = adapter.getItemCount();
        final int latest = adapterItemCount - 1;

        // A gap of more than 10 items takes the first call and smaller ones the second. For
        // example, a last count of 5 against 30 gives 25, which takes the first call.
        if (Math.abs(itemCount - lastItemCount) > 10) {
            recyclerView.scrollToPosition(latest);

        } else {
            recyclerView.smoothScrollToPosition(latest);
        }

        // Stored after every scroll, so the next comparison is relative to this count.
        lastItemCount = adapterItemCount;
    }

    /**
     * Method to indicate to the users that the chat messages have been loaded and available to be
     * read.
     */
    public void showContent() {
        emptyView.setVisibility(GONE);
        // Hidden before the reset, so the empty view never shows the reset state.
        emptyView.setState(0);
    }

    /**
     * Method to indicate to the users that there have been error loading the chat messages.
     */
    public void showError() {
        // The state is set before showing, so the previous state is never visible.
        emptyView.setState(-1);
        emptyView.setVisibility(VISIBLE);
    }

    /**
     * Method to indicate to the users that chat messages are currently loading.
     */
    public void showLoading() {
        emptyView.setState(1);
        emptyView.setVisibility(VISIBLE);
    }

    /**
     * Set an adapter for the chat message.
     *
     * @param adapter RecyclerView adapter to display the messages
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setStackFromEnd(true);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Focus is not kept on an item across layouts, so new messages do not pull the list back
        // to a focused row.
        recyclerView.setPreserveFocusAfterLayout(false);

        // Scroll to the latest message when the adapter's items change
        if (this.adapter != null) {
            // Seeded here so the first change is compared against the starting count.
            lastItemCount = this.adapter.getItemCount();

            this.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    super.onItemRangeInserted(positionStart, itemCount);
                    // Only single-item notifications scroll, compared using the adapter's full
                    // count.
                    if (itemCount == 1) {
                        scrollToLatest(ChatMessageView.this.adapter.getItemCount());
                    }
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    super.onItemRangeRemoved(positionStart, itemCount);
                    // Here the start position, not a count, is compared with the last known count.
                    scrollToLatest(positionStart);
                }
            });
        }
    }
}
