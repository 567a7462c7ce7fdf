package com.pritelor.library.feature.recommendations.screen.view.model

import com.pritelor.library.feature.recommendations.app.RecommendationsConfig
import com.pritelor.library.feature.recommendations.app.domain.ObjectTypeDTO
import com.pritelor.library.feature.recommendations.app.domain.RecommendationDTO
import com.selbero.azimov.enums.DataObjectType
import com.selbero.azimov.util.DataObjectUtil

/**
 * Factory for the [MatchViewModel].
 */
class MatchViewModelFactory(
        private val config: RecommendationsConfig,
        private val objectTypes: List<ObjectTypeDTO>
) {

    /**
     * Creates and returns a {@link MatchViewModel} which is always empty.
     *
     * @param model Model used to generate the empty item.
     * @return The empty model.
     */
    private fun createEmptyMatch(model: MatchViewModel): MatchViewModel? {
        // The model must be a MatchCell, MatchTile or MatchTag. For any other type createMatch
        // returns null and the !! throws.
        val dataObjectType = model.dataObjectType

        // "-1" is the serial given to the placeholder object.
        val dataObject = createMatch(dataObjectType, "-1", model)

        return MatchEmpty(dataObject!!)
    }

    /**
     * Creates and returns a [MatchViewModel] of the given {@code matchViewModel}'s type,
     * using a serial from [DataObjectUtil]. The current
     * {@link RecommendationsConfig} is checked and if it is flagged as such, this method
     * will be called instead of [MatchViewModelFactory.createEmptyMatch].
     *
     * @param matchViewModel MatchViewModel sample to model the creation of the filler object.
     * @return The created object.
     */
    private fun createMatchWithSerial(matchViewModel: MatchViewModel): MatchViewModel? {
        val type = matchViewModel.dataObjectType

        // Picks a random serial of the same object type, so the filler shows an object of that
        // type.
        val serial = DataObjectUtil.randomSerial(
                type
        )

        return createMatch(type, serial, matchViewModel)
    }

    private fun createMatch(type: DataObjectType, objectId: String, viewModel: MatchViewModel): MatchViewModel? {
        val dataObject = type.getDataObjectFromSerial(objectId)

        // Only the phrase or label is carried over. objectName and detail are dropped, and a tag
        // filler gets an empty tag list.
        if (viewModel is MatchCell) {
            return MatchCell(dataObject, viewModel.text ?: "")
        } else if (viewModel is MatchTile) {
            return MatchTile(dataObject, viewModel.label ?: "")
        } else if (viewModel is MatchTag) {
            val tags = ArrayList<String>(
            )

            return MatchTag(
                    dataObject,
                    tags
            )
        }
        return null
    }

    /**
     * Converts a {@link RecommendationDTO}
     * to a {@link MatchViewModel} that can be used in an adapter.
     *
     * @param recommendationDTO The DTO to convert.
     * @return The view model, or null if the type is invalid or unknown.
     */
    private fun toMatch(recommendationDTO: RecommendationDTO): MatchViewModel? {
        // Short type codes that are not recognised map to INVALID, and the recommendation is
        // dropped.
        val type = DataObjectType.getFromShortType(
                recommendationDTO.objectType.type
        )

        if (DataObjectType.INVALID == type) {
            return null
        }

        val dataObject = type.getDataObjectFromSerial(
                recommendationDTO.objectId
        )

        val objectName = dataObject.name()

        val matchType = MatchViewModel.MatchType.fromString(
                recommendationDTO.recommendationType
        )

        // An unrecognised recommendationType yields null, so that recommendation is skipped. Cells
        // also take the object's name and subtitle.
        val matchViewModel: MatchViewModel = when (matchType) {
            MatchViewModel.MatchType.CELL -> MatchCell(dataObject, recommendationDTO.recommendationPhrase, dataObject.name(), dataObject.subtitle)
            MatchViewModel.MatchType.TILE -> MatchTile(dataObject, recommendationDTO.recommendationPhrase)
            MatchViewModel.MatchType.TAG -> MatchTag(dataObject, recommendationDTO.recommendationIds)
            else -> return null
        }

        return matchViewModel
    }

    /**
     * Converts a {@link List} of {@link RecommendationDTO}
     * to a {@link List} of available {@link MatchViewModel} that can be used in an adapter.
     *
     * @param recommendations The DTOs to convert.
     * @return The available view models.
     */
    fun toMatches(recommendations: MutableList<RecommendationDTO>): MutableList<MatchViewModel> {
        val matches = mutableListOf<MatchViewModel>()

        for (recommendationDTO in recommendations) {
            val match = toMatch(recommendationDTO)

            match?.let {
                matches.add(
                        match
                )
            }
        }

        // Availability is checked after conversion. Unavailable objects are dropped and the input
        // order is kept.
        return matches.filter {
            it.isAvailable
        }.toMutableList()
    }

    /**
     * Converts a matchViewModel to a [RecommendationDTO] object.
     *
     * @param matchViewModel source of the conversion.
     * @return target of the conversion.
     */
    fun toRecommendationDTO(matchViewModel: MatchViewModel): RecommendationDTO? {
        // Unavailable matches give null, which toRecommendationDTOs leaves out.
        if (!matchViewModel.isAvailable) {
            return null
        }

        val recommendationPhrase: String? = if (matchViewModel is MatchCell) {
            matchViewModel.text
        } else if (matchViewModel is MatchTile) {
            matchViewModel.label
        } else {
            null
        }

        val objectType = matchViewModel.dataObjectType
        val objectTypeString = DataObjectUtil.shortTypeCode(
                objectType.tableName
        )

        val objectId = matchViewModel.objectId

        // The subtype always comes from the first configured object type, not from the match
        // itself.
        val objectTypeDTO = ObjectTypeDTO(objectTypeString, firstSubType)

        val tags = matchViewModel.tags.toMutableList()

        // recommendationType is the enum constant's name, for example "CELL".
        val recommendationType = matchViewModel.type.name

        return RecommendationDTO(objectId, objectTypeDTO, recommendationType, recommendationPhrase, tags)
    }

    /**
     * Converts a list of [MatchViewModel] to a list of [RecommendationDTO] objects.
     *
     * @param matchViewModels source of the conversion.
     * @return target of the conversion.
     */
    fun toRecommendationDTOs(matchViewModels: List<MatchViewModel>): List<RecommendationDTO> {
        return matchViewModels.mapNotNull {
            toRecommendationDTO(
                    it
            )
        }
    }

    fun resolveMatch(matchViewModel: MatchViewModel): MatchViewModel? {
        // The config flag chooses the filler: a random real object, or an empty placeholder.
        return if (config.getIsFillerRandom()) {
            createMatchWithSerial(
                    matchViewModel
            )
        } else {
            createEmptyMatch(
                    matchViewModel
            )
        }
    }

    private val firstSubType: String?
        get() = if (objectTypes.isEmpty()) {
            null
        } else objectTypes[0]?.subtype

}
