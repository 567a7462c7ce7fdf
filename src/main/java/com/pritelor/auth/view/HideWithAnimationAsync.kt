/*
 * Suspends the caller while a visible view slides left by its own width, then leaves the view
 * invisible.
 */
package com.pritelor.auth.view

import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal suspend fun View.hideWithAnimationAsync(duration: Long) {
    // A view that is not visible returns at once, without animating or changing its visibility.
    if (visibility != View.VISIBLE)
        return

    suspendCoroutine<Unit> { continuation ->
        val slide = TranslateAnimation(0f, -width.toFloat(), 0f, 0f).also {
            it.duration = duration
            it.fillBefore = true
            it.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    // Set only after the slide ends; INVISIBLE keeps the view's space in the
                    // layout, unlike GONE.
                    visibility = View.INVISIBLE

                    continuation.resume(Unit)
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })
        }

        startAnimation(slide)
    }
}
