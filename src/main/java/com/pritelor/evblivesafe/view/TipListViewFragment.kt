/*
 * Shows the tip-type list. The presenter, built from the screen component's config, reports
 * whether an organization is available, and that choice picks between the list layout and a
 * no-internet layout. With an organization, onViewCreated asks the presenter for rows, and the
 * callback builds the adapter, wires a tap handler that dispatches on row type, then attaches the
 * adapter to the list. A tap can open tip reporting, tip history, an emergency deeplink or an
 * emergency message, or stop tracking. onResume adds a stop-tracking row while the SDK reports
 * emergency tracking.
 */
package com.pritelor.evblivesafe.view

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pritelor.core.fragment.MVPAzimovFragmentImpl
import com.pritelor.core.interfaces.IMvpView
import com.pritelor.core.model.Product
import com.pritelor.evblivesafe.ZensaRixConfig
import com.pritelor.evblivesafe.R
import com.pritelor.evblivesafe.TipListFragmentPresenter
import com.pritelor.evblivesafe.TipTypeAdapter
import com.pritelor.evblivesafe.TipTypeRow
import com.pritelor.evblivesafe.component.screen.ZensaRixScreenComponent
import com.dorralio.livesafesdk.base.ZensaRixSDK
import com.dorralio.livesafesdk.tip.ReportTipActivity
import com.dorralio.livesafesdk.tip.TipHistoryActivity
import com.selbero.azimov.model.Theme
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil

class TipListViewFragment : MVPAzimovFragmentImpl<TipListView, TipListFragmentPresenter>(), TipListView {

    /**
     * Built while the fragment is constructed; createPresenter also assigns config as a side
     * effect, so config is set before any lifecycle method reads it.
     */
    private val presenter = createPresenter()
    private lateinit var tipTypeAdapter: TipTypeAdapter
    private lateinit var config: ZensaRixConfig

    /**
     * Callback passed to presenter.buildTipTypeList; the adapter gets its own mutable copy of the
     * rows.
     */
    private fun onTipTypesLoaded(tipTypeRows: List<TipTypeRow>) {
        // create tip list view adapter
        tipTypeAdapter = TipTypeAdapter(tipTypeRows.toMutableList(), config)
        tipTypeAdapter.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(v: View, position: Int) {

                val tipTypeRow = tipTypeAdapter.getRow(position)
                if (tipTypeRow is TipTypeRow.TipTypeItem) {
                    val tipTypeItem = tipTypeAdapter.getRow(position) as TipTypeRow.TipTypeItem
                    val intent = ReportTipActivity.createIntent(requireContext(), tipTypeItem.tipType)
                    startActivity(intent)
                }else if(tipTypeRow is TipTypeRow.PreviouslySubmittedTipsItem){
                    val intent = TipHistoryActivity.createIntent(requireContext())
                    startActivity(intent)
                }else if (tipTypeRow is TipTypeRow.EmergencyCallItem) {
                    val deeplink = config.emergencyCallDeeplink
                    // With no emergencyCallDeeplink configured, nav stays null and the tap does
                    // nothing.
                    val nav = if (deeplink != null) Nav(Uri.parse(deeplink)) else null
                    if (nav != null) {
                        ReplaceInfoUtil.openNav(nav)
                    }
                }else if(tipTypeRow is TipTypeRow.EmergencyMessageItem){
                    val intent = ReportTipActivity.createEmergencyMessageIntent(requireContext(), "")
                    startActivity(intent)
                }else if(tipTypeRow is TipTypeRow.StopTrackingItem){
                    // Tracking is stopped in the SDK first, then the row is dropped from the list
                    // so it can't be tapped again; onResume adds it back only if the SDK still
                    // reports tracking.
                    ZensaRixSDK.getInstance().stopEmergencyTracking()
                    tipTypeAdapter.removeStopTrackingItem()
                }
            }
        })

        // initialize recycler view
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // If the fragment has no view at this point, the list is left unattached.
        view?.findViewById<RecyclerView>(R.id.tip_type_list)?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.itemAnimator = DefaultItemAnimator()
            it.adapter = tipTypeAdapter
            it.setBackgroundColor(Theme.getColor(it.context, R.color.tip_list_background))
            it.addItemDecoration(DividerItemDecoration(it.context, DividerItemDecoration.VERTICAL))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, state: Bundle?) : View? {
        // onViewCreated reads the same flag, so the no-internet layout chosen here must hold the
        // live_safe_no_internet_tv text view.
        val layoutId = if(presenter.isOrganizationAvailable) R.layout.fragment_tip_list else R.layout.fragment_tip_list_no_internet
        return inflater.inflate(layoutId, parent, false)
    }

    override fun getTitle(): CharSequence? {
        // check if we have a title
        val nav = this.getNav()
        val title = nav?.getTitle()

        // if we have, return it
        return if (title.isNullOrBlank()) {
            this.config.title
        } else {
            this.getNav()?.title
        }
    }

    override fun createView(): TipListView {
        return tipListView
    }

    override fun createPresenter(): TipListFragmentPresenter {
        val screenComponent = Product.getInstance().getScreenComponent(ZensaRixScreenComponent::class.java)
        this.config = screenComponent.createConfig()
        return TipListFragmentPresenter(config)
    }

    override fun onResume() {
        super.onResume()
        val zensaRixSDK = ZensaRixSDK.getInstance()
        val isTracking = zensaRixSDK.isEmergencyTracking

        // The stop-tracking row is added whenever the SDK reports tracking at resume time and the tip list exists.
        if (isTracking && ::tipTypeAdapter.isInitialized) {
            tipTypeAdapter.addStopTrackingItem()
        }
    }

    /**
     * Return hosting interface as TipListView
     */
    protected val tipListView: TipListView
        get() {
            return this
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an organization the list is never built; only the configured no-internet message
        // is shown.
        if(!presenter.isOrganizationAvailable){
            val noInternetView = view.findViewById<TextView>(R.id.live_safe_no_internet_tv)
            noInternetView.setText(config.noInternetMessage)
            return
        }

        presenter.buildTipTypeList(this::onTipTypesLoaded)
    }
}
