/*
 * Shows a session's status on a schedule row, either as a remote image or as colored text, taken
 * from the session_status entry of the extra-data map. bindItemView caches the row and both status
 * views and must come before bindData. Each bind first clears both views and then chooses a path.
 * Without an image URL it shows text. Otherwise Glide loads the image, and its listener falls back
 * to text if the load fails or sets the image's content description once it succeeds.
 */
package com.pritelor.library.feature.schedule.view.widget.extra

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.domain.model.SessionStatusModel
import com.pritelor.library.feature.schedule.view.widget.gone
import com.pritelor.library.feature.schedule.view.widget.invisible
import com.pritelor.library.feature.schedule.view.widget.visible
import com.pritelor.ui.GlideApp
import com.selbero.azimov.model.Theme

open class SessionStatusViewBinding : ExtraDataBinding {

    protected lateinit var itemView: View
    protected lateinit var sessionStatusText: TextView
    protected lateinit var sessionStatusImage: ImageView

    override fun bindItemView(view: View) {
        itemView = view
        sessionStatusText = itemView.findViewById(R.id.tv_session_status)
        sessionStatusImage = itemView.findViewById(R.id.iv_session_status)
    }

    override fun bindData(data: Map<String, Any>?) {
        val sessionStatus = data?.get("session_status") as? SessionStatusModel
        bindSessionStatus(sessionStatus)
    }

    protected open fun bindSessionStatus(sessionStatus: SessionStatusModel?) {
        // This reset means a null map, a missing key or a value of another type leaves the row
        // with no status. The text is invisible and keeps its space, while the image is gone.
        sessionStatusText.text = ""
        sessionStatusText.invisible()
        sessionStatusImage.setImageDrawable(null)
        sessionStatusImage.gone()

        sessionStatus?.let {
            // Used by both the no-URL path and Glide's failure callback, so a failed load hides
            // the image slot. Text color comes from the model's color string, or from the default
            // resource when Theme.parseColor returns null.
            val showStatusAsText = { extraDataItem: SessionStatusModel ->
                sessionStatusImage.gone()
                sessionStatusText.visible()
                sessionStatusText.text = extraDataItem.text
                sessionStatusText.setTextColor(
                    Theme.parseColor(extraDataItem.textColor) ?: Theme.getColor(
                        sessionStatusText.context,
                        R.color.session_status_text_default
                    )
                )
            }

            if (sessionStatus.imageUrl == null) {
                showStatusAsText(sessionStatus)
            } else {
                sessionStatusImage.visible()
                GlideApp.with(itemView)
                    .load(sessionStatus.imageUrl)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            showStatusAsText(sessionStatus)
                            // Returning false lets Glide continue its normal failure handling for
                            // the target.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Prefers the alt text and falls back to the status text, so the image
                            // always gets a description.
                            sessionStatusImage.contentDescription =
                                    sessionStatus.altText ?: sessionStatus.text
                            // Returning false lets Glide put the drawable into the ImageView
                            // itself.
                            return false
                        }
                    })
                    .into(sessionStatusImage)
            }

        }
    }
}
