package com.pritelor.actions.api

/**
 * The type of an action, such as "registration" or "reminder". Each [ActionProvider] serves one
 * type.
 */
interface ActionType {
    val name: String
}
