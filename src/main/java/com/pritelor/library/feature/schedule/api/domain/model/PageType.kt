package com.pritelor.library.feature.schedule.api.domain.model

/**
 * The kind of a schedule page. urlType is the value of the "page" query parameter that opens it.
 */
interface PageType {
    val urlType: String

    enum class Defaults(override val urlType: String) : PageType {
        SCHEDULE("schedule"),
        MY_AGENDA("my_agenda")
    }
}
