package com.pritelor.ui.theming.view

import android.net.Uri

/**
 * Image location plus an optional accessibility description for a themed image.
 */
data class ImageTheme(val uri: Uri, val altText: String? = null)
