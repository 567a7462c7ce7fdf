/*
 * Loads the attendee's web surveys and turns them into one or two tab models for a WebSurveysView.
 * refresh is the entry point: it shows loading, then routes to the login-required state, the
 * offline state or loadSurveys. loadSurveys queries the repository off the main thread and
 * delivers results on it. attachView registers on the Otto bus so that a login event reruns
 * refresh, and detachView unregisters and disposes pending loads, so the two calls go in pairs.
 */
package com.pritelor.websurveys.view

import com.pritelor.core.presenter.MvpPresenter
import com.pritelor.websurveys.WebSurveysComponent
import com.pritelor.websurveys.data.WebSurvey
import com.squareup.otto.Subscribe
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.NetworkUtil
import com.selbero.azimov.util.Util
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

open class WebSurveysPresenter(
    component: WebSurveysComponent,
    private val attendeeApi: AttendeeApi
) : MvpPresenter<WebSurveysView>() {
    private val disposables = CompositeDisposable()

    private val config = component.config
    private val repository = component.repository

    private val tag = "WebSurveysPresenter"

    /**
     * Builds the model for one tab. Surveys whose complete flag equals isComplete are collected
     * into a ListModel, and when none match, an EmptyModel is emitted with that tab's config
     * texts. For example, two pending surveys and one completed survey give a pending ListModel of
     * two and a completed ListModel of one.
     */
    private fun getViewModelFlowable(
        surveysFlowable: Flowable<WebSurvey>,
        isComplete: Boolean
    ): Flowable<WebSurveysViewModel> {
        val category = if (isComplete) config.completedTabTitle else config.pendingTabTitle
        val emptyImage = if (isComplete) config.completedEmptyImage else config.pendingEmptyImage
        val emptyTitle = if (isComplete) config.completedEmptyTitle else config.pendingEmptyTitle
        val emptySubtitle =
            if (isComplete) config.completedEmptySubtitle else config.pendingEmptySubtitle

        return surveysFlowable
            .filter { it.complete == isComplete }
            .map { WebSurveysViewModel.ListModel.Survey(it.title, it.url) }
            .toList()
            .flatMapPublisher {
                // toList emits an empty list as a real item, so it is swapped for an empty stream
                // here. Without this swap, switchIfEmpty below would never supply the EmptyModel.
                if (it.isEmpty()) {
                    Flowable.empty()
                } else {
                    Flowable.just(it)
                }
            }
            .map { surveyModelList ->
                WebSurveysViewModel.ListModel(
                    category = category,
                    surveyList = surveyModelList
                )
            }
            .cast(WebSurveysViewModel::class.java)
            .switchIfEmpty(
                Flowable.just(
                    WebSurveysViewModel.EmptyModel(
                        category = category,
                        image = emptyImage,
                        title = emptyTitle,
                        subtitle = emptySubtitle
                    )
                )
            )
    }

    override fun detachView() {
        super.detachView()
        BusProvider.unregister(this)
        disposables.clear()
    }

    override fun attachView(view: WebSurveysView) {
        super.attachView(view)
        BusProvider.register(this)
    }

    protected open fun loadSurveys() {
        // cache lets the pending and completed streams share one repository subscription instead
        // of querying twice.
        val surveysFlowable = repository
            .surveys
            .doOnError { Util.runOnMainThread { showOffline() } }
            .cache()

        // The merged tab models are gathered into one list, so the view gets a single update
        // holding one entry, or two when the completed tab is enabled.
        val suscription = getViewModelFlowable(surveysFlowable, isComplete = false)
            .mergeWith(
                if (config.isShowCompletedTab) {
                    getViewModelFlowable(surveysFlowable, isComplete = true)
                } else {
                    Flowable.empty()
                }
            )
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { surveysContainers ->
                    with(view) {
                        this?.showContent(surveysContainers)
                        this?.showEmpty()
                    }
                },
                { showOffline() }
            )
        disposables.add(suscription)
    }

    @Subscribe
    open fun onAttendeeLogin(onAttendeeLogin: AttendeeApi.OnAttendeeLogin) {
        refresh()
    }

    open fun refresh() {
        with(view) {
            if (this == null) return
            showLoading()

            if (!attendeeApi.isLoggedIn) {
                // Qualified with the presenter label because, inside with(view), the receiver is
                // the view, which has its own showOffline and showLoginRequired.
                this@WebSurveysPresenter.showLoginRequired()
            } else if (!NetworkUtil.isNetworkAvailable()) {
                this@WebSurveysPresenter.showOffline()
            } else {
                loadSurveys()
            }
        }
    }

    open fun showOffline() {
        with(view) {
            this?.showOffline(
                config.errorImage,
                config.errorTitle,
                config.errorSubtitle,
                config.errorButtonTitle
            )
        }
    }

    open fun showLoginRequired() {
        with(view) {
            this?.showLoginRequired(
                config.loginImage,
                config.loginTitle,
                config.loginSubtitle,
                config.loginButtonTitle
            )
        }
    }
}
