/*
 * Holds up to three optional sponsor logos, and isEmpty is true only when all three are null.
 */
package com.pritelor.auth.view.theme

import com.pritelor.ui.theming.view.ImageTheme

data class SponsorLogoTheme(
    val firstSponsorLogo: ImageTheme?,
    val secondSponsorLogo: ImageTheme?,
    val thirdSponsorLogo: ImageTheme?
) {

    fun isEmpty() = firstSponsorLogo == null && secondSponsorLogo == null && thirdSponsorLogo == null
}
