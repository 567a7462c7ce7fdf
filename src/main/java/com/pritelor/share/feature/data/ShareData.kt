package com.pritelor.share.feature.data

import android.graphics.Bitmap
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The data object model for sharing.
 */
@Parcelize
public data class ShareData (
    val thumbnail: Bitmap,
    val title: String,
    val eventName: Label?,
    val appName: Label?,
    val subtitles: List<Label>,
    val link: String
) : Parcelable {
    /**
     * A small description label.
     */
    @Parcelize
    public data class Label(
        val icon: Int? = null,
        val text: String? = null
    ) : Parcelable
}
