/*
 * A RecyclerView adapter for schedule items that creates view holders through a registry keyed by
 * item class, binds them fully or with change payloads, and swaps its list through an actor
 * running in backgroundScope. Each submitted list becomes a DiffRequest sent to diffChannel; the
 * actor diffs the newest queued list against the current items, then assigns items and dispatches
 * updates on Dispatchers.Main. A request's deferred completes true if its list was applied or
 * false if a newer one superseded it, and submitItems maps that to the move value or an empty
 * Maybe.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.view.model.ScheduleViewModel
import com.pritelor.library.feature.schedule.view.model.TemporalItemViewModel
import com.pritelor.library.feature.schedule.view.model.position.PositionDataViewModel
import com.pritelor.mvi.view.MviListAdapter
import com.pritelor.mvi.view.MviListViewHolder
import com.selbero.azimov.Controller
import io.reactivex.Completable
import io.reactivex.Maybe
import java.time.Instant
import java.util.LinkedList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.rx2.rxMaybe
import kotlinx.coroutines.withContext

open class ScheduleAdapter(
    private val viewHolderFactoryRegistry: ScheduleViewHolderFactoryRegistry,
    private val config: ScheduleConfig,
    private val actionViewRecycler: ActionViewRecycler,
    private val actionHandler: ((ActionModel) -> Unit)?,
    private val backgroundScope: CoroutineScope
) : MviListAdapter<ScheduleViewModel>() {

    /**
     * The formatter is built once and handed to every created view holder; its lambda supplies the
     * current instant.
     */
    protected open val dateFormatter = ScheduleDateFormatter(Controller.getContext(), config.timeZoneId) { Instant.now() }

    protected override fun createDiffCallback(
        oldList: List<ScheduleViewModel>,
        newList: List<ScheduleViewModel>
    ): DiffUtil.Callback {
        return DiffCallback(oldList, newList)
    }

    override fun onBindViewHolder(
        holder: MviListViewHolder<ScheduleViewModel>,
        position: Int
    ) {
        holder.bind(items[position])
    }

    override fun setItems(list: List<ScheduleViewModel>): Completable {
        // Passes no move and discards the result, so callers only learn that the request finished;
        // errors are swallowed.
        return submitItems(list, null)
            .onErrorComplete()
            .ignoreElement()
    }

    override fun getItemViewType(position: Int): Int {
        // The view type comes from the item's runtime class, so onCreateViewHolder gets the
        // factory registered for that class.
        return viewHolderFactoryRegistry.getViewType(items[position]::class)
    }

    /**
     * Returns null for an out-of-range position instead of throwing like items[position].
     */
    open fun getItemAt(position: Int) : ScheduleViewModel? {
        return items.getOrNull(position)
    }

    override fun onBindViewHolder(
        holder: MviListViewHolder<ScheduleViewModel>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The payload path is taken only for ScheduleViewHolder instances with non-empty payloads;
        // anything else goes to the base bind.
        if(holder is ScheduleViewHolder<*> && payloads.isNotEmpty()) {
            @Suppress("UNCHECKED_CAST")
            (holder as ScheduleViewHolder<ScheduleViewModel>).bindWithPayloads(items[position], payloads)
        }
        else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ScheduleViewHolder<ScheduleViewModel> = viewHolderFactoryRegistry.getFactory(viewType).createViewHolder(
        parent,
        dateFormatter,
        actionViewRecycler,
        actionHandler,
        backgroundScope
    ) as ScheduleViewHolder<ScheduleViewModel>

    fun submitItems(
        list: List<ScheduleViewModel>,
        move: PositionDataViewModel?
    ) : Maybe<PositionDataViewModel> {
        return rxMaybe {
            DiffRequest(list).let { request ->
                diffChannel.send(request)
                // A null move, or a superseded request, yields null, which rxMaybe turns into an
                // empty completion.
                if(request.result.await()) {
                    move
                }
                else {
                    null
                }
            }
        }.onErrorComplete()
    }

    // Only the newest pending request is diffed; the older ones it superseded complete with false.
    protected open val diffChannel: SendChannel<DiffRequest> = backgroundScope.actor<DiffRequest> {
        for (head in channel) {
            val deque = LinkedList<DiffRequest>()
            // push adds at the front, so peek returns the last request received: queued A, B, C
            // give deque C, B, A and C wins.
            deque.push(head)

            while(!channel.isEmpty) {
                // poll can return null if the channel empties between checks; break stops
                // draining.
                deque.push(channel.poll() ?: break)
            }

            deque.peek()?.let { winner ->
                val newList = winner.list
                // items is read on the main thread, where it is also assigned.
                val oldList = withContext(Dispatchers.Main) { this@ScheduleAdapter.items }
                val diffResult = DiffUtil.calculateDiff(createDiffCallback(oldList, newList))

                // Assigning items and dispatching updates in one main-thread block keeps the list
                // and the notified changes consistent.
                withContext(Dispatchers.Main) {
                    items = newList
                    diffResult.dispatchUpdatesTo(this@ScheduleAdapter)
                }

                winner.result.complete(true)

                // The deque still holds the winner, but complete(false) has no effect on an
                // already completed deferred, so only the superseded requests get false.
                deque.toList().forEach {
                    it.result.complete(false)
                }
            }
        }
    }

    protected class DiffRequest(val list: List<ScheduleViewModel>) {
        val result = CompletableDeferred<Boolean>()
    }

    protected open class DiffCallback(
        oldList: List<ScheduleViewModel>,
        newList: List<ScheduleViewModel>
    ) : MviListAdapter.DiffCallback<ScheduleViewModel>(oldList, newList) {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            // Checking the class too keeps items of different types with equal keys from being
            // treated as the same.
            return oldItem::class == newItem::class && oldItem.key == newItem.key
        }

        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]

            // Fine-grained payloads come from getChangesFrom only when both items are temporal.
            return if(oldItem is TemporalItemViewModel && newItem is TemporalItemViewModel) {
                oldItem.getChangesFrom(newItem)
            }
            else {
                super.getChangePayload(oldItemPosition, newItemPosition)
            }
        }
    }
}
