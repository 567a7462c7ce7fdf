/*
 * Pairs an object identifier with its status, which the action adapter treats as unknown when
 * null.
 */
package com.pritelor.registration.api

import com.pritelor.core.model.ObjectIdentifier

data class Registration(
    val objectIdentifier: ObjectIdentifier,
    val status: RegistrationStatus? = null
)
