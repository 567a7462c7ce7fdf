/*
 * Abstract presenter base that binds the MVP presenter type to SurveyView.
 */
package com.pritelor.library.feature.surveys.view

import com.pritelor.core.presenter.MvpPresenter

abstract class SurveyPresenter : MvpPresenter<SurveyView>()
