package com.pritelor.push.config

/**
 * Push settings: whether push is configured, geo push (visible, accuracy label, distance scale,
 * minimum seconds between updates) and the inbox's empty and error texts.
 */
interface PushConfig {
    val isEnabled: Boolean
    val isVisible: Boolean
    val label: String
    val scale: Float
    val cacheDuration: Long

    val emptyTitle: String
    val errorTitle: String
    val detailErrorTitle: String
    val detailErrorSubtitle: String
}
