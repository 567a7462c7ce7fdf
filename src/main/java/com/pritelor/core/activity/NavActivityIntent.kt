package com.pritelor.core.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import com.selbero.azimov.R

/**
 * Intent for the [NavActivity]
 */
class NavActivityIntent private constructor(private val extras: Bundle) {
    /**
     * Start the [NavActivity] with the given [uri] and [context]
     */
    fun start(context: Context, uri: Uri) {
        // The "navigation" key must match what NavActivity reads. The builder extras use other
        // keys, so neither overwrites the other.
        val intent = Intent(context, NavActivity::class.java).apply {
            putExtra("navigation", uri)
            putExtras(extras)
        }

        ContextCompat.startActivity(context, intent, null)
    }

    companion object {
        /**
         * These keys are read in NavActivity.initTheme. Its fallback values match the Builder
         * defaults, so an intent without them looks the same.
         */
        @VisibleForTesting
        internal const val TOOL_BAR_COLOR_RES = "TOOL_BAR_COLOR_RES"

        @VisibleForTesting
        internal const val TOOL_BAR_TEXT_COLOR_RES = "TOOL_BAR_TEXT_COLOR_RES"

        @VisibleForTesting
        internal const val SHOW_TOOL_BAR = "SHOW_TOOL_BAR"
    }

    /**
     * Builds the [NavActivityIntent]
     *
     * @note this does nothing to ensure that a valid [Uri] gets passed to [start]
     */
    class Builder {

        /**
         * The res id of the color to be used to tint the toolbar
         */
        @ColorRes
        private var toolBarColorRes = R.color.toolbar_color

        /**
         * The res id of the color to be used to tint the text in the toolbar
         */
        @ColorRes
        private var toolBarTextColorRes = R.color.toolbar_text_color

        /**
         * Show a toolbar for the view
         */
        private var showToolBar: Boolean = true

        fun setToolBarColorRes(@ColorRes toolbarColorRes: Int) = apply {
            this.toolBarColorRes = toolbarColorRes
        }

        fun setToolBarTextColorRes(@ColorRes toolbarTextColorRes: Int) = apply {
            this.toolBarTextColorRes = toolbarTextColorRes
        }

        fun setShowToolBar(show: Boolean) = apply {
            this.showToolBar = show
        }

        /**
         * Only the toolbar settings go into the bundle. The uri is added later, in start.
         */
        fun build(): NavActivityIntent {
            val extras = Bundle().apply {
                putInt(TOOL_BAR_COLOR_RES, toolBarColorRes)
                putInt(TOOL_BAR_TEXT_COLOR_RES, toolBarTextColorRes)
                putBoolean(SHOW_TOOL_BAR, showToolBar)
            }

            return NavActivityIntent(extras)
        }
    }

}
