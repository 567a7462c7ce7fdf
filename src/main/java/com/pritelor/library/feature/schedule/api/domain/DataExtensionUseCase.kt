package com.pritelor.library.feature.schedule.api.domain

import com.pritelor.library.feature.schedule.api.data.model.DataExtensionModel
import com.pritelor.library.feature.schedule.api.domain.model.ExtraData

/**
 * Turns the stored rows of one data extension (all under key) into extra data for the items.
 */
interface DataExtensionUseCase {
    val key: String

    fun getExtraData(dataExtensions: List<DataExtensionModel>): List<ExtraData>
}
