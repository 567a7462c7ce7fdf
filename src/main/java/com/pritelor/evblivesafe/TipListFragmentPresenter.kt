/*
 * Presents the tip list screen. On construction it reads the organization's tip types from the SDK
 * singleton, and buildTipTypeList assembles the rows and hands them to a callback. The rows go in
 * this order: the previously submitted tips header and row, the emergency block if enabled and set
 * for the top, the tips header with one row per tip type, then the emergency block if enabled and
 * not set for the top. If the organization lookup fails, the tip types section has only its
 * header.
 */
package com.pritelor.evblivesafe

import com.pritelor.core.presenter.MvpPresenter
import com.pritelor.evblivesafe.view.TipListView
import com.dorralio.livesafesdk.base.ZensaRixSDK
import com.dorralio.livesafesdk.tip.TipType

class TipListFragmentPresenter(private val config: ZensaRixConfig) : MvpPresenter<TipListView>() {

    private val tag = "TipListFrgmntPresenter"
    private val sdk = ZensaRixSDK.getInstance()
    private lateinit var tipTypes: List<TipType>
    private var organizationAvailable = true

    init {
        try {
            // An NPE here means the organization or its tip types are not available
            val organization = sdk.organization
            tipTypes = organization.tipTypes
        } catch (e: NullPointerException) {
            organizationAvailable = false
        }
    }

    val isOrganizationAvailable: Boolean
        get() = organizationAvailable

    private fun buildEmergencyItems(): List<TipTypeRow> {
        val items = mutableListOf<TipTypeRow>()

        // Emergency
        items.add(TipTypeRow.HeaderItem(config.emergencyHeader))
        items.add(TipTypeRow.EmergencyCallItem())
        items.add(TipTypeRow.EmergencyMessageItem())

        // Only add "Stop Tracking" while emergency tracking is on
        val sdk = ZensaRixSDK.getInstance()

        // Checked on each build, so the stop row follows the tracking state at the moment the list
        // is built.
        if (sdk.isEmergencyTracking) {
            items.add(TipTypeRow.StopTrackingItem())
        }

        return items
    }

    fun buildTipTypeList(onTipTypeListBuilt: (List<TipTypeRow>) -> Unit) {
        val items = mutableListOf<TipTypeRow>()

        // Previously submitted tips
        items.add(TipTypeRow.HeaderItem(config.previousHeaderTitle))
        items.add(TipTypeRow.PreviouslySubmittedTipsItem())

        if(config.isEmergencyFeatureEnabled && config.isEmergencyFeatureAtTop) {
            items.addAll(buildEmergencyItems())
        }

        // Tip types
        items.add(TipTypeRow.HeaderItem(config.tipsHeaderTitle))

        if (::tipTypes.isInitialized) {
            tipTypes.forEach { type ->
                items.add(TipTypeRow.TipTypeItem(type))
            }
        }

        if(config.isEmergencyFeatureEnabled && !config.isEmergencyFeatureAtTop) {
            items.addAll(buildEmergencyItems())
        }

        onTipTypeListBuilt(items)
    }
}
