/*
 * Supplies the surveys base URL and a flag that turns remote syncing on or off.
 */
package com.pritelor.library.feature.surveys

interface SurveyConfig {
    val url: String
    val isEnabled: Boolean
}
