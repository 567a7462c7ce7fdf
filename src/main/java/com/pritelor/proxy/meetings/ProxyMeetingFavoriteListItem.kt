package com.pritelor.proxy.meetings

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.pritelor.proxy.R
import com.pritelor.proxy.config.ProxyConfig
import com.selbero.azimov.model.Meeting
import com.selbero.azimov.model.Theme
import com.selbero.azimov.pojo.MeetingFavoriteListItem

/**
 * Implementation of the [com.selbero.azimov.pojo.MeetingFavoriteListItem]. Used to display the top
 * right icon in the meetings list. If there is no icon in the data, the app will show the
 * default icon from the configuration.
 */
open class ProxyMeetingFavoriteListItem(private val meeting: Meeting, activity: FragmentActivity)
    : MeetingFavoriteListItem(meeting, activity) {

    private val config = ProxyConfig()

    /**
     * Hides the top right image and shows the single top right icon when an icon name
     * is set in the data or in the configuration.
     *
     * @param convertView A view that is used to render the information.
     */
    override fun buildView(convertView: View?): View {
        val view = super.buildView(convertView)

        // always hide the top right image
        val topRightImage = view.findViewById<ImageView>(R.id.top_right_image)
        // This image is hidden on every build, even when no single icon is shown below.
        topRightImage.visibility = View.GONE

        val topRightSingleImage = view.findViewById<ImageView>(R.id.top_right_single_image)
        // use the meeting's icon, falling back to the configured default icon
        val iconResName = meeting.topRightImage ?: config.meetingsDefaultTopRightIconName
        if (iconResName.isNotEmpty()) {
            // The single image view may be missing from the layout, and then nothing is shown.
            // When the name is empty, its visibility stays as the base view set it.
            topRightSingleImage?.let {
                it.visibility = View.VISIBLE
                it.setImageDrawable(Theme.getDrawable(iconResName, true))
            }
        }
        return view
    }
}
