package com.selbero.azimov.game

/**
 * Thrown when there is not enough permission to execute game actions.
 */
data class GameActionsNoPermissionException(override val message: String? = null) : Exception()
