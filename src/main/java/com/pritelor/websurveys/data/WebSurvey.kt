/*
 * Immutable value for one survey, and toString labels the complete flag isComplete.
 */
package com.pritelor.websurveys.data

data class WebSurvey(val title: String, val complete: Boolean, val url: String) {
    override fun toString(): String {
        return "WebSurvey(title=$title, isComplete=$complete, url=$url)"
    }

}
