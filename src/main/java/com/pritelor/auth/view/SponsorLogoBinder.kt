/*
 * Shows a sponsor logo at a fixed square size when a theme is given, loading its image through
 * Glide, and hides the view otherwise.
 */
package com.pritelor.auth.view

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.pritelor.ui.theming.view.ImageTheme

internal class SponsorLogoBinder(private val logoSize: Int) : (ImageView, ImageTheme?) -> Unit {
    override fun invoke(view: ImageView, logoTheme: ImageTheme?) {
        view.setSponsorLogo(logoTheme)
    }

    private fun ImageView.setSponsorLogo(logoTheme: ImageTheme?) {
        if (logoTheme != null) {
            visibility = View.VISIBLE
            contentDescription = logoTheme.altText
            // Both sides take logoSize, so the logo is square; requestLayout then applies the new
            // size.
            layoutParams = layoutParams.apply {
                width = logoSize
                height = logoSize
            }
            requestLayout()
            // waitForLayout makes Glide size the request from the view after layout.
            Glide.with(this)
                .load(logoTheme.uri)
                .into(this)
                .waitForLayout()
        } else {
            // GONE also removes the view's space from the layout.
            visibility = View.GONE
        }
    }
}
