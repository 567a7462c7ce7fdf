package com.pritelor.actions.api

/**
 * How large an action is shown: a small or large button, or an icon only.
 */
enum class ActionViewStyle {
    Small,
    Large,
    Icon
}
