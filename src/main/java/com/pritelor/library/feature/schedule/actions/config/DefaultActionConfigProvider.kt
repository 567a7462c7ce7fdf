/*
 * Builds the action layout from a JSON string in ScheduleConfig. Names under "primary" and
 * "secondary" are matched against the set of known action types. Unreadable JSON falls back to no
 * primary actions and "interests" as the secondary action. Unknown names and unreadable entries
 * are dropped. At most one primary and three secondary types are kept, in their JSON order.
 */
package com.pritelor.library.feature.schedule.actions.config

import com.pritelor.actions.api.ActionType
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DefaultActionConfigProvider(
    private val scheduleConfig: ScheduleConfig,
    private val allActionTypeProvider: () -> Set<ActionType>
): ActionConfigProvider {

    override fun getLayoutConfig(): ActionLayoutConfig {
        val actionTypes = allActionTypeProvider()
        // If two known types share a name, the one that comes later in the set's iteration wins.
        val actionTypesById = actionTypes.associateBy { it.name }

        val jsonObject = try {
            JSONObject(scheduleConfig.actionLayoutJson())
        } catch (ex: JSONException) {
            // This fallback yields "interests" only if a known action type has that name.
            JSONObject(mapOf(
                "primary" to emptyList<String>(),
                "secondary" to listOf("interests")
            ))
        }

        val primaryActions = parseActionTypes(jsonObject, "primary",
            1, actionTypesById)
        val secondaryActions = parseActionTypes(jsonObject, "secondary",
            3, actionTypesById)

        return ActionLayoutConfig(primaryActions, secondaryActions)
    }

    /**
     * Example with limit 3: ["url_link","bogus","url_link","ticket_link","watch_live"] drops
     * "bogus" and gives [url_link, url_link, ticket_link]. take runs before toSet, so the
     * duplicate uses up a slot and the result is {url_link, ticket_link}.
     */
    private fun parseActionTypes(jsonObject: JSONObject, key: String, limit: Int, typesByName: Map<String, ActionType>): Set<ActionType> {
        val array: JSONArray = try {
            // A missing key or a non-array value gives an empty set for that group.
            jsonObject.getJSONArray(key)
        } catch (ex: JSONException){
            return emptySet()
        }

        val actionTypes = mutableListOf<ActionType>()
        for (i in 0 until array.length()) {
            val name = try {
                array.getString(i)
            } catch (ex: JSONException) {
                null
            }
            val type = name?.run { typesByName[this] }
            if (type != null) {
                actionTypes.add(type)
            }
        }

        // toSet keeps insertion order, so the order in the JSON survives into the layout.
        return actionTypes.take(limit).toSet()
    }
}
