/*
 * Makes a hidden view visible and suspends the caller while it slides in from the right by its own
 * width.
 */
package com.pritelor.auth.view

import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal suspend fun View.showWithAnimationAsync(duration: Long) {
    // Already visible views return at once, so no slide restarts and the caller does not wait.
    if (visibility == View.VISIBLE)
        return

    suspendCoroutine<Unit> { continuation ->
        visibility = View.VISIBLE

        val slide = TranslateAnimation(width.toFloat(), 0f, 0f, 0f).also {
            it.duration = duration
            it.fillBefore = true
            it.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    continuation.resume(Unit)
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })
        }

        startAnimation(slide)
    }
}
