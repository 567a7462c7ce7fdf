/*
 * Fills the EmptyView's state-0 layout with an optional icon, title, description and button, then
 * switches the EmptyView to state 0 and makes it visible. A part whose input is null or empty is
 * hidden instead of shown. If no view exists for state 0, nothing changes, including the
 * visibility.
 */
package com.pritelor.util

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.websurveys.R
import com.selbero.azimov.view.emptyview.EmptyView

fun EmptyView.showDefaultEmptyView(
    icon: Drawable?,
    title: String?,
    description: String?,
    buttonText: String?,
    listener: View.OnClickListener?
) {
    val view = getViewForState(0)

    if (view != null) {
        val image = view.findViewById<View>(R.id.empty_icon) as ImageView
        val ebtitle = view.findViewById<View>(R.id.empty_title) as TextView
        val desc = view.findViewById<View>(R.id.empty_description) as TextView
        val button = view.findViewById<View>(R.id.empty_button) as Button
        // Each part is hidden or shown every time, so a part left over from an earlier call
        // disappears when its new input is missing.
        if (icon == null) image.visibility =
            View.GONE else {
            image.setImageDrawable(icon)
            image.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(title)) ebtitle.visibility =
            View.GONE else {
            ebtitle.text = title
            ebtitle.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(description)) desc.visibility =
            View.GONE else {
            desc.text = description
            desc.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(buttonText)) button.visibility =
            View.GONE else {
            button.text = buttonText
            button.visibility = View.VISIBLE
            // The click listener is attached only when button text is present, so a listener
            // without text is never wired.
            button.setOnClickListener(listener)
        }
        this.state = 0
        this.visibility = View.VISIBLE
    }
}
