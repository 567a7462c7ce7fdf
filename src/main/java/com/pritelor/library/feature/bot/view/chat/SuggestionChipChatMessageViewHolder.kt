/*
 * Shows a row of suggestion chips that fills in over time from a stream. setChatMessageData
 * subscribes to a Flowable of ChatMessageData on the main thread. Each SuggestionChatMessageData
 * item appends its suggestion as a chip, and any other item clears the row. The holder owns one
 * SuggestionChipAdapter and forwards the suggestion listener to it. Only one subscription is held
 * at a time, and it is replaced whenever a new flowable is set.
 */
package com.pritelor.library.feature.bot.view.chat

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pritelor.library.feature.bot.R
import com.pritelor.library.feature.bot.view.chat.theme.SuggestionChipMessageTheme
import com.selbero.azimov.util.Log

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

class SuggestionChipChatMessageViewHolder(
        itemView: View,
        messageTheme: SuggestionChipMessageTheme
) : RecyclerView.ViewHolder(itemView) {

    private val recyclerView = itemView.findViewById<RecyclerView>(R.id.rv_suggestion_items)
    private var suggestionListener: ChatMessageAdapter.OnSuggestionListener? = null
    private val adapter = SuggestionChipAdapter(messageTheme)

    private var disposable: Disposable? = null

    init {
        // Lays the chips out horizontally, left to right.
        recyclerView.layoutManager = LinearLayoutManager(
                itemView.context,
                LinearLayoutManager.HORIZONTAL, false
        )
        recyclerView.adapter = adapter
    }

    private fun applyMessageData(data: ChatMessageData) {
        // For example, if the stream emits suggestions A and B and then some other data, the row
        // shows A, then A and B, then nothing.
        if (data is SuggestionChatMessageData) {
            adapter.addMessage(
                    message = data.suggestion
            )
        } else {
            adapter.clearMessages()
        }
    }

    /**
     * Set listener
     */
    fun setSuggestionListener(listener: ChatMessageAdapter.OnSuggestionListener?) {
        this.suggestionListener = listener
        adapter.setSuggestionListener(listener)
    }

    /**
     * Clear suggestions
     */
    fun clearMessages() {
        adapter.clearMessages()
    }

    /**
     * Set flowable
     */
    fun setChatMessageData(flowable: Flowable<ChatMessageData>?) {
        // Ends the previous subscription so that a rebound holder stops getting items from the
        // stream it had before. With a null flowable, only this happens and the chips already
        // shown stay.
        disposable?.dispose()
        flowable?.let {
            disposable = flowable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onNext = {
                                applyMessageData(it)
                            },
                            onError = {
                                Log.verbose("SuggestionChipChatVH", it.toString())
                            }
                    )
        }
    }
}
