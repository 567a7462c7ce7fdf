package com.pritelor.library.feature.today.data

/**
 * One size of a Today header image. The loader picks the size closest to the view.
 */
data class ImageAsset(
    val url: String,
    val width: Int,
    val height: Int,
)
