/*
 * Returns a copy carrying the given extra-data map, which may be null.
 */
package com.pritelor.library.feature.schedule.domain.model

interface ExtraDataClonable {
    fun withExtraData(map: Map<String, Any>?): ExtraDataClonable
}
