package com.selbero.azimov.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;
import com.selbero.azimov.controllers.SocialMessageController;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.util.PSNUtil;
import com.selbero.azimov.viewholders.SocialMessageHolder;

import java.util.ArrayList;
import java.util.List;

public class SocialMessagesAdapter extends RecyclerView.Adapter<SocialMessageHolder> {

    private String eventId;

    List<SocialMessage> messages = new ArrayList<>();

    /**
     * The controller that must be used for loading more messages
     */
    private SocialMessageController controller;

    /**
     * Decides whether binding this row should load more messages. If the row's id equals the
     * stored last id, loading continues from that id. Otherwise only the last row loads, using the
     * stored next id, and other rows load nothing. Empty ids or a missing controller skip the
     * fetch.
     */
    private void syncLastMessage(String localMessageId, int i) {
        // get the last message id we found locally
        String lastMessageId = Prefs.getDefault().getString2(
                "last_social_message_id" + PSNUtil.suffixFor(eventId),
                ""
        );

        // check if we have any controller
        if (controller != null) {

            // var to hold the next message
            String nextMessageId = localMessageId;

            // check if this is the same id
            if (!lastMessageId.equals(localMessageId)) {
                // only the last item loads more
                if (i == getItemCount() - 1) {
                    // get the last message id
                    nextMessageId = Prefs.getDefault().getString2(
                            PSNUtil.lastMessageIdKey(eventId),
                            ""
                    );
                } else {
                    nextMessageId = null;
                }
            }

            // check if we have any message id we should load
            if (!TextUtils.isEmpty(nextMessageId)) {
                controller.fetchMessages(nextMessageId);
            }
        }
    }

    @Override
    public void onBindViewHolder(SocialMessageHolder holder, int i) {
        SocialMessage message = messages.get(i);
        holder.bind(message);

        // Runs on every bind, so each time the last row is bound again it can trigger another
        // fetch.
        syncLastMessage(message.getUuid(), i);
    }

    @Override
    public SocialMessageHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View v = inflater.inflate(R.layout.x2, viewGroup, false);

        return new SocialMessageHolder(v);
    }

    public void setController(SocialMessageController controller) {
        this.controller = controller;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * The list is kept by reference, not copied, and the whole list is redrawn.
     */
    public void setMessages(List<SocialMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }
}
