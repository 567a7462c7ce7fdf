/*
 * A registration favorite that uses the proxy click listener and its own status mapping.
 */
package com.pritelor.proxy.registrations

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.selbero.azimov.enums.FavoriteStatus
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.pojo.RegistrationFavorite
import com.selbero.azimov.view.FavoriteView

/**
 * Registration Favorite Item
 */
class ProxyRegistrationFavorite(dataObject: DataObject) :
    RegistrationFavorite(dataObject) {

    override fun getClickListener(activity: FragmentActivity, view: FavoriteView): View.OnClickListener {
        return ProxyRegistrationClickListener(this, activity, view)
    }

    /**
     * Counts 2 and 3, which the sync stores for waitlisted and alternate registrations, both show
     * as FAVORITED; any other value uses the inherited mapping.
     */
    override fun getFavoriteStatusFromInt(intStatus: Int): FavoriteStatus {
        return when (intStatus) {
            2 -> FavoriteStatus.FAVORITED
            3 -> FavoriteStatus.FAVORITED
            else -> super.getFavoriteStatusFromInt(intStatus)
        }
    }
}
