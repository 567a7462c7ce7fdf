/*
 * Builds an alert dialog fragment with a title and message from the proxy config and one positive
 * button. It then posts the fragment on the event bus, wrapped with the tag "alert", so a
 * subscriber can display it.
 */
package com.pritelor.proxy

import com.pritelor.proxy.config.ProxyConfig
import com.selbero.azimov.dialogs.AlertDialogFragment
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.otto.DialogPostWrapper

class ProxyHelper {

    /**
     * Each helper creates its own config instance, which supplies the alert's title and message.
     */
    private val proxyConfig = ProxyConfig()

    fun showAlert() {
        val fragment = AlertDialogFragment()
        val builder = AlertDialogFragment.ArgsBuilder()
        builder.setTitle(proxyConfig.missingClusterGroupErrorTitle)
        builder.setMessage(proxyConfig.missingClusterGroupErrorMessage)
        builder.setPositiveButton(R.string.alert_positive_button)
        fragment.setArguments(builder.build())
        BusProvider.post(DialogPostWrapper(fragment, "alert"))
    }
}
