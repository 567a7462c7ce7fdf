package com.pritelor.router.data

/**
 * A route definition matches against a string path, and executes an action
 * if it matches.
 */
data class Route(

    /**
     * The string path to match.
     */
    val path: String,

    /**
     * A useful debug string to print, probably best not localized
     */
    val description: String,

    /**
     * The action to execute if the path is matched.
     */
    val action: (RoutingContext) -> RoutingContext
)
