/*
 * Shared click handler for session rows. It opens the "/event" destination and passes the clicked
 * view's String tag as the serial.
 */
package com.pritelor.library.feature.schedule.view.widget.list

import android.view.View
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil

internal object SessionClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        val nav = Nav("/event")
        nav.setSerial(view.tag as? String)
        ReplaceInfoUtil.openNav(nav)
    }
}
