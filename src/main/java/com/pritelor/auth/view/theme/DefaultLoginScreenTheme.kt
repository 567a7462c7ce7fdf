/*
 * Supplies the login screen's colors, strings, images, background video and gradient direction by
 * querying the shared ViewTheme with the held Context. Colors and strings come from app resource
 * ids. Images and the video Uri come from ThemeKey lookups under feature "loginscreen". Every
 * member is a computed getter or function, so each access queries viewTheme again and nothing is
 * cached.
 */
package com.pritelor.auth.view.theme

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import com.pritelor.ui.theming.data.model.ThemeKey
import com.pritelor.ui.theming.view.ImageTheme
import com.pritelor.ui.theming.view.ViewTheme
import com.selbero.azimov.R

class DefaultLoginScreenTheme(private val context: Context, private val viewTheme: ViewTheme) : LoginScreenTheme {

    override val textColor: Int
        get() {
            return viewTheme.getColor(context, R.color.login_text_color)
        }

    override val hintColor: Int
        get() {
            return viewTheme.getColor(context, R.color.login_hint_color)
        }

    override val linkColor: Int
        get() {
            return viewTheme.getColor(context, R.color.login_link_color)
        }

    override val accentColor: Int
        get() {
            return viewTheme.getColor(context, R.color.login_accent_color)
        }

    override val buttonColor: Int
        get() {
            return viewTheme.getColor(context, R.color.login_button_color)
        }

    override val errorColor: Int
        get() {
            return viewTheme.getColor(context, R.color.login_error_color)
        }

    /**
     * Looked up with false as the third argument and, unlike the sponsor logos, never retried with
     * the default, so a missing themed background gives null.
     */
    override val backgroundImage: ImageTheme?
        get() {
            val themeKey = ThemeKey(
                feature = "loginscreen",
                item = "background",
                type = "image",
                property = "url"
            )
            return viewTheme.getImage(context, themeKey, false)
        }

    override val backgroundVideo: Uri?
        get() {
            val themeKey = ThemeKey(
                feature = "loginscreen",
                item = "background",
                type = "video",
                property = "url"
            )
            return viewTheme.getUri(context, themeKey, false)
        }

    /**
     * The three keys differ only in item, from sponsor1 to sponsor3.
     */
    override fun getSponsorLogoTheme(): SponsorLogoTheme {
        val firstImageKey = ThemeKey(
            feature = "loginscreen",
            item = "sponsor1",
            type = "image",
            property = "url"
        )

        val secondImageKey = ThemeKey(
            feature = "loginscreen",
            item = "sponsor2",
            type = "image",
            property = "url"
        )

        val thirdImageKey = ThemeKey(
            feature = "loginscreen",
            item = "sponsor3",
            type = "image",
            property = "url"
        )

        // The first pass passes false for all three slots. If even one returns an image, the other
        // two stay null rather than being filled from the default lookup; for example, only
        // sponsor2 themed gives (null, image, null).
        val themeFirstImage = viewTheme.getImage(context, firstImageKey, false)
        val themeSecondImage = viewTheme.getImage(context, secondImageKey, false)
        val themeThirdImage = viewTheme.getImage(context, thirdImageKey, false)

        // When none of the logos is themed, fall back to the default image lookup
        return if (themeFirstImage != null || themeSecondImage != null || themeThirdImage != null) {
            SponsorLogoTheme(themeFirstImage, themeSecondImage, themeThirdImage)
        } else {
            // Reached only when all three themed lookups are null. Each slot is then queried again
            // with getImage's default third argument, so this result may still hold nulls.
            SponsorLogoTheme(
                viewTheme.getImage(context, firstImageKey),
                viewTheme.getImage(context, secondImageKey),
                viewTheme.getImage(context, thirdImageKey)
            )
        }
    }

    override val headerImage: ImageTheme?
        get() {
            val themeKey = ThemeKey(
                feature = "loginscreen",
                item = "header",
                type = "image",
                property = "url"
            )
            return viewTheme.getImage(context, themeKey, false)
        }

    override val headerText: String
        get() = viewTheme.getString(context, R.string.login_header_text)

    override val titleText: String
        get() = viewTheme.getString(context, R.string.login_title_text)

    override val subtitleText: String
        get() = viewTheme.getString(context, R.string.login_subtitle_text)

    override val backgroundColor: Int
        get() = viewTheme.getColor(context, R.color.login_background_color)

    override val labelText: String
        get() = viewTheme.getString(context, R.string.login_label_text)

    override val hintText: String
        get() = viewTheme.getString(context, R.string.login_hint_text)

    override val buttonText: String
        get() = viewTheme.getString(context, R.string.login_button_text)

    override val separatorColor: Int
        get() = viewTheme.getColor(context, R.color.login_separator_color)

    override val footerText: String
        get() = viewTheme.getString(context, R.string.login_footer_text)

    override val footerLinkText: String
        get() = viewTheme.getString(context, R.string.login_footer_link_text)

    override val signupText: String
        get() = viewTheme.getString(context, R.string.login_signup_text)

    // Maps the configured angle (clamped to 0..315, steps of 45 degrees) to an orientation ordinal
    override fun getGradientOrientation(): GradientDrawable.Orientation? {
        val rawAngle = viewTheme.getInteger(context, R.integer.login_gradient_angle).coerceAtLeast(0).coerceAtMost(360 - 45)
        // Integer division truncates toward zero, so larger angles give smaller ordinals: 0 gives
        // 6 (LEFT_RIGHT), 90 gives 4 (BOTTOM_TOP) and 270 gives 0 (TOP_BOTTOM). An off-step 100
        // gives 170/45 = 3 (BR_TL), and 300 gives -30/45 = 0.
        var angle = (270 - rawAngle) / 45
        // Only 315 reaches -1, since (270-315)/45 = -1. It wraps to the last ordinal, 7 (TL_BR).
        if (angle == -1) {
            angle = 7
        }
        return GradientDrawable.Orientation.values().getOrNull(angle)
            ?: GradientDrawable.Orientation.TOP_BOTTOM
    }
}
