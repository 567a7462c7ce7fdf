/*
 * Declares two shared ObjectType constants built from fixed type-name strings.
 */
package com.pritelor.registration.feature.util

import com.pritelor.core.model.ObjectType

val privateSessionType = ObjectType("private_session")
val inviteSessionType = ObjectType("invite_session")
