package com.pritelor.library.feature.bot.view.chat;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.library.feature.bot.R;
import com.pritelor.library.feature.bot.view.chat.theme.TextMessageTheme;
import com.selbero.azimov.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter for displaying messages.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter {
    private final Activity activity;
    private final ChatModule module;
    private final OnActionListener actionListener;
    private final OnSuggestionListener suggestionListener;
    private final OnMessageRetryListener retryListener;
    /**
     * Kept by reference: setMessages and prependMessages adopt the caller's list as this backing
     * list.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    private boolean headerVisible;

    /**
     * Constructor.
     *
     * @param activity Reference to the activity
     * @param module   Reference to the module
     */
    public ChatMessageAdapter(Activity activity, ChatModule module) {
        this.activity = activity;
        this.module = module;
        actionListener = module.getActionListener();
        suggestionListener = module.getSuggestionListener();
        retryListener = module.getMessageRetryListener();
    }


    /**
     * Bind {@link ChatMessage} data to a {@link ChatMessageViewHolder}.
     *
     * @param viewHolder  Reference to the {@link ChatMessageViewHolder}
     * @param chatMessage {@link ChatMessage} data to be bound with the {@link ChatMessageViewHolder}
     * @param repeat      True if the previous message has the same title
     */
    private void bindMessage(ChatMessageViewHolder viewHolder,
                             ChatMessage chatMessage,
                             boolean repeat) {
        // These are the container's own params, changed in place. setLayoutParams below applies
        // the new margins.
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) viewHolder.container.getLayoutParams();

        // Both branches set the top margin, so a recycled holder never keeps the previous row's
        // value.
        if (repeat) {
            // INVISIBLE keeps the avatar's space, so repeated bubbles stay aligned with the first
            // one in the run.
            viewHolder.image.setVisibility(View.INVISIBLE);
            layoutParams.setMargins(layoutParams.leftMargin,
                    0,
                    layoutParams.rightMargin,
                    layoutParams.bottomMargin);
        } else {
            layoutParams.setMargins(layoutParams.leftMargin,
                    module.createChatMessageTheme(viewHolder.container.getContext())
                            .getContentPadding(),
                    layoutParams.rightMargin,
                    layoutParams.bottomMargin);

            viewHolder.image.setVisibility(View.VISIBLE);
            // The message's view type doubles as the avatar drawable resource. A custom uri, if
            // any, is loaded over it.
            viewHolder.image.setImageResource(chatMessage.getViewType());

            Uri customImageData = chatMessage.getUri();
            if (customImageData != null) {
                ImageUtil.PopulateImageView.of(viewHolder.image, customImageData).start();
            }
        }

        viewHolder.container.setLayoutParams(layoutParams);
        // The tag is set before binding because click handlers such as the retry holder's read the
        // message back from it.
        viewHolder.container.setTag(chatMessage);
        viewHolder.bindMessage(chatMessage);
        // Priority sets the initial state. bindData may apply a newer state once data arrives.
        viewHolder.applyState(chatMessage.getPriority());
        viewHolder.bindData(chatMessage.getContents());
    }

    /**
     * Add a {@link ChatMessage}.
     *
     * @param chatMessage {@link ChatMessage} to be added
     */
    public void addMessage(ChatMessage chatMessage) {
        // Taken before the add, so it is the new message's position. The header moves down to the
        // new size.
        int lastIndex = messages.size();
        messages.add(chatMessage);
        notifyItemInserted(lastIndex);
    }

    /**
     * Add a collection of messages at the beginning of the messages logs.
     *
     * @param histories The messages to insert at the beginning of the chat.
     */
    public void prependMessages(List<ChatMessage> histories) {
        // The caller's list gains the current messages and becomes the backing list; it must not
        // be reused afterwards. An empty list inserts nothing.
        int numHistories = histories.size();
        histories.addAll(messages);
        messages = histories;
        notifyItemRangeInserted(0, numHistories);
    }

    /**
     * Remove a {@link ChatMessage}.
     *
     * @param chatMessage {@link ChatMessage} to be removed
     */
    public void removeMessage(ChatMessage chatMessage) {
        // Matching uses ChatMessage.equals; only the first match is removed, and a missing message
        // is ignored.
        int index = messages.indexOf(chatMessage);
        if (index > -1) {
            messages.remove(index);
            notifyItemRemoved(index);
        }
    }


    /**
     * Show or hide the header progress bar.
     *
     * @param isVisible True if the header should be visible.
     */
    public void setHeaderVisible(boolean isVisible) {
        // Only a real change notifies, and the header row sits at position messages.size().
        if (isVisible != headerVisible) {
            headerVisible = isVisible;
            notifyItemChanged(messages.size());
        }
    }


    @Override
    public int getItemCount() {
        // One extra item for the loading header
        return messages.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the messages is the header.
        return position >= messages.size() ? 0 : messages.get(position).getState();
    }

    /**
     * Set messages.
     *
     * @param chatMessages {@link ChatMessage}s to be set
     */
    public void setMessages(List<ChatMessage> chatMessages) {
        // No copy is made; later changes to this list must be followed by a notify.
        this.messages = chatMessages;
        notifyDataSetChanged();
    }

    /**
     * Update {@link ChatMessage}.
     *
     * @param chatMessage {@link ChatMessage} to be updated
     */
    public void updateMessage(ChatMessage chatMessage) {
        // The passed instance replaces the equal one, so later lookups see the new object.
        int index = messages.indexOf(chatMessage);
        if (index > -1) {
            messages.set(index, chatMessage);
            notifyItemChanged(index);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int numMessages = messages.size();

        if (position < numMessages) {
            final ChatMessage chatMessage = messages.get(position);
            final boolean sameTitle;

            // Compound holders and the first row always show their full title and avatar.
            // getTitle() must not be null here.
            if (position > 0 && !(holder instanceof CompoundChatMessageViewHolder)) {
                ChatMessage previous = messages.get(position - 1);
                sameTitle = chatMessage.getTitle().equals(previous.getTitle());
            } else {
                sameTitle = false;
            }

            if (holder instanceof ChatMessageViewHolder) {
                bindMessage((ChatMessageViewHolder) holder, chatMessage, sameTitle);
            }

            // Only the first matching holder type gets a listener, so the order of these checks
            // decides which one a shared subclass receives.
            if (holder instanceof ActionChatMessageViewHolder) {
                ((ActionChatMessageViewHolder) holder)
                        .setActionListener(actionListener);

            } else if (holder instanceof SuggestionChatMessageViewHolder) {
                ((SuggestionChatMessageViewHolder) holder)
                        .setSuggestionListener(suggestionListener);

            } else if (holder instanceof RetryChatMessageViewHolder) {
                ((RetryChatMessageViewHolder) holder).setRetryListener(retryListener);

            } else if (holder instanceof SuggestionChipChatMessageViewHolder) {
                SuggestionChipChatMessageViewHolder chipHolder =
                        (SuggestionChipChatMessageViewHolder) holder;
                // Cleared first so a recycled chip holder does not keep the previous message's
                // chips.
                chipHolder.clearMessages();
                chipHolder.setSuggestionListener(suggestionListener);
                chipHolder.setChatMessageData(chatMessage.getContents());

            } else if (holder instanceof TileChatMessageViewHolder) {
                ((TileChatMessageViewHolder) holder)
                    .setActionListener(actionListener);
            }

        } else if (holder instanceof HeaderMessageViewHolder) {
            ((HeaderMessageViewHolder) holder).progressBar
                    .setVisibility(headerVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        // Inflated from the activity rather than the parent, so views take the activity's theme.
        LayoutInflater inflater = LayoutInflater.from(activity);

        // Exact types are checked before the bit tests. 1052672 also has the 0x1000 bit set and
        // would otherwise become a suggestion holder.
        if (viewType == 0) {
            // Header item showing the loading progress
            View view = inflater.inflate(R.layout.d, parent, false);
            viewHolder = new HeaderMessageViewHolder(view);
        } else if (1052672 == viewType) {
            // Suggestion chip message
            View view = inflater.inflate(R.layout.j, parent, false);
            viewHolder =
                    new SuggestionChipChatMessageViewHolder(view, module.getSuggestionChipMessageTheme());
        } else {
            int layoutRes;
            TextMessageTheme theme;

            // This bit chooses the outer bubble layout and its theme.
            if ((viewType & 0x1000000) == 0x1000000) {
                layoutRes = R.layout.i;
                theme = module.createTextMessageTheme(activity);
            } else {
                layoutRes = R.layout.h;
                theme = module.createUserTextMessageTheme(activity);
            }

            int contentLayoutRes;
            // This bit also selects the tile holder further down, so tile rows always get content
            // layout g.
            if ((viewType & 0x10000) == 0x10000) {
                contentLayoutRes = R.layout.g;
            } else {
                contentLayoutRes = R.layout.f;
            }

            ViewGroup layout = (ViewGroup) inflater.inflate(layoutRes, parent, false);
            ViewStub contentStub = layout.findViewById(R.id.z);
            contentStub.setLayoutResource(contentLayoutRes);
            contentStub.setLayoutInflater(inflater);
            // The stub must be configured before inflate(), which replaces it with the content
            // layout.
            contentStub.inflate();

            // Bit precedence is 0x10, then 0x100, 0x1000 and 0x10000. A type with none of these
            // becomes a retry holder.
            if ((viewType & 0x10) == 0x10) {
                ViewGroup compoundLayout = (ViewGroup) inflater
                        .inflate(R.layout.c, parent, false);
                View layoutStub = compoundLayout.findViewById(R.id.y);
                // The bubble takes the placeholder's index, so sibling order in the compound
                // layout is kept.
                int viewIndex = compoundLayout.indexOfChild(layoutStub);
                compoundLayout.removeViewAt(viewIndex);
                compoundLayout.addView(layout, viewIndex);
                viewHolder =
                        new CompoundChatMessageViewHolder(activity, compoundLayout, module, theme);

            } else if ((viewType & 0x100) == 0x100) {
                viewHolder =
                        new ActionChatMessageViewHolder(layout, module.createActionMessageTheme(activity));

            } else if ((viewType & 0x1000) == 0x1000) {
                viewHolder =
                        new SuggestionChatMessageViewHolder(layout, module.createActionMessageTheme(activity));
            } else if ((viewType & 0x10000) == 0x10000) {
                viewHolder =
                        new TileChatMessageViewHolder(layout, module.createTileMessageTheme(activity));
            } else {
                viewHolder = new RetryChatMessageViewHolder(layout, theme);
            }
        }

        return viewHolder;
    }


    /**
     * Callback used when a message action has been triggered.
     */
    public interface OnActionListener {

        /**
         * To be called by when an action has been triggered on {@link ChatMessage}.
         *
         * @param chatMessage {@link ChatMessage} which action belongs to
         * @param uri         Uri that is wired with the action when creating the action message
         */
        void onAction(ChatMessage chatMessage, Uri uri);
    }

    /**
     * Interface definition for a callback to be invoked when a suggestion is chosen.
     */
    public interface OnSuggestionListener {

        /**
         * Called when a suggestion has been chosen.
         *
         * @param chatMessage Chat message to be sent associated with this suggestion.
         */
        void onSuggestion(ChatMessage chatMessage);
    }

    /**
     * Interface definition for a callback to be invoked when a message send failed.
     */
    public interface OnMessageRetryListener {

        /**
         * Called when a message send has failed.
         *
         * @param chatMessage Chat message sent when the failure has happened.
         */
        void onRetry(ChatMessage chatMessage);
    }
}
