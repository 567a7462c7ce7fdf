package com.pritelor.push.messages.view.theme

/**
 * Styling for rich push message
 */
interface RichPushMessageTheme {

    /**
     * The theme color for a rich push message
     */
    val themeColor: Int

}
