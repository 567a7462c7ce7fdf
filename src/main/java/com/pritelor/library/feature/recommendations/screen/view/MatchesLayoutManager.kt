/*
 * Turns a flat list of match view models into MatchGroup rows for display. buildGroups first pads
 * the list so each model is followed by enough same-type models, or by placeholders from the
 * factory, to fill a group's capacity. It then packs the padded list into groups, dropping models
 * whose type or detail display type is not configured. The grouped flag is passed to every new
 * MatchGroup, so setGrouped takes effect on the next buildGroups call.
 */
package com.pritelor.library.feature.recommendations.screen.view

import com.pritelor.library.feature.recommendations.app.domain.ObjectTypeDTO
import com.pritelor.library.feature.recommendations.screen.view.model.MatchGroup
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModel
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModelFactory

class MatchesLayoutManager(
    private val factory: MatchViewModelFactory,
    private val objectTypes: List<ObjectTypeDTO>,
    private val detailDisplayTypes: List<String>,
    private var grouped: Boolean
) {

    // Only models of a configured type and an allowed detail display type are grouped.
    private fun groupModels(models: Collection<MatchViewModel>): List<MatchGroup> {
        val groups = mutableSetOf<MatchGroup>()
        var group = MatchGroup(grouped)

        models.forEach { model ->
            val dataObject = model.dataObject

            val matchesType = dataObject != null && objectTypes.any { it.type == dataObject.typeCode }
            // An empty detailDisplayTypes list accepts every detail type.
            val matchesDetailType = detailDisplayTypes.isEmpty()
                    || (dataObject != null && detailDisplayTypes.contains(dataObject.detailsDisplayType))

            if (matchesType && matchesDetailType) {
                // When tryAdd refuses a model, the current group is closed and the model starts a
                // new one. The last, partly filled group is kept only if it has items.
                if (!group.tryAdd(model)) {
                    groups.add(group)
                    group = MatchGroup(grouped)
                    group.tryAdd(model)
                }
            }
        }

        if (group.itemCount > 0) {
            groups.add(group)
        }

        return groups.toList()
    }

    // Fills each group with following models of the same type, then pads it with placeholders.
    private fun padToGroupSize(list: List<MatchViewModel>): List<MatchViewModel> {
        val groupedObjects = mutableListOf<MatchViewModel>()

        val added = BooleanArray(list.size)
        // Capacity of an empty group, in the same units as getWeight.
        val groupSize = MatchGroup(grouped).getCapacity()

        list.forEachIndexed { i, viewModel ->
            if (!added[i]) {
                // Example: capacity 4 and weight 2 leave 2 units. The next unadded model of the
                // same type uses them up; if there is none, one placeholder is added instead.
                // Same-type models already taken this way are skipped when their own turn comes.
                var gridUnits = groupSize - viewModel.getWeight()
                groupedObjects.add(viewModel)
                added[i] = true
                for (u in i + 1 until list.size) {
                    if (gridUnits <= 0) break
                    val u_object = list[u]
                    if (u_object.getType() == viewModel.getType()) {
                        if (!added[u]) {
                            groupedObjects.add(u_object)
                            added[u] = true
                            gridUnits -= viewModel.getWeight()
                            if (gridUnits <= 0) break
                        }
                    }
                }
                while (gridUnits > 0) {
                    val placeholder = factory.resolveMatch(viewModel)
                    // A null placeholder adds nothing but still uses up its units, so the group is
                    // left short.
                    if (placeholder != null) {
                        groupedObjects.add(placeholder)
                    }
                    gridUnits -= viewModel.getWeight()
                }
            }
        }

        return groupedObjects
    }

    fun buildGroups(matchViewModels: List<MatchViewModel>): List<MatchGroup> {
        return groupModels(
            padToGroupSize(matchViewModels)
        )
    }

    fun setGrouped(isGrouped: Boolean) {
        grouped = isGrouped
    }
}
