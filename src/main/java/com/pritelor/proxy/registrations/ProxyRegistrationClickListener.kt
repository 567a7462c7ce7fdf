/*
 * Shows a confirmation dialog before changing a registration whose favorite count is 2, and
 * otherwise defers to the inherited dialog. The dialog's positive button toggles the favorite,
 * while its negative button only dismisses it.
 */
package com.pritelor.proxy.registrations

import android.app.AlertDialog
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.pritelor.config.CONFIG
import com.pritelor.proxy.config.ProxyConfig
import com.selbero.azimov.interfaces.Favorite
import com.selbero.azimov.listeners.RegistrationClickListener
import com.selbero.azimov.view.FavoriteView

/**
 * Registration click listener.
 */
open class ProxyRegistrationClickListener(
    favorite: Favorite,
    activity: FragmentActivity,
    view: FavoriteView
) : RegistrationClickListener(favorite, activity, view) {

    override fun showRegisterSessionDialog() {

        val isCollapsible: Boolean = mDataObject.isCollapsible // used to toggle registration state.

        // Example: with the popup enabled and a collapsible item, the flag becomes the
        // negative-popup setting. With the popup disabled and a collapsible item, it becomes the
        // positive-popup setting. A non-collapsible item never reaches the dialog, since the check
        // below also requires isCollapsible.
        var isPopupEnabled = CONFIG.isEventRegistrationPopupEnabled() && isCollapsible

        isPopupEnabled = if (isPopupEnabled)
            CONFIG.isEventRegistrationPopupNegativeEnabled()
        else
            CONFIG.isEventRegistrationPopupPositiveEnabled()

        if (mDataObject.favoriteCount == 2 && isCollapsible && isPopupEnabled) {

            val config = ProxyConfig()
            val title = config.registrationPendingRemovalMessage
            val negativeTitle = config.registrationPendingNegativeTitle
            val affirmativeTitle = config.registrationPendingAffirmativeTitle

            val negativeClickListener = DialogInterface.OnClickListener { dlg, which ->

            }
            // isCollapsible is always true inside this branch, so the toggle always receives 0.
            val positiveClickListener = DialogInterface.OnClickListener { dlg, which ->
                favorite.toggle(
                    toggleListener,
                    activity,
                    if (isCollapsible) 0 else 1
                )
            }

            // The item name is used as the dialog title only when the title setting is on; the
            // message is the pending-removal text from ProxyConfig.
            @Suppress("DEPRECATION") val alertDialog: AlertDialog = AlertDialog.Builder(activity)
                .setTitle(if (CONFIG.isEventRegistrationPopupTitleEnabled()) mDataObject.name() else null)
                .setMessage(title)
                .setNegativeButton(negativeTitle, negativeClickListener)
                .setPositiveButton(affirmativeTitle, positiveClickListener)
                .create()

            alertDialog.show()

        } else {
            super.showRegisterSessionDialog()
        }
    }
}
