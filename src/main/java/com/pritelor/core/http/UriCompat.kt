/*
 * Gives the androidx UriCompat safe-string form of a Uri, a String or an HttpUrl; the last two are
 * parsed into a Uri first.
 */
@file:JvmName("UriCompat")

package com.pritelor.core.http

import android.net.Uri
import androidx.core.net.UriCompat
import okhttp3.HttpUrl

fun uriToSafeString(uri: Uri): String = UriCompat.toSafeString(uri)

fun String.stringToSafeString(): String = UriCompat.toSafeString(Uri.parse(this))

fun HttpUrl.httpUrlToSafeString(): String = UriCompat.toSafeString(Uri.parse(this.toString()))
