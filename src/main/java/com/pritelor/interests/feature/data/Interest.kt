/*
 * Pairs an object identifier with its interest status, which defaults to null.
 */
package com.pritelor.interests.feature.data

import com.pritelor.core.model.ObjectIdentifier

data class Interest(val objectIdentifier: ObjectIdentifier, val status: InterestStatus? = null)
