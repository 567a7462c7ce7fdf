/*
 * Keeps registered data extension use cases in a map under each one's key, so registering a
 * repeated key replaces the earlier entry.
 */
package com.pritelor.library.feature.schedule.data_extensions

import com.pritelor.library.feature.schedule.api.domain.DataExtensionUseCase

class DefaultDataExtensionsRegistry : DataExtensionsRegistry {
    private val extensions = mutableMapOf<String, DataExtensionUseCase>()

    override fun register(dataExtensionUseCase: DataExtensionUseCase) {
        extensions[dataExtensionUseCase.key] = dataExtensionUseCase
    }

    override val allExtensions: Map<String, DataExtensionUseCase>
        get() = extensions.toMap()
}
