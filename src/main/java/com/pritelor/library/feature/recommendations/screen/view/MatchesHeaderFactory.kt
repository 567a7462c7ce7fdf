/*
 * Builds the optional header shown above a recommendations list. createHeader takes the first
 * object type and asks RecommendationsHeaderConfig for a banner model for its subtype. With a
 * banner model, it inflates a banner with a title and a remote image. Without one, it falls back
 * to a tag header that shows the configured instructions text and opens a navigation target on
 * tap. Either path returns null when there is nothing to show.
 */
package com.pritelor.library.feature.recommendations.screen.view

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.library.feature.recommendations.R
import com.pritelor.library.feature.recommendations.app.domain.ObjectTypeDTO
import com.pritelor.library.feature.recommendations.screen.RecommendationsHeaderConfig
import com.pritelor.library.feature.recommendations.screen.view.model.BannerHeaderViewModel
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.model.Theme
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.ImageUtil
import com.selbero.azimov.util.ReplaceInfoUtil

open class MatchesHeaderFactory(
    private val config: RecommendationsHeaderConfig
) {

    protected open fun createBannerHeader(
        title: String?,
        objectTypeDTO: List<ObjectTypeDTO>,
        parent: ViewGroup,
        viewModel: BannerHeaderViewModel
    ): View? {
        // A hidden banner yields no header at all; it does not fall back to the tag header.
        if (viewModel.isHidden) return null
        // With attachToRoot false, inflate returns the inflated banner itself, and the
        // background below is set on it.
        var v = LayoutInflater.from(parent.context)
            .inflate(R.layout.recommendations_banner_header, parent, false)

        if (v != null) {
            v.background = Theme.DrawableBuilder.forResource(R.drawable.banner_header_background).build()
            val tv = v.findViewById<TextView>(R.id.tv_title)
            tv.text = viewModel.title
            val iv = v.findViewById<ImageView>(R.id.iv_image)
            val request = ImageUtil.PopulateImageView.ofUrl(iv, viewModel.imageUrl)
            // A failed load hides the image view. A null result in the callback below leaves the
            // title gravity unchanged.
            request.setHideOnFailure(true)
            // Center the title when the banner image could not be loaded.
            request.setOnFinish(object : OnFinishListener {
                override fun onFinish(result: Boolean?) {
                    result?.let { success ->
                        if (!success) {
                            tv.gravity = Gravity.CENTER
                        }
                    }
                }
            })
            request.start()
        }
        return v
    }

    fun createHeader(
        title: String?,
        objectTypeDTO: List<ObjectTypeDTO>,
        parent: ViewGroup
    ): View? {
        // An empty list gives no type, so the tag header is used. Only the first type's subtype
        // selects a banner: for example, types [A, B] with a banner configured only for B still
        // give a tag header.
        val type = if (objectTypeDTO.isNotEmpty()) objectTypeDTO[0] else null
        type?.let { type ->
            val viewModel = config.getBannerHeader(type.subtype)
            return if (viewModel != null) {
                createBannerHeader(title, objectTypeDTO, parent, viewModel)
            } else {
                createTagHeader(title, objectTypeDTO, parent)
            }
        }
        return createTagHeader(title, objectTypeDTO, parent)
    }

    protected open fun createTagHeader(
        title: String?,
        objectTypeDTO: List<ObjectTypeDTO>,
        parent: ViewGroup
    ): View? {
        val instructions = config.instructionsTitle
        // Without an instructions title there is nothing to show, so no tag header is created and
        // null is returned.
        if (!instructions.isNullOrEmpty()) {
            var v = LayoutInflater.from(parent.context).inflate(R.layout.recommendations_tag_header, parent, false)
            if (v != null) {
                v.setBackgroundColor(Theme.getColor(parent.context, R.color.tag_header_background))
                val tv: TextView = v.findViewById(R.id.tv_instructions)
                tv.text = instructions
                v.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Login state is read when the header is tapped, not when it is built, so
                        // logging in later changes where the tap leads.
                        var nav: Nav? = null

                        val attendeeApi = AttendeeApi.getInstance()
                        val attendee = attendeeApi.getAttendee()

                        // Logged-in attendees pick their tags; everyone else goes to the profile.
                        if (attendeeApi.isLoggedIn && attendee != null) {
                            nav = Nav("/tags_selection")
                            // The attendee's serial is passed to the tag selection screen as a
                            // string.
                            nav.setSerial(attendee.serial.toString())
                        } else {
                            nav = Nav("/my_profile")
                        }

                        ReplaceInfoUtil.openNav(nav)
                    }
                })
            }
            return v
        } else {
            return null
        }
    }
}
