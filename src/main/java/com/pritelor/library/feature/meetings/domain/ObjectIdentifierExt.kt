/*
 * Declares the shared object type that tags meeting identifiers across this feature.
 */
package com.pritelor.library.feature.meetings.domain

import com.pritelor.core.model.ObjectType

val meetingType = ObjectType("meeting")
