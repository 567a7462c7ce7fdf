package com.pritelor.core.activity

import com.pritelor.core.pojo.EmptyReplaceInfo
import com.selbero.azimov.pojo.info.ReplaceInfo

/**
 * The nav view state
 */
data class NavViewState(
    val loading: Boolean = false,
    val replaceInfo: ReplaceInfo = EmptyReplaceInfo(),
    val title: String = "",
    val debugText: String? = null,
    val error: Throwable? = null
)
