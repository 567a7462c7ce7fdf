/*
 * Reduces slot pairs to minutes by taking the earliest start and the latest stop times 30, with
 * the end capped at 1440; an empty list gives 0..1440.
 */
package com.pritelor.library.feature.filters.domain

import io.reactivex.functions.Function

internal object TemporalSourceDataMapper : Function<List<Pair<Int, Int>>, IntRange> {

    override fun apply(minMaxList: List<Pair<Int, Int>>): IntRange {
        val min = minMaxList.map { it.first }.minOrNull() ?: 0
        val max = minMaxList.map { it.second }.maxOrNull() ?: (60 * 24 / 30)
        val mappedMin = min * 30
        val mappedMax = Math.min((max * 30), (60 * 24))
        return IntRange(mappedMin, mappedMax)
    }

}
