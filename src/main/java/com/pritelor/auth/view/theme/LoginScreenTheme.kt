/*
 * Declares what a login screen reads to style itself: Int colors, display strings, optional header
 * and background images, an optional background video Uri, a gradient direction and sponsor logos.
 * Both functions may return null, as may the image and video properties.
 */
package com.pritelor.auth.view.theme

import android.graphics.drawable.GradientDrawable
import android.net.Uri
import com.pritelor.ui.theming.view.ImageTheme

interface LoginScreenTheme {
    val textColor: Int
    val hintColor: Int
    val linkColor: Int
    val accentColor: Int
    val buttonColor: Int
    val errorColor: Int
    val backgroundImage: ImageTheme?
    val backgroundVideo: Uri?
    val headerImage: ImageTheme?
    val headerText: String
    val titleText: String
    val subtitleText: String
    val backgroundColor: Int
    val labelText: String
    val hintText: String
    val buttonText: String
    val separatorColor: Int
    val footerText: String
    val footerLinkText: String
    val signupText: String
    fun getGradientOrientation(): GradientDrawable.Orientation?
    fun getSponsorLogoTheme(): SponsorLogoTheme?
}
