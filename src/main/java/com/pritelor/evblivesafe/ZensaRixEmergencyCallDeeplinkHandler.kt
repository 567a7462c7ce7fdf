/*
 * Places an emergency call through the SDK as soon as the screen is created, then finishes the
 * host activity when the screen stops. The "number" and "police" navigation parameters choose the
 * number and the tip type, and the call message comes from the screen component's config. With no
 * number the screen only logs an error. Tracking is requested for every call. A failed request is
 * logged and shown as a long toast on the main thread.
 */
package com.pritelor.evblivesafe

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.pritelor.core.model.Product
import com.pritelor.evblivesafe.component.screen.ZensaRixEmergencyCallHandlerScreenComponent
import com.dorralio.livesafesdk.base.ZensaRixSDK
import com.dorralio.livesafesdk.common.Result
import com.dorralio.livesafesdk.tip.EmergencyCall
import com.dorralio.livesafesdk.tip.Tip
import com.selbero.azimov.fragments.AzimovFragmentImpl
import com.selbero.azimov.util.Util

class ZensaRixEmergencyCallDeeplinkHandler : AzimovFragmentImpl() {

    private val logTag = "TipListViewFragment"

    override fun onCreate(savedInstanceState: Bundle?) {

        val config = Product.getInstance().getScreenComponent(ZensaRixEmergencyCallHandlerScreenComponent::class.java).createConfig()

        val deeplinkNumber = getNav()?.getString("number")
        // A missing "police" parameter counts as false, so the call falls back to tip type 14.
        val deeplinkPolice = getNav()?.getBoolean("police") == true

        // Police calls use tip type 13, all others 14
        val tipTypeId = if(deeplinkPolice) 13 else 14

        if(deeplinkNumber == null || deeplinkNumber.isNullOrBlank()) {
            Log.e(logTag, "No 'number' parameter set for deeplink. Check the configuration.")
        } else {
            val builder = EmergencyCall.Builder()
                    .setMessage(config.emergencyCallText)
                    .setNumber(deeplinkNumber)
                    .setTipTypeId(tipTypeId)
                    .setTrack(true)

            // The success callback is empty; a failed call is logged and shown to the user.
            val appContext = requireContext().applicationContext
            ZensaRixSDK.getInstance().makeCall(builder.build(), Result<Tip> {}, Result<Exception> {
                Log.e(logTag, "Emergency call request failed.", it)
                Util.runOnMainThread { Toast.makeText(appContext, R.string.zensarix_emergency_call_failed, Toast.LENGTH_LONG).show() }
            })
        }

        super.onCreate(savedInstanceState)
    }

    override fun onStop() {
        super.onStop()
        // The host activity is finished each time this screen stops, so it does not remain open
        // afterwards.
        activity?.finish()
    }
}
