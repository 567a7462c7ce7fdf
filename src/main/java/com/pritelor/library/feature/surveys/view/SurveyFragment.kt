/*
 * Shows the surveys for one linked object in a RecyclerView, with an EmptyView standing in for the
 * empty, error, loading and login-required cases. onCreate works out the linked object from the
 * navigation arguments, and onActivityCreated emits it on loadingSubject. That emission, the
 * SurveyAdapter's answer and submit events, and loginSubject are exposed through the SurveyView
 * Observables, each observed on the io scheduler. render turns each SurveyViewState into exactly
 * one of these display states. The login-required state's button starts AttendeeApi login; a
 * successful callback re-emits the linked object, and an unknown or denied result emits true on
 * loginSubject.
 */
package com.pritelor.library.feature.surveys.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.core.fragment.MVPAzimovFragmentImpl
import com.pritelor.core.interfaces.IMvpView
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.SurveysAppComponent
import com.pritelor.library.feature.surveys.SurveysComponent
import com.pritelor.library.feature.surveys.domain.LoginInteractor
import com.pritelor.library.feature.surveys.view.model.AnswerViewModel
import com.pritelor.library.feature.surveys.view.model.LinkedObjectViewModel
import com.pritelor.library.feature.surveys.view.model.SurveyItemViewModel
import com.pritelor.library.feature.surveys.view.model.SurveySubmitViewModel
import com.pritelor.library.feature.surveys.view.state.SurveyViewState
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Util
import com.selbero.azimov.util.alert.AlertUtil
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

open class SurveyFragment : MVPAzimovFragmentImpl<SurveyView, SurveyPresenter>(), SurveyView {

    private lateinit var appComponent: SurveysAppComponent

    private lateinit var component: SurveysComponent

    private val adapter = SurveyAdapter()
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var emptyView: EmptyView

    /**
     * This is only set when getNav() returns non-null in onCreate. reloadLinkedObject checks
     * isInitialized, so without navigation arguments nothing is ever emitted.
     */
    private lateinit var linkedObject: LinkedObjectViewModel

    /**
     * A BehaviorSubject replays its latest value to late subscribers, so the emission made in
     * onActivityCreated still reaches a subscriber that attaches afterwards.
     */
    private val loadingSubject: BehaviorSubject<LinkedObjectViewModel> = BehaviorSubject.create()
    /**
     * Only the unknown and denied login callbacks emit on this subject, always with true. It is
     * exposed as submitEnabledChanges.
     */
    private val loginSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()

    companion object {

        private const val KEY_LAST_POSITION: String = "SurveyFragment.RecyclerView.LastItemPosition"
        // This marks that no position is saved. showSurveys scrolls only when lastPosition > 0, so
        // a saved position of 0 is also left alone.
        private val NO_POSITION: Int = -1
    }

    private var lastPosition: Int = NO_POSITION

    /**
     * The linked object is emitted first. The saved scroll position is then read so that the next
     * showSurveys can restore it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        reloadLinkedObject()
        getLastPosition(savedInstanceState)
    }

    /**
     * This emits the linked object each time reloadLinkedObject runs: on activity creation and
     * after a successful login.
     */
    override fun linkedObjectClicks(): Observable<LinkedObjectViewModel> {
        return loadingSubject.observeOn(Schedulers.io())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // createPresenter reads both components, so they must be set before it is called. Fetching
        // them ahead of super.onCreate keeps that true for any presenter creation done there.
        component = Product.getInstance().getScreenComponent(SurveysComponent::class.java) as SurveysComponent
        appComponent = Product.getInstance().getAppComponent(SurveysAppComponent::class.java) as SurveysAppComponent
        super.onCreate(savedInstanceState)

        val nav = getNav()
        if (nav != null) {
            var objectTypes = nav.getString("obj_types")
            var objectId = nav.getString("id")

            // Empty arguments fall back to defaults. For example, obj_types "x" with an empty id
            // gives LinkedObjectViewModel("x", eventCode), where eventCode comes from the
            // AppInfoProvider info.
            if (objectTypes.isEmpty()) {
                objectTypes = "event"
            }

            if (objectId.isEmpty()) {
                objectId = Product.getInstance()
                        .getAppComponent(AppInfoProvider::class)
                        .createInfo()
                        .eventCode
            }

            linkedObject = LinkedObjectViewModel(objectTypes, objectId)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.a, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This releases the adapter's subscriptions along with the view that holds it.
        adapter.clearDisposables()
    }

    override fun submitClicks(): Observable<SurveySubmitViewModel> {
        return adapter.submitEvents
                .observeOn(Schedulers.io())
    }

    /**
     * The flags are checked in priority order: login, then loading, then error, then data. For
     * example, a state with loading true and a non-null error shows only the loading state.
     * Non-empty data always reaches showSurveys.
     */
    override fun render(viewState: SurveyViewState) {
        if (viewState.login) {
            showLoginRequiredState()
        } else if (viewState.loading) {
            showLoadingState()
        } else if (viewState.error != null) {
            showErrorState()
        } else if (viewState.data.isEmpty()) {
            showEmptyState();
        } else if (!viewState.data.isEmpty()) {
            showSurveys(viewState.data, viewState.submitSuccess)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the first visible adapter position. getLastPosition reads it back from the
        // restored bundle.
        outState.putInt(KEY_LAST_POSITION, layoutManager.findFirstVisibleItemPosition())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = context

        layoutManager = LinearLayoutManager(activity)
        // Content stacks from the bottom edge, so a short list sits at the bottom.
        layoutManager.setStackFromEnd(true)
        layoutManager.findFirstVisibleItemPosition()

        recyclerView = view.findViewById<RecyclerView>(R.id.e)
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setAdapter(adapter)

        recyclerView.setNestedScrollingEnabled(true)
        recyclerView.setPreserveFocusAfterLayout(true)
        recyclerView.addItemDecoration(SurveyItemDecoration(requireContext()))

        emptyView = view.findViewById<EmptyView>(R.id.c)
        // This reads component.screenConfig, which onCreate has already set by the time the view
        // is created.
        configureEmptyView()
    }

    override fun submitEnabledChanges(): Observable<Boolean> {
        return loginSubject.observeOn(Schedulers.io())
    }

    override fun createView(): SurveyView {
        getSurveyView()
        return this
    }

    override fun createPresenter(): SurveyPresenter {
        val loginInteractor = LoginInteractor()
        val viewModelTransformer = SurveyItemViewModelTransformer(component.screenConfig);
        return DefaultSurveyPresenter(appComponent, loginInteractor, viewModelTransformer);
    }

    override fun answerChanges(): Observable<AnswerViewModel<*>> {
        return adapter.answerEvents
                .observeOn(Schedulers.io())
    }

    private fun getLastPosition(savedInstanceState: Bundle?): Int {
        // A null bundle or a missing key both give NO_POSITION.
        lastPosition = savedInstanceState?.getInt(KEY_LAST_POSITION, NO_POSITION) ?: NO_POSITION
        return lastPosition
    }

    private fun reloadLinkedObject() {
        if (::linkedObject.isInitialized) {
            loadingSubject.onNext(linkedObject)
        }
    }

    /**
     * The saved position is restored only once. It is reset to NO_POSITION, so later renders keep
     * the user's scroll. For example, a saved 5 scrolls item 5 to offset 0 on the first render
     * only. A toast is shown on every render whose state has submitSuccess true.
     */
    private fun showSurveys(data: List<SurveyItemViewModel>, submitSuccess: Boolean) {
        emptyView.setState(0)
        emptyView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE

        adapter.setSurveyItems(data)

        if (lastPosition > 0) {
            layoutManager.scrollToPositionWithOffset(lastPosition, 0)
            lastPosition = NO_POSITION
        }

        if (submitSuccess) {
            showSubmitSuccess()
        }
    }

    private fun showLoadError() {
        AlertUtil.createToast()
                .setMessage(getString(R.string.m))
                .show();
    }

    private fun showSubmitSuccess() {
        AlertUtil.createToast()
                .setMessage(getString(R.string.n))
                .show();
    }

    private fun showEmptyState() {
        emptyView.setState(0)
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    /**
     * Besides switching the EmptyView, this also shows a toast with the load error message.
     */
    private fun showErrorState() {
        emptyView.setState(-1)
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        showLoadError()
    }

    private fun showLoadingState() {
        emptyView.setState(1)
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    private fun showLoginRequiredState() {
        emptyView.setState(2)
        emptyView.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    /**
     * This registers a title and message for the same state numbers that the show* methods pass to
     * emptyView.setState: 0 for empty, -1 for error, and 2 for login-required. State 2 also gets
     * an icon and a button wired to retryClickListener. State 1, used for loading, gets nothing
     * here.
     */
    private fun configureEmptyView() {

        val config = component.screenConfig

        EmptyView.Builder.of(emptyView).apply {
            setState(0)
            setTitle(config.emptyTitle)
            setMessage(config.emptySubtitle)
            build()
        }

        EmptyView.Builder.of(emptyView).apply {
            setState(-1)
            setTitle(config.errorTitle)
            setMessage(config.errorSubtitle)
            build()
        }

        EmptyView.Builder.of(emptyView).apply {
            setState(2)
            // When the fragment has no context, the icon is null.
            setIcon(this@SurveyFragment.context?.let {
                ContextCompat.getDrawable(it, R.drawable.a)
            })
            setTitle(config.loginTitle)
            setMessage(config.loginSubtitle)
            setButton(retryClickListener, config.loginCallToAction)
            build()
        }
    }

    /**
     * The login flow is started from the host activity. Its result arrives through
     * activatedListener.
     */
    private val retryClickListener: View.OnClickListener = object : View.OnClickListener {

        override fun onClick(view: View) {
            AttendeeApi.getInstance()
                    .login(
                            getActivity(),
                            activatedListener
                    )
        }
    }

    /**
     * Because this is a getter, each login call gets a new listener object. Every callback
     * switches to the main thread before touching the subjects. onActivated reloads whether
     * attendeeActive is true or false.
     */
    private val activatedListener: AttendeeApi.OnAttendeeActivatedListener
        get() {
            return object : AttendeeApi.OnAttendeeActivatedListener {
                override fun onActivated(attendeeActive: Boolean) {
                    Util.runOnMainThread {
                        reloadLinkedObject()
                    }
                }

                override fun onUnknown() {
                    Util.runOnMainThread {
                        loginSubject.onNext(true)
                    }
                }

                override fun onDenied() {
                    Util.runOnMainThread {
                        loginSubject.onNext(true)
                    }
                }
            }
        }

    /**
     * Subclasses can override this hook; createView calls it but still returns this.
     */
    protected open fun getSurveyView(): SurveyView {
        return this
    }
}
