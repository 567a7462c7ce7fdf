/*
 * Wraps a fixed list of compound buttons as an Rx Observable of (option id, checked) pairs. On
 * subscription it checks that it is on the main thread, sends the observer a Listener as its
 * disposable, and installs that Listener on every button. Disposing the Listener removes the
 * listeners again. A button's tag must hold a SurveyItemOptionViewModel for its changes to be
 * emitted.
 */
package com.pritelor.library.feature.surveys.view.viewholder

import android.os.Looper
import android.widget.CompoundButton
import com.pritelor.library.feature.surveys.view.model.SurveyItemOptionViewModel
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable
import io.reactivex.disposables.Disposables

/**
 * Rx Observable for checked changes of [CompoundButton]s
 */
class SurveyMultiSelectCheckedChangeObservable(
  private val compoundButtons: List<CompoundButton>
) : Observable<@JvmSuppressWildcards Pair<String, Boolean>>() {

  private fun <T> checkMainThread(observer: Observer<T>): Boolean {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      // The observer gets a disposable before the error because Rx requires onSubscribe to come
      // before any other signal.
      observer.onSubscribe(Disposables.empty())

      observer.onError(
          IllegalStateException(
              "Not called on the main thread. "
                  + "On " + Thread.currentThread().name
          )
      )
      return false
    }
    return true
  }

  override fun subscribeActual(observer: Observer<in Pair<String, Boolean>>) {
    if (!checkMainThread(observer)) {
      return
    }

    // One Listener serves all buttons; installing it replaces whatever checked-change listener
    // each button had before.
    val listener = Listener(compoundButtons, observer)
    observer.onSubscribe(listener)

    compoundButtons.forEach {
      it.setOnCheckedChangeListener(listener)
    }
  }

  class Listener(
    private val compoundButtons: List<CompoundButton>,
    private val observer: Observer<in Pair<String, Boolean>>
  ) : MainThreadDisposable(), CompoundButton.OnCheckedChangeListener {

    /**
     * MainThreadDisposable calls onDispose on the main thread, where touching views is allowed.
     */
    override fun onDispose() {
      compoundButtons.forEach {
        it.setOnCheckedChangeListener(null)
      }
    }

    override fun onCheckedChanged(
      compoundButton: CompoundButton,
      isChecked: Boolean
    ) {
      val model = compoundButton.tag
      // Events after disposal, or from buttons whose tag is not an option model, are dropped.
      if (!isDisposed && model is SurveyItemOptionViewModel) {
        observer.onNext(Pair(model.id, isChecked))
      }
    }
  }
}
