/*
 * Supplies the web-surveys screen's switches, texts and images. Each value is read again from
 * Settings or Theme on every access and never cached, so a changed setting shows up at the next
 * read. Every text passes a settings key together with a bundled string resource to
 * getStringOrDefaultResource. Images are looked up by theme key and are nullable.
 */
package com.pritelor.websurveys

import android.graphics.drawable.Drawable
import com.selbero.azimov.Settings
import com.selbero.azimov.model.Theme

/**
 * Every member is an open computed property, so a subclass can replace any single value while the
 * rest keep reading from settings.
 */
open class WebSurveysConfig {

    /**
     * Passes true as the default argument, so the completed tab is on unless the setting says
     * otherwise.
     */
    open val isShowCompletedTab: Boolean
        get() = Settings.getBoolean("CONFIG_websurveys_show_completed_tab", true)

    /**
     * Passes false as the default argument, so opening surveys externally is off unless the
     * setting enables it.
     */
    open val isOpenExternally: Boolean
        get() = Settings.getBoolean("CONFIG_android_websurveys_open_externally", false)

    open val loginTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_websurveys_login_title", R.string.websurveys_login_title)

    open val loginSubtitle: String
        get() = Settings.getStringOrDefaultResource(
                "SEMANTICS_websurveys_login_subtitle",
                R.string.websurveys_login_subtitle
        )

    open val loginButtonTitle: String
        get() = Settings.getStringOrDefaultResource(
                "SEMANTICS_websurveys_login_button_title",
                R.string.websurveys_login_button_title
        )

    /**
     * Declared nullable to match the Drawable? picture parameters that the fragment's login and
     * offline views accept.
     */
    open val loginImage: Drawable?
        get() = Theme.DrawableBuilder.forKey("websurveys_login_image").build()

    /**
     * The tab titles here are separate from the page titles the fragment's pager shows, which come
     * from each view model's category.
     */
    open val pendingTabTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_websurveys_pending_tab_title", R.string.websurveys_pending_tab_title)

    open val completedTabTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_websurveys_completed_tab_title", R.string.websurveys_completed_tab_title)

    open val pendingEmptyImage: Drawable?
        get() = Theme.DrawableBuilder.forKey("websurveys_pending_empty_image").build()

    open val pendingEmptyTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_websurveys_pending_empty_title", R.string.websurveys_pending_empty_title)

    open val pendingEmptySubtitle: String
        get() = Settings.getStringOrDefaultResource(
                "SEMANTICS_websurveys_pending_empty_subtitle",
                R.string.websurveys_pending_empty_subtitle
        )

    open val completedEmptyImage: Drawable?
        get() = Theme.DrawableBuilder.forKey("websurveys_completed_empty_image").build()

    open val completedEmptyTitle: String
        get() = Settings.getStringOrDefaultResource(
                "SEMANTICS_websurveys_completed_empty_title",
                R.string.websurveys_completed_empty_title
        )

    open val completedEmptySubtitle: String
        get() = Settings.getStringOrDefaultResource(
                "SEMANTICS_websurveys_completed_empty_subtitle",
                R.string.websurveys_completed_empty_subtitle
        )

    /**
     * The error title, subtitle, button text and image make up one state, matching the four
     * arguments the fragment's showOffline takes.
     */
    open val errorTitle: String
        get() = Settings.getStringOrDefaultResource("SEMANTICS_websurveys_error_title", R.string.websurveys_error_title)

    open val errorSubtitle: String
        get() = Settings.getStringOrDefaultResource(
                "SEMANTICS_websurveys_error_subtitle",
                R.string.websurveys_error_subtitle
        )

    open val errorButtonTitle: String
        get() = Settings.getStringOrDefaultResource(
                "SEMANTICS_websurveys_error_button_title",
                R.string.websurveys_error_button_title
        )

    open val errorImage: Drawable?
        get() = Theme.DrawableBuilder.forKey("websurveys_error_image").build()


}
