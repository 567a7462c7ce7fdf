/*
 * Shows a details section holding one recommendation for the current data object. During
 * construction it builds a filtered request from styleOptions and the object's type code and
 * serial id, and it takes the use case and display config from the recommendations screen
 * component. Each onStart fetches on the IO scheduler and binds the first result on the main
 * thread. getStatus reports HIDDEN until a recommendation has been bound. onStop clears pending
 * work and onDestroy disposes it. createView needs to have run before a result is bound, because
 * bindRecommendation writes the lateinit views.
 */
package com.pritelor.library.feature.recommendations.screen.view.detail

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.core.model.Product
import com.pritelor.library.feature.recommendations.R
import com.pritelor.library.feature.recommendations.app.domain.Filter
import com.pritelor.library.feature.recommendations.app.domain.FilteredRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.FilteredRequest
import com.pritelor.library.feature.recommendations.app.domain.ObjectTypeDTO
import com.pritelor.library.feature.recommendations.app.domain.RecommendationDTO
import com.pritelor.library.feature.recommendations.screen.RecommendationsScreenComponent
import com.pritelor.library.feature.recommendations.screen.RecommendedDetailsDisplayConfig
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.interfaces.LifeCycleObserver
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.pojo.sections.DetailsSectionImpl
import com.selbero.azimov.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Shows one recommendation's phrase and icon for a data object's details.
 */
open class RecommendedSection(
    sectionInfo: Cursor,
    view: DetailsView,
    dataObject: DataObject
) : DetailsSectionImpl(
    sectionInfo,
    view,
    dataObject
),
    LifeCycleObserver {

    protected lateinit var tvPhrase: TextView
    protected lateinit var ivIcon: ImageView

    private var hasContent = false
    /**
     * Built once during construction from styleOptions and the data object, so every onStart sends
     * the same request.
     */
    private val request: FilteredRequest = buildRequest(
        dataObject
    )
    private val useCase: FilteredRecommendationsUseCase
    private val displayConfig: RecommendedDetailsDisplayConfig
    private val disposables = CompositeDisposable()

    init {
        val component =
            Product.getInstance().getScreenComponent(
                RecommendationsScreenComponent::class.java
            )
        val appComponent =
            component.appComponent
        useCase = appComponent.getFilteredRecommendationsUseCase()
        displayConfig = component.detailsDisplayConfig
    }

    private fun buildRequest(
        dataObject: DataObject
    ): FilteredRequest {
        // optString returns a blank string for a missing option, and ifBlank turns that into null,
        // so a blank source or sub_type is sent as null.
        val source =
            styleOptions.optString(
                "source"
            ).ifBlank {
                null
            }

        val objectType =
            ObjectTypeDTO(
                dataObject.typeCode,
                styleOptions.optString(
                    "sub_type"
                ).ifBlank {
                    null
                }
            )

        // Restricts the request to this data object's serial id, passed as a one-item list.
        val filter =
            Filter(
                null,
                listOf(
                    dataObject.serialId.toString()
                )
            )

        return FilteredRequest(
            source = source,
            objectTypes = listOf(
                objectType
            ),
            filter = filter,
            isUseRemote = false
        )
    }

    private fun loadRecommendations() {
        // Hides the section before each fetch, so a recommendation bound on an earlier start does
        // not stay visible while the new request runs.
        hasContent = false
        refreshVisibility()
        // The subscription is kept in disposables so onStop can cancel it. Only the first
        // recommendation is bound. An empty list or an error leaves the section hidden, and an
        // error is only logged.
        disposables.add(
            useCase.fetchFilteredRecommendations(
                request
            ).subscribeOn(
                Schedulers.io()
            ).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe(
                { response ->
                    response.recommendations.firstOrNull()?.also { recommendation ->
                        bindRecommendation(
                            recommendation
                        )
                    }
                },
                { throwable ->
                    Log.verbose(
                        "RecommendedSection",
                        "loadRecommendations exception: $throwable"
                    )
                }
            )
        )
    }

    private fun bindRecommendation(recommendation: RecommendationDTO) {
        // With no activity nothing is written and hasContent stays false, so the section remains
        // hidden.
        if (activity != null) {
            // A null or blank phrase falls back to the config's default. For example, a phrase of
            // "  " is replaced by getDefaultPhrase(recommendation).
            tvPhrase.text =
                recommendation.recommendationPhrase?.takeIf { phrase ->
                    phrase.isNotBlank()
                } ?: displayConfig.getDefaultPhrase(
                    recommendation
                )
            ivIcon.setImageDrawable(
                displayConfig.getPlaceholderDrawable(
                    recommendation
                )
            )

            hasContent = true
            refreshVisibility()
        }
    }

    private fun refreshVisibility() {
        this.updateVisibility()
        this.notifyUpdate()
    }

    override fun createView(parent: ViewGroup): View {
        val context: Context = parent.context
        val root =
            LayoutInflater.from(
                context
            ).inflate(
                R.layout.section_recommended,
                parent,
                false
            )
        // These casts throw if section_recommended lacks these ids or the views are of other
        // types. These are the lateinit fields that bindRecommendation later writes.
        tvPhrase =
            root.findViewById<View>(
                R.id.tv_phrase
            ) as TextView
        ivIcon =
            root.findViewById<View>(
                R.id.iv_icon
            ) as ImageView
        return root
    }

    override fun isCollapsible(): Boolean {
        return false
    }

    override fun getStatus(): DetailsSection.Status {
        return if (hasContent) DetailsSection.Status.VISIBLE else DetailsSection.Status.HIDDEN
    }

    override fun onDestroy() {
        disposables.dispose()
    }

    override fun onCreate(
        instate: Bundle?
    ) = Unit

    override fun onPause() = Unit

    override fun onResume() = Unit

    override fun onStart() {
        loadRecommendations()
    }

    override fun onStop() {
        // clear cancels a running fetch but keeps the container usable for the next onStart.
        // dispose in onDestroy also makes any later add dispose its subscription immediately.
        disposables.clear()
    }

    override fun onSaveInstanceState(
        state: Bundle?
    ) = Unit

    override fun onRestoreInstanceState(
        instate: Bundle?
    ) = Unit
}
