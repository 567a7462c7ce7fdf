/*
 * Pairs an identifier with a featuredPhrase that can change after construction.
 */
package com.pritelor.library.feature.schedule.api.data.model

import com.pritelor.core.model.ObjectIdentifier

data class FeaturedSession(
    val objectIdentifier: ObjectIdentifier,
    var featuredPhrase: String?
)
