/*
 * Hosts the web-surveys screen as an MVP fragment. Its presenter is built from the registered
 * WebSurveysComponent and the attendee API, is told to refresh on every resume, and drives the
 * screen through the WebSurveysView callbacks. Loading hides the content and puts the empty view
 * in its progress state. The login and offline states reuse the empty view with a button wired to
 * login or retry. Content arrives as a list of view models, one per pager page, and each page is
 * rendered by its own WebSurveysListFragment.
 */
package com.pritelor.websurveys.view

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.pritelor.core.fragment.MVPAzimovFragmentImpl
import com.pritelor.core.interfaces.IMvpView
import com.pritelor.core.model.Product
import com.pritelor.util.showDefaultEmptyView
import com.pritelor.websurveys.R
import com.pritelor.websurveys.WebSurveysComponent
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.PagerStripUtil
import com.selbero.azimov.view.PagerSlidingTabStrip
import com.selbero.azimov.view.emptyview.EmptyView

open class WebSurveysFragment : MVPAzimovFragmentImpl<WebSurveysView, WebSurveysPresenter>(), WebSurveysView {

    /**
     * Returns the overridable webSurveysView rather than this, so a subclass can route presenter
     * callbacks to another view.
     */
    override fun createView(): WebSurveysView {
        return webSurveysView
    }

    private lateinit var contentView: View

    private lateinit var tabStrip: PagerSlidingTabStrip

    private lateinit var pagerAdapter: WebSurveysPagerAdapter

    private lateinit var viewPager: ViewPager

    private lateinit var emptyView: EmptyView

    /**
     * Looks up the screen component registered for WebSurveysComponent, so the presenter sees
     * whatever repository and config that registration provides.
     */
    override fun createPresenter(): WebSurveysPresenter {
        return WebSurveysPresenter(
                Product.getInstance().getScreenComponent(WebSurveysComponent::class.java),
                AttendeeApi.getInstance()
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_websurveys, container, false)
    }

    /**
     * These lateinit fields are assigned here, and onResume runs only after this, so presenter
     * callbacks triggered by refresh find the views in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        emptyView = view.findViewById(R.id.empty_view)
        contentView = view.findViewById(R.id.rl_content)
        viewPager = view.findViewById(R.id.view_pager)
        tabStrip = view.findViewById(R.id.tabs)
        EmptyView.Builder.of(emptyView).build()
        pagerAdapter = WebSurveysPagerAdapter(childFragmentManager)
        viewPager.adapter = pagerAdapter
        PagerStripUtil.setupTabStrip(tabStrip)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every resume, not just the first, so each return to the screen reloads the
        // survey list.
        presenter.refresh()
    }

    protected open val webSurveysView: WebSurveysView
        get() = this

    /**
     * Hides the empty view and reveals the content area, and the pager keeps whatever pages it was
     * last given.
     */
    override fun showEmpty() {
        hideEmptyView()
        contentView.visibility = View.VISIBLE
    }

    override fun showLoginRequired(picture: Drawable?, title: String?, subtitle: String?, buttonText: String?) {
        emptyView.showDefaultEmptyView(picture, title, subtitle, buttonText, loginListener)
    }

    override fun showOffline(picture: Drawable?, title: String?, subtitle: String?, buttonText: String?) {
        emptyView.showDefaultEmptyView(picture, title, subtitle, buttonText, retryListener)
    }

    /**
     * Errors are not displayed directly; they go back through the presenter's showOffline, which
     * ends in this fragment's showOffline.
     */
    override fun showError(e: Throwable) {
        presenter.showOffline()
    }

    override fun showLoading() {
        // The content is made INVISIBLE rather than GONE, so the layout keeps its space while the
        // progress state shows.
        contentView.visibility = View.INVISIBLE
        showEmptyView()
    }

    private fun showEmptyView() {
        // state 1 shows the progress indicator
        emptyView.setState(1)
        emptyView.visibility = View.VISIBLE
    }

    override fun showContent(viewModels: List<WebSurveysViewModel>) {
        pagerAdapter.setViewModels(viewModels)
        // Exactly one page hides the strip. Any other count, including zero, shows it and attaches
        // it to the pager.
        if (viewModels.size == 1) {
            tabStrip.visibility = View.GONE
        } else {
            tabStrip.visibility = View.VISIBLE
            tabStrip.setViewPager(viewPager)
        }

    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed and
     * neighbouring pages stay started.
     */
    class WebSurveysPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager,
            BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        private var viewModels: List<WebSurveysViewModel> = emptyList()

        fun setViewModels(viewModels: List<WebSurveysViewModel>) {
            this.viewModels = viewModels
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return viewModels.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return viewModels[position].category
        }

        /**
         * Each page gets a fresh list fragment that receives its view model through arguments, so
         * WebSurveysViewModel must be Serializable for putSerializable.
         */
        override fun getItem(position: Int): Fragment {
            val fragment = WebSurveysListFragment()
            val args = Bundle()
            args.putSerializable("WebSurveysListFragment.viewModel", viewModels[position])
            fragment.arguments = args
            return fragment
        }

        /**
         * Returning POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so
         * fragments never keep stale view models.
         */
        override fun getItemPosition(obj: Any): Int {
            return POSITION_NONE
        }
    }

    /**
     * Passes the hosting activity and null to the attendee API's login.
     */
    private val loginListener = object : View.OnClickListener {

        override fun onClick(v: View?) {
            AttendeeApi.getInstance().login(activity, null)
        }
    }

    private fun hideEmptyView() {
        emptyView.visibility = View.GONE
    }

    /**
     * Retry simply re-runs the same refresh that onResume triggers.
     */
    private val retryListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            presenter.refresh()
        }
    }


}
