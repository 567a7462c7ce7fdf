/*
 * Shows one tab of web surveys from a WebSurveysViewModel passed in the fragment arguments: a
 * ListModel fills a vertical RecyclerView, while an EmptyModel hides the list and shows an icon,
 * title and description in the empty view. The views are looked up in onViewCreated. The model is
 * read in onActivityCreated, which the fragment lifecycle runs afterwards, so the lateinit fields
 * are set before either show method uses them.
 */
package com.pritelor.websurveys.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.core.model.Product
import com.pritelor.util.showDefaultEmptyView
import com.pritelor.websurveys.R
import com.pritelor.websurveys.WebSurveysComponent
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil
import com.selbero.azimov.view.emptyview.EmptyView

/**
 * Fragment displays Web Surveys list
 * */
class WebSurveysListFragment : AzimovFragmentImpl() {

    private lateinit var surveysRecyclerView: RecyclerView
    private lateinit var emptyView: EmptyView

    /**
     * Each tapped survey becomes a navigation to the "/web" route carrying the survey's title and
     * URL. Whether it opens outside the app is read from the component config at tap time, not
     * when the fragment is created.
     */
    private val surveyClickListener = object : WebSurveysListAdapter.OnSurveyClickListener {
        override fun onSurveyClick(survey: WebSurveysViewModel.ListModel.Survey) {
            val nav = Nav("/web")
            nav.title = survey.title
            nav.targetUrl = survey.url
            nav.isOpenExternally = Product.getInstance().getScreenComponent(WebSurveysComponent::class.java).config.isOpenExternally

            ReplaceInfoUtil.openNav(nav)
        }
    }

    private fun showEmptyModel(emptyModel: WebSurveysViewModel.EmptyModel) {
        surveysRecyclerView.visibility = View.GONE

        emptyView.showDefaultEmptyView(
            icon = emptyModel.image,
            title = emptyModel.title,
            description = emptyModel.subtitle,
            buttonText = null,
            listener = null
        )
    }

    /**
     * A new layout manager and adapter are set on every call, so showing the list again replaces
     * the rows instead of appending to them.
     */
    private fun showListModel(listModel: WebSurveysViewModel.ListModel) {
        surveysRecyclerView.layoutManager = LinearLayoutManager(context)
        val listAdapter = WebSurveysListAdapter(surveyClickListener)
        listAdapter.setSurveyList(listModel.surveyList)
        surveysRecyclerView.adapter = listAdapter

        emptyView.visibility = View.GONE
        surveysRecyclerView.visibility = View.VISIBLE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web_surveys_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        surveysRecyclerView = view.findViewById(R.id.rv_surveys)
        emptyView = view.findViewById(R.id.empty_view)

        EmptyView.Builder.of(emptyView).build()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A missing argument, or one that is not a WebSurveysViewModel, yields null. It then falls
        // through to the empty else branch, which leaves the layout as inflated.
        val viewModel = arguments?.getSerializable(TAG_VIEW_MODEL) as? WebSurveysViewModel

        when (viewModel) {
            is WebSurveysViewModel.ListModel -> showListModel(viewModel)
            is WebSurveysViewModel.EmptyModel -> showEmptyModel(viewModel)
            else -> {
            }
        }
    }

    companion object {
        const val TAG_VIEW_MODEL = "WebSurveysListFragment.viewModel"
    }
}
