/*
 * Contract the survey screen implements. It exposes user input as RxJava Observables for submits,
 * linked object taps, answer edits and submit enable toggles, and it takes each new screen state
 * through render.
 */
package com.pritelor.library.feature.surveys.view

import com.pritelor.core.interfaces.IMvpView
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.LinkedObjectViewModel
import com.pritelor.library.feature.surveys.view.model.SurveySubmitViewModel
import com.pritelor.library.feature.surveys.view.state.SurveyViewState

import io.reactivex.Observable

interface SurveyView : IMvpView {
    fun submitClicks(): Observable<SurveySubmitViewModel>
    fun linkedObjectClicks(): Observable<LinkedObjectViewModel>
    fun render(state: SurveyViewState)
    fun answerChanges(): Observable<AnswerViewModel<*>>
    fun submitEnabledChanges(): Observable<Boolean>
}
