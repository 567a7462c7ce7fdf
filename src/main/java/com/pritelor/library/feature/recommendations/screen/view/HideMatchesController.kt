/*
 * Runs a multi-select action mode over MatchView items so that several matches can be hidden at
 * once, and offers a like or dislike rating dialog for a single match. A long click starts the
 * action mode; while it is active, plain clicks and rating clicks toggle selection instead of
 * doing their normal action. Hiding and rating run on the io scheduler, report back on the main
 * thread, and are tracked in one CompositeDisposable. A successful hide is published through
 * observeHidden. The activity is held weakly, so each UI step is skipped once the activity is gone
 * or when it was not an AppCompatActivity.
 */
package com.pritelor.library.feature.recommendations.screen.view

import android.app.Activity
import android.app.AlertDialog
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import com.pritelor.library.feature.recommendations.R
import com.pritelor.library.feature.recommendations.app.data.remote.RecommendationRatingNotSupportedException
import com.pritelor.library.feature.recommendations.app.domain.RecommendationDTO
import com.pritelor.library.feature.recommendations.screen.RecommendationsScreenComponent
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModel
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModelFactory
import com.selbero.azimov.util.alert.AlertUtil
import com.selbero.azimov.util.alert.IAlertBuilder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.WeakReference

/**
 * To hide the given match views.
 */
class HideMatchesController(
    private val component: RecommendationsScreenComponent,
    private val matchViewModelFactory: MatchViewModelFactory,
    private val source: String?,
    activity: Activity?) {

  /**
   * The getter reads longClickListener when it is called, so it works even though that field is
   * declared further down.
   */
  val longClickListenerProperty: View.OnLongClickListener
    get() = longClickListener
  val clickListener: View.OnClickListener
  val ratingClickListener: MatchView.OnRatingClickListener
  private var actionMode: ActionMode? = null

  private val selectedViews = HashSet<MatchView>()
  private val actionModeCallback = object : ActionMode.Callback {

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
      mode.menuInflater.inflate(R.menu.recomm_actions, menu)
      return true
    }

    // Returning false tells the framework the menu was not changed after it was inflated.
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
      return false
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
      if (item.itemId == R.id.recomm_action_hide) {
        // The map copies the matches before finish() runs onDestroyActionMode, which clears
        // selectedViews.
        hideMatches(selectedViews.map { it.match })
        actionMode?.finish()
        return true
      }
      return false
    }

    // Runs both on finish() and when the user dismisses the mode. It deactivates every selected
    // view so that none stays highlighted.
    override fun onDestroyActionMode(mode: ActionMode) {
      actionMode = null
      selectedViews.forEach { it.isActivated = false }
      selectedViews.clear()
    }

  }
  private val longClickListener = object : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
      // Only the first long click starts a mode and is consumed. While a mode is active it returns
      // false and leaves selection to the click listeners. If the activity is gone, actionMode
      // stays null.
      if (actionMode == null) {
        // start selection mode
        actionMode = activityRef.get()?.startSupportActionMode(actionModeCallback)
        // update the selection of the given view
        updateSelection(view)
        return true
      }
      return false
    }

  }

  private val activityRef = if (activity is AppCompatActivity) {
    WeakReference<AppCompatActivity>(activity)
  } else {
    WeakReference(null)
  }

  private val disposables = CompositeDisposable()
  /**
   * As a BehaviorSubject, it replays the latest hide result to each new subscriber of
   * observeHidden.
   */
  private val hiddenSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()

  val observeHidden: Observable<Boolean>
    get() = hiddenSubject as Observable<Boolean>

  init {
    clickListener = View.OnClickListener { view ->
      if (actionMode != null) {
        // if we are already in selection mode, then update the selection
        updateSelection(view)
      } else {
        (view as MatchView).onClick(view)
      }
    }

    ratingClickListener = MatchView.OnRatingClickListener { matchView ->
      if (actionMode != null) {
        // if we are already in selection mode, then update the selection
        updateSelection(matchView)
      } else {
        showRatingDialog(matchView.match)
      }
    }
  }

  /**
   * dispose() makes the composite dispose any later additions at once, so hiding and rating stop
   * working after this call.
   */
  fun release() {
    activityRef.clear()
    selectedViews.clear()
    disposables.dispose()
  }

  /**
   * Unlike release(), clear() cancels pending work but leaves the composite usable for new
   * requests.
   */
  fun close() {
    actionMode?.let {
      it.finish()
      actionMode = null
    }
    disposables.clear()
  }

  private fun hideMatches(matchViewModelList: List<MatchViewModel>) {
    disposables.add(component.appComponent.getHideRecommendationsUseCase()
        .hideRecommendations(matchViewModelFactory.toRecommendationDTOs(matchViewModelList))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          hiddenSubject.onNext(true)
        }, {
          // A failed hide leaves the matches visible and emits nothing.
        }))
  }

  /**
   * A message passed in from sendRating replaces the default from semantics. Nothing is shown if
   * the activity is gone.
   */
  private fun showMessage(message: String = component.semantics.ratingNotSuccessfulResponseMessage) {
    activityRef.get()?.let {
      AlertUtil.createSnackbarForActivity(it)
          ?.setMessage(message)
          ?.setDuration(IAlertBuilder.Duration.LONG)
          ?.show()
    }
  }

  private fun showRatingToast(isLiked: Boolean) {
    activityRef.get()?.let {
      val text = if (isLiked) component.semantics.ratingPositiveConfirmationMessage else component.semantics.ratingNegativeConfirmationMessage
      AlertUtil.createSnackbarForActivity(it)
          ?.setMessage(text)
          ?.setDuration(IAlertBuilder.Duration.SHORT)
          ?.show()
    }
  }

  private fun showRatingDialog(model: MatchViewModel) {
    // If the factory returns null for this model, no dialog is shown. The neutral button has no
    // listener, so it only dismisses the dialog.
    matchViewModelFactory.toRecommendationDTO(model)?.let { dto ->
      activityRef.get()?.let {
        val semantics = component.semantics
        AlertDialog.Builder(it).setTitle(semantics.ratingAlertTitle)
            .setMessage(semantics.ratingAlertMessage)
            .setPositiveButton(semantics.ratingPositiveButton) { _, _ ->
              sendRating(dto, true)
            }
            .setNegativeButton(semantics.ratingNegativeButton) { _, _ ->
              sendRating(dto, false)
            }
            .setNeutralButton(semantics.ratingCancelButton, null)
            .show()
      }
    }
  }

  private fun sendRating(dto: RecommendationDTO, like: Boolean) {
    // When source is null, the fixed fallback value is passed as the source.
    disposables.add(component.appComponent.getRecommendationsRatingUseCase().rate(source ?: "eventbase", dto, like)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ showRatingToast(like) }, {
          // Only this exception type gets the specific message; every other error falls back to
          // the default from semantics.
          if (it is RecommendationRatingNotSupportedException) {
            showMessage("The ratings feature is not supported by this source")
          } else {
            showMessage()
          }
        }))
  }

  private fun updateSelection(view: View) {
    // toggle the activated state to mark the selection
    view.isActivated = !view.isActivated
    val oneView = view as MatchView
    // add() returns false when the view is already in the set, so a second tap removes it. This
    // keeps the set in step with the activated flag that was just flipped.
    if (!selectedViews.add(oneView)) {
      selectedViews.remove(oneView)
    }
  }

}
