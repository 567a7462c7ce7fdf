/*
 * Declares a registry that collects data extension use cases and exposes them by key.
 */
package com.pritelor.library.feature.schedule.data_extensions

import com.pritelor.library.feature.schedule.api.domain.DataExtensionUseCase

interface DataExtensionsRegistry {
    fun register(dataExtensionUseCase: DataExtensionUseCase)

    val allExtensions: Map<String, DataExtensionUseCase>
}
