package com.pritelor.mvi.view

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * A list adapter whose items are replaced through [setItems]; the changes are computed with
 * [DiffUtil] from the callback of [createDiffCallback].
 */
abstract class MviListAdapter<VM> : RecyclerView.Adapter<MviListViewHolder<VM>>() {

    /**
     * Compares the old and new lists by equality of their items.
     */
    open class DiffCallback<VM>(
        protected val oldList: List<VM>,
        protected val newList: List<VM>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition] == newList[newItemPosition]

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition] == newList[newItemPosition]
    }

    /**
     * The items shown. Read and replaced on the main thread.
     */
    @set:JvmName("replaceItems")
    protected var items: List<VM> = emptyList()

    /**
     * Counts the [setItems] calls: only the latest call's diff is applied, since a later call's
     * diff is computed against the items that an earlier one found.
     */
    private var itemsCalls = 0

    /**
     * Creates the callback that compares the shown items with a new list.
     */
    protected open fun createDiffCallback(oldList: List<VM>, newList: List<VM>): DiffUtil.Callback =
        DiffCallback(oldList, newList)

    /**
     * Replaces the shown items without notifying.
     */
    protected fun updateItems(list: List<VM>) {
        items = list
    }

    /**
     * Replaces the items: the diff is computed off the main thread and dispatched on it. Completes
     * once the new items are shown, or, when a later call came before its diff, once it is dropped.
     */
    open fun setItems(list: List<VM>): Completable {
        val oldList = items
        val call = ++itemsCalls
        return Single.fromCallable { DiffUtil.calculateDiff(createDiffCallback(oldList, list)) }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { result ->
                if (call == itemsCalls) {
                    updateItems(list)
                    result.dispatchUpdatesTo(this)
                }
            }
            .ignoreElement()
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: MviListViewHolder<VM>, position: Int) {
        holder.bind(items[position])
    }
}
