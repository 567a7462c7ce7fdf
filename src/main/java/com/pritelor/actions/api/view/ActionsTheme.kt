/*
 * Supplies the colors used to draw actions, each resolved against a given Android Context and
 * returned as a color Int.
 */
package com.pritelor.actions.api.view

import android.content.Context

interface ActionsTheme {
    fun getBackgroundColor(context: Context): Int

    fun getForegroundColor(context: Context): Int

    fun getPrimaryColor(context: Context): Int

    fun getOnPrimaryColor(context: Context): Int

    fun getDisabledColor(context: Context): Int

    fun getActiveColor(context: Context): Int
}
