/*
 * Shows a survey in a RecyclerView as a list of item models (a title, several question kinds and a
 * submit row), each mapped to its own view type, layout and holder. setSurveyItems works out a
 * DiffUtil diff on a background thread, then swaps the list and dispatches the updates on the main
 * thread. A question whose answer changed comes back as a single payload, so only its answer is
 * refreshed. Each question or submit holder's bind returns an Observable. Its subscription is kept
 * both in the holder's itemView tag and in a CompositeDisposable, and is dropped on rebind or
 * recycle; its emissions are pushed into the relays behind answerEvents and submitEvents.
 */
package com.pritelor.library.feature.surveys.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyItemViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyMultiSelectQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyQuestionItemViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyRatingQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveySingleSelectQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveySubmitViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyTextQuestionViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyTitleViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyTrueFalseQuestionViewModel
import com.pritelor.library.feature.surveys.view.viewholder.SurveyMultiSelectQuestionViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.SurveyQuestionViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.SurveyRatingQuestionViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.SurveySingleSelectQuestionViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.SurveySubmitViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.SurveyTextQuestionViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.SurveyTitleViewHolder
import com.pritelor.library.feature.surveys.view.viewholder.SurveyTrueFalseQuestionViewHolder
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SurveyAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

  /**
   * Replaced only on the main thread, just before the diff is dispatched, so getItemCount and
   * binding always see the list that matches what RecyclerView was last told.
   */
  private var items: List<SurveyItemViewModel> = mutableListOf()
  /**
   * Relays emit no terminal events and replay nothing, so subscribers to answerEvents only see
   * answers emitted after they subscribe.
   */
  private val answerRelay = PublishRelay.create<AnswerViewModel<*>>()
  private val submitRelay = PublishRelay.create<SurveySubmitViewModel>()
  private val disposables = CompositeDisposable()
  /**
   * Kept apart from disposables so a new setSurveyItems call can cancel a diff still in flight;
   * otherwise an older result could be applied after a newer one.
   */
  private var diffDisposable: Disposable? = null

  val answerEvents: Observable<AnswerViewModel<*>>
    get() = this.answerRelay

  val submitEvents: Observable<SurveySubmitViewModel>
    get() = this.submitRelay

  override fun getItemCount(): Int {
    return items.size
  }

  /**
   * A model type missing from this mapping yields -1, which onCreateViewHolder has no branch for,
   * so it ends in an exception.
   */
  override fun getItemViewType(position: Int): Int {
    return when (items[position]) {
      is SurveyTitleViewModel -> SURVEY_TITLE_VIEW_TYPE
      is SurveyTextQuestionViewModel -> SURVEY_TEXT_VIEW_TYPE
      is SurveySubmitViewModel -> SURVEY_SUBMIT_VIEW_TYPE
      is SurveySingleSelectQuestionViewModel -> SURVEY_SINGLE_SELECT_VIEW_TYPE
      is SurveyMultiSelectQuestionViewModel -> SURVEY_MULTI_SELECT_VIEW_TYPE
      is SurveyRatingQuestionViewModel -> SURVEY_RATING_VIEW_TYPE
      is SurveyTrueFalseQuestionViewModel -> SURVEY_TRUE_FALSE_VIEW_TYPE
      else -> -1
    }
  }

  /**
   * clear, unlike dispose, leaves the CompositeDisposable usable, so holders bound afterwards are
   * still tracked.
   */
  fun clearDisposables() {
    disposables.clear()
  }

  fun setSurveyItems(list: List<SurveyItemViewModel>) {
    diffDisposable?.dispose()
    // The callback captures the current items as the old list; calculateDiff runs on the
    // computation scheduler.
    diffDisposable = Single.just(DiffCallback(this.items, list))
        .map { DiffUtil.calculateDiff(it) }
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { r, t ->
          this.items = list
          // For example, an old list of title, two questions and submit and a new list where the
          // second question has a new answer produce one change at position 2 rather than a full
          // reload.
          r.dispatchUpdatesTo(this)
        }
  }

  /**
   * A single payload that is a question model lets the holder update its answer in place, without
   * rebinding or resubscribing. No payload, or several merged payloads, falls back to the full
   * bind.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
    if (payloads.size != 1) {
      super.onBindViewHolder(holder, position, payloads)
      return
    }
    val payload = payloads[0]
    // Payloads that are not question models fall through to the full bind below.
    if (payload !is SurveyQuestionItemViewModel<*, *>) {
      super.onBindViewHolder(holder, position, payloads)
      return
    }
    if (holder is SurveyTextQuestionViewHolder) {
      holder.updateAnswer(payload as SurveyTextQuestionViewModel)
    } else if (holder is SurveySingleSelectQuestionViewHolder) {
      holder.updateAnswer(payload as SurveySingleSelectQuestionViewModel)
    } else if (holder is SurveyMultiSelectQuestionViewHolder) {
      holder.setAnswer(payload as SurveyMultiSelectQuestionViewModel)
    } else if (holder is SurveyRatingQuestionViewHolder) {
      holder.setAnswer(payload as SurveyRatingQuestionViewModel)
    } else if (holder is SurveyTrueFalseQuestionViewHolder) {
      holder.updateAnswer(payload as SurveyTrueFalseQuestionViewModel)
    } else {
      super.onBindViewHolder(holder, position, payloads)
    }
  }

  /**
   * attachToRoot is false because RecyclerView attaches item views itself; each view type must
   * match a constant returned by getItemViewType.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    return when (viewType) {
      SURVEY_TITLE_VIEW_TYPE -> SurveyTitleViewHolder(inflater.inflate(R.layout.survey_title, parent, false))
      SURVEY_TEXT_VIEW_TYPE -> SurveyTextQuestionViewHolder(inflater.inflate(R.layout.survey_text_question, parent, false))
      SURVEY_SINGLE_SELECT_VIEW_TYPE -> SurveySingleSelectQuestionViewHolder(
          inflater.inflate(R.layout.survey_single_select_question, parent, false))
      SURVEY_MULTI_SELECT_VIEW_TYPE -> SurveyMultiSelectQuestionViewHolder(
          inflater.inflate(R.layout.survey_multi_select_question, parent, false))
      SURVEY_RATING_VIEW_TYPE -> SurveyRatingQuestionViewHolder(inflater.inflate(
          R.layout.survey_rating_question, parent, false))
      SURVEY_TRUE_FALSE_VIEW_TYPE -> SurveyTrueFalseQuestionViewHolder(
          inflater.inflate(R.layout.survey_true_false_question, parent, false))
      SURVEY_SUBMIT_VIEW_TYPE -> SurveySubmitViewHolder(inflater.inflate(R.layout.survey_submit, parent, false))
      else -> throw NullPointerException()
    }
  }

  /**
   * Disposing here stops a recycled view from pushing events for the item it used to show.
   */
  override fun onViewRecycled(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
    super.onViewRecycled(holder)
    disposeHolder(holder)
  }

  override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
    // The holder may have been bound to another item before; disposing that subscription first
    // keeps two subscriptions from feeding the relays at once.
    disposeHolder(holder)
    if (holder is SurveyTitleViewHolder) {
      holder.bind(items[position] as SurveyTitleViewModel)
    } else if (holder is SurveyTextQuestionViewHolder) {
      bindQuestionHolder(holder, items[position] as SurveyTextQuestionViewModel)
    } else if (holder is SurveySingleSelectQuestionViewHolder) {
      bindQuestionHolder(holder, items[position] as SurveySingleSelectQuestionViewModel)
    } else if (holder is SurveyMultiSelectQuestionViewHolder) {
      bindQuestionHolder(holder, items[position] as SurveyMultiSelectQuestionViewModel)
    } else if (holder is SurveyRatingQuestionViewHolder) {
      bindQuestionHolder(holder, items[position] as SurveyRatingQuestionViewModel)
    } else if (holder is SurveyTrueFalseQuestionViewHolder) {
      bindQuestionHolder(holder, items[position] as SurveyTrueFalseQuestionViewModel)
    } else if (holder is SurveySubmitViewHolder) {
      bindSubmitHolder(holder, items[position] as SurveySubmitViewModel)
    }
  }

  private fun bindSubmitHolder(holder: SurveySubmitViewHolder, item: SurveySubmitViewModel) {
    // Clicks are moved onto the computation scheduler before reaching the relay, so submitEvents
    // subscribers receive on that thread unless they switch.
    val disposable = holder
        .bindClicks(item)
        .observeOn(Schedulers.computation())
        .subscribe {
          submitRelay.accept(it)
        }
    holder.itemView.tag = disposable
    disposables.add(disposable)
  }

  private fun <T : SurveyQuestionItemViewModel<*, *>> bindQuestionHolder(
      holder: SurveyQuestionViewHolder<in T>, item: T) {
    // As with submit, answers reach answerEvents on the computation scheduler. The in-projection
    // lets a holder typed for a supertype of T bind this item.
    val disposable = holder
        .bind(item)
        .observeOn(Schedulers.computation())
        .subscribe { answerRelay.accept(it) }
    // Kept on the view so the subscription can be disposed when the holder is recycled
    holder.itemView.tag = disposable
    disposables.add(disposable)
  }

  /**
   * Title holders never get a Disposable tag, so for them this does nothing. delete removes the
   * entry from the composite without disposing it a second time.
   */
  private fun disposeHolder(viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder?) {
    val disposable = viewHolder?.itemView?.tag
    if (disposable is Disposable) {
      disposable.dispose()
      disposables.delete(disposable)
    }
  }

  /**
   * Built once per setSurveyItems call and used off the main thread; it only reads the two lists.
   */
  private class DiffCallback constructor(
      private val oldItems: List<SurveyItemViewModel>,
      private val newItems: List<SurveyItemViewModel>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
      return oldItems?.size ?: 0
    }

    override fun getNewListSize(): Int {
      return newItems?.size ?: 0
    }

    /**
     * Questions match by questionId even when their answers differ, so an answered question
     * becomes an update rather than a remove plus insert. Title and submit items match only when
     * equal.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
      val oldItem = oldItems?.get(oldItemPosition)
      val newItem = newItems?.get(newItemPosition)
      return if (oldItem is SurveyQuestionItemViewModel<*, *> && newItem is SurveyQuestionItemViewModel<*, *>)
        oldItem.questionId == newItem.questionId
      else
        oldItem == newItem
    }

    /**
     * Same-id questions whose models are not equal are reported as changed, which triggers
     * getChangePayload.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
      return oldItems?.get(oldItemPosition) == newItems?.get(newItemPosition)
    }

    /**
     * The new model is the payload read by the partial onBindViewHolder; when several changes are
     * merged, that method falls back to a full bind.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
      return newItems?.get(newItemPosition)
    }
  }

  /**
   * The values only need to differ from each other, and getItemViewType and onCreateViewHolder
   * must stay in step with them.
   */
  companion object {
    private val SURVEY_TITLE_VIEW_TYPE = 0
    private val SURVEY_TEXT_VIEW_TYPE = 2
    private val SURVEY_SINGLE_SELECT_VIEW_TYPE = 3
    private val SURVEY_MULTI_SELECT_VIEW_TYPE = 4
    private val SURVEY_RATING_VIEW_TYPE = 5
    private val SURVEY_TRUE_FALSE_VIEW_TYPE = 6
    private val SURVEY_SUBMIT_VIEW_TYPE = 7
  }
}
