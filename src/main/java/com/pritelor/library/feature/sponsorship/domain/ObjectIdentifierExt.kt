/*
 * Holds the object type used in sponsorship item identifiers.
 */
package com.pritelor.library.feature.sponsorship.domain

import com.pritelor.core.model.ObjectType

private val sponsorshipType = ObjectType("sponsorship")
internal val sponsorship: ObjectType
    get() = sponsorshipType
