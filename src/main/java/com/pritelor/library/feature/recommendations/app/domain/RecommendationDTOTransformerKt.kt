/*
 * Extension functions that convert object types between data and domain forms, copying type and
 * subtype unchanged. @file:JvmName makes Java callers see them as RecommendationDTOTransformerKt.
 */
@file:JvmName("RecommendationDTOTransformerKt")

package com.pritelor.library.feature.recommendations.app.domain

import com.pritelor.library.feature.recommendations.app.data.RecommendationObjectType

fun RecommendationObjectType.toDto(): ObjectTypeDTO =
    ObjectTypeDTO(
        type,
        subtype
    )

fun ObjectTypeDTO.toRecommendationObjectType(): RecommendationObjectType =
    RecommendationObjectType(
        type,
        subtype
    )

/**
 * Applies the same per-item conversion as toRecommendationObjectType and keeps the order.
 */
fun List<ObjectTypeDTO>.toRecommendationObjectTypes(): List<RecommendationObjectType> =
    map {
        RecommendationObjectType(
            it.type,
            it.subtype
        )
    }
