package com.pritelor.library.feature.schedule.domain

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.library.feature.schedule.api.domain.DataExtensionUseCase
import com.pritelor.library.feature.schedule.api.data.model.DataExtensionModel
import com.pritelor.library.feature.schedule.api.domain.model.ExtraData
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.domain.model.SessionStatusModel
import com.selbero.azimov.util.Log

/**
 * Reads the "session_status" data extension (a JSON object) into a SessionStatusModel, which
 * SessionStatusViewBinding shows on the session's row.
 */
open class SessionStatusDataExtensionUseCase(
    protected val config: ScheduleConfig,
    protected val gson: Gson = Gson()
) : DataExtensionUseCase {

    override val key: String = "session_status"

    override fun getExtraData(dataExtensions: List<DataExtensionModel>): List<ExtraData> =
        dataExtensions.map { model ->
            ExtraData(ObjectIdentifier(model.type, model.id), model.key, parse(model.value))
        }

    /**
     * A value that is not a JSON object gives null, which clears the status.
     */
    protected open fun parse(value: String): SessionStatusModel? = try {
        gson.fromJson(value, SessionStatusModel::class.java)
    } catch (e: JsonParseException) {
        Log.verbose("SessionStatusDataExtensionUseCase", "Error parsing session status: $value")
        null
    }
}
