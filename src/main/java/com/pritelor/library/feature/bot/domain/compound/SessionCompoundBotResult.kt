/*
 * Compound result for a session, adding optional start and end dates, a location and an isTba flag
 * to the shared fields.
 */
package com.pritelor.library.feature.bot.domain.compound

import android.net.Uri
import java.util.Date

data class SessionCompoundBotResult(override val id: Long,
                                    override val title: String,
                                    val startDate: Date?,
                                    val endDate: Date?,
                                    val location: String?,
                                    override val pictureUri: Uri?,
                                    override val link: Uri,
                                    val isTba: Boolean
) : CompoundBotResult{
    /**
     * Fixed in the body, so it stays out of equals, hashCode and copy.
     */
    override val type: String = "session"
    /**
     * Typed Nothing?, so a session's subtitle can only ever be null.
     */
    override val subtitle: Nothing? = null
}
