/*
 * Builds a tappable details row that opens a surveys screen for the current object, and shows it
 * to a logged-in user only after related surveys are found. createView inflates and fills the row,
 * then starts a background lookup through the surveys use case. The lookup's result lands in
 * hasSurveys, which getStatus reads to choose HIDDEN or VISIBLE. Pending lookups are kept in
 * disposables and cancelled in onDetach.
 */
package com.pritelor.library.feature.surveys.view.detail

import android.database.Cursor
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.core.model.Product
import com.pritelor.library.feature.surveys.R
import com.pritelor.library.feature.surveys.SurveysAppComponent
import com.pritelor.library.feature.surveys.SurveysComponent
import com.pritelor.library.feature.surveys.domain.LinkedObjectDTO
import com.pritelor.library.feature.surveys.domain.SurveyResultDTO
import com.selbero.azimov.interfaces.DetailsSection
import com.selbero.azimov.interfaces.DetailsView
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Reflect
import com.selbero.azimov.model.canonicalType
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.pojo.sections.DetailsSectionImpl
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.ReplaceInfoUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean

/**
 * [DetailsSection] for surveys.
 */
class SurveyDetailsSection(sectionInfo: Cursor, view: DetailsView, dataObject: DataObject) :
    DetailsSectionImpl(sectionInfo, view, dataObject) {
    private val disposables = CompositeDisposable()
    /**
     * Starts false, so a logged-in user sees nothing until a lookup finds surveys; it is written
     * on the main thread through observeOn and read by getStatus.
     */
    private val hasSurveys = AtomicBoolean(false)

    override fun createView(parent: ViewGroup): View {
        val inflater = LayoutInflater.from(parent.context)
        val layout = inflater.inflate(R.layout.survey_details_section, parent, false)
        val iconView = layout.findViewById<ImageView>(R.id.icon)
        val titleView = layout.findViewById<TextView>(R.id.title)
        val subtitleView = layout.findViewById<TextView>(R.id.subtitle)
        val component =
            Product.getInstance().getScreenComponent(SurveysComponent::class.java)
        val appComponent =
            Product.getInstance().getAppComponent(SurveysAppComponent::class.java)
        val objectType = dataObject.canonicalType
        val objectId = dataObject.serialId.toString()
        val linkedObject = LinkedObjectDTO(objectType, objectId)

        // The object's type and id go into query parameters on the component's path, so the screen
        // opened by the click receives the same object used for the lookup.
        val uri = Uri.Builder().run {
            path(component.path)
            appendQueryParameter("type", linkedObject.type)
            appendQueryParameter("id", linkedObject.id)
            build()
        }
        val nav = Nav(uri)

        iconView.setImageDrawable(Reflect.getDrawable(parent.context, R.drawable.ic_survey))
        iconView.visibility = View.VISIBLE
        titleView.text = component.screenConfig.detailsSectionTitle
        subtitleView.text = component.screenConfig.detailsSectionSubtitle
        layout.setOnClickListener {
            ReplaceInfoUtil.openNav(nav)
        }

        // A new lookup starts each time the view is created; its subscription joins disposables.
        checkForSurveys(appComponent, linkedObject)

        return layout
    }

    override fun getStatus(): DetailsSection.Status {
        val api = AttendeeApi.getInstance()
        // Logged-out users always get VISIBLE; logged-in users get it only once hasSurveys is
        // true.
        return if (api.isLoggedIn && !hasSurveys.get()) {
            DetailsSection.Status.HIDDEN
        } else {
            DetailsSection.Status.VISIBLE
        }
    }

    override fun onDetach() {
        super.onDetach()
        // clear() cancels a running lookup so its callbacks don't touch a detached section, and
        // unlike dispose() it still accepts later subscriptions.
        disposables.clear()
    }

    private fun checkForSurveys(
        component: SurveysAppComponent,
        linkedObject: LinkedObjectDTO
    ) {
        // The filter drops failures and empty results, and firstElement keeps the first match, so
        // the success callback runs at most once per lookup. If the stream completes with no
        // match, neither callback runs.
        disposables.add(component.createRelatedSurveysUseCase()
            .fetchRelatedSurveys(linkedObject)
            .filter { surveyResult ->
                return@filter surveyResult is SurveyResultDTO.Success &&
                        surveyResult.surveys.isNotEmpty()
            }
            .firstElement()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                setHasSurveys(true)
                notifyUpdate()
            }, {
                setHasSurveys(false)
            })
        )
    }

    private fun setHasSurveys(surveysFound: Boolean) {
        hasSurveys.set(surveysFound)
        // updateVisibility runs only once a view exists.
        if (view != null) {
            updateVisibility()
        }
    }
}
