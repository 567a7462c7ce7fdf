package com.selbero.azimov.adapter

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import com.selbero.azimov.util.ImageUtil
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min

/**
 * Thumbnail adapter that handles fast scrolling by deferring population of images while
 * scrolling is fast.
 *
 * Compares a rolling average of the interval between scroll events with the average frame
 * interval.
 */
class DeferredPopulateThumbnailAdapter {
    private var smoothedInterval: Long = 0L
    private var totalInterval: Long = 0L
    private var frameCount: Int = 0
    private var frameDelay: Long = 0L

    private var viewAttached = false
    private var fastScrolling = false

    /**
     * Both clocks start at construction, so the first interval measured is the time since the
     * adapter was created.
     */
    private var lastUpdateTime = System.currentTimeMillis()
    private var lastFrameTime = System.currentTimeMillis()

    /**
     * Sentinels so that the first frame sets both the minimum and the maximum.
     */
    private var minInterval: Long = Long.MAX_VALUE
    private var maxInterval: Long = Long.MIN_VALUE

    private val pendingImages: MutableSet<DeferredPopulateImageView> = HashSet()

    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                fastScrolling = false
                flushPending()
            }
        }
    }

    /**
     * Update the frame delay.
     */
    private fun updateFrameDelay() {
        val now = System.currentTimeMillis()
        var interval = now - lastFrameTime
        lastFrameTime = now

        frameCount++
        totalInterval += interval

        // These are extremes over all frames so far, not over a recent window.
        minInterval = min(interval, minInterval)
        maxInterval = max(interval, maxInterval)

        // Past five frames, the extremes are left out of the average
        frameDelay = if (frameCount > 5) {
            (totalInterval - maxInterval - minInterval) / (frameCount - 2)
        } else {
            // frameCount has just been incremented, so it is at least 1 here and the division
            // cannot fail.
            totalInterval / frameCount
        }
    }

    /**
     * Update the smoothed interval between scroll events.
     */
    private fun updateSmoothedInterval() {
        val now = System.currentTimeMillis()
        val interval = now - lastUpdateTime
        // Each new interval gets half the weight, e.g. a previous value of 20 and a new interval
        // of 10 give 15.
        smoothedInterval = (interval + smoothedInterval) / 2

        lastUpdateTime = now
    }

    /**
     * Update the scrolling state.
     */
    private fun updateScrollState() {
        // Fast scrolling means scroll events arrive more often than frames; while frameDelay is 0
        // this is never true.
        val scrolling = smoothedInterval < frameDelay

        // Flush as soon as fast scrolling ends; otherwise re-arm a timeout of two frame delays so
        // pending images still load if scroll events stop.
        if (!scrolling && fastScrolling) {
            flushPending()
        } else {
            handler.removeMessages(0)
            handler.sendEmptyMessageDelayed(0, frameDelay * 2)
        }

        fastScrolling = scrolling
    }

    /**
     * Defer population.
     */
    private fun deferPopulate(tag: Any, imageView: ImageView, imageUrl: String?, placeholder: Drawable) {
        // The tag lets the flush skip this view if it has been rebound to another item.
        imageView.tag = tag

        DeferredPopulateImageView(tag, imageView, imageUrl, placeholder).also {
            synchronized(pendingImages) {
                // Equality is by image view, so removing first replaces an earlier request for the same view
                pendingImages.remove(it)
                pendingImages.add(it)
            }
        }

        // The placeholder stays visible until the deferred load runs.
        imageView.setImageDrawable(placeholder)
    }

    /**
     * Flush any pending views.
     */
    private fun flushPending() {
        // Copy and clear under the lock, then load outside it, so new requests are not blocked
        // while images load.
        val images = synchronized(pendingImages) {
            HashSet(pendingImages).also {
                pendingImages.clear()
            }
        }

        images.forEach {
            val imageView = it.imageRef.get()
            // Skip views that have been collected or retagged since the request was deferred.
            if (imageView != null && imageView.tag == it.tag) {
                populateImage(imageView, it.key, it.placeholder)
            }
        }
    }

    /**
     * Populate the image.
     */
    private fun populateImage(imageView: ImageView, imageUrl: String?, placeholder: Drawable) {
        ImageUtil.PopulateImageView.ofUrl(imageView, imageUrl).also {
            it.setPlaceholder(placeholder)
            it.start()
        }
    }

    /**
     * Either populate immediately if not scrolling fast, otherwise defer until scrolling slows
     * down.
     */
    fun populateThumbnail(tag: Any, imageView: ImageView, imageUrl: String?, placeholder: Drawable) {
        // Loading is deferred only after a view has been attached; before that, images always load
        // at once.
        if (viewAttached && fastScrolling) {
            deferPopulate(tag, imageView, imageUrl, placeholder)
        } else {
            populateImage(imageView, imageUrl, placeholder)
        }
    }

    /**
     * Called on each scroll event.
     */
    fun onScroll() {
        updateSmoothedInterval()
        updateScrollState()
    }

    /**
     * On attached a view.
     */
    fun attachView(view: View?) {
        // A null view is ignored, and once set the flag is never cleared.
        if (!viewAttached && view != null) {
            viewAttached = true
        }
    }

    /**
     * Listen for frame updates.
     */
    fun onFrame() {
        updateFrameDelay()
    }

    private class DeferredPopulateImageView(id: Any, imageView: ImageView, key: String?, placeholder: Drawable) {
        val tag = id
        val key = key
        val placeholder = placeholder
        val imageRef = WeakReference(imageView)

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }

            if (other is DeferredPopulateImageView) {
                val v1 = imageRef.get()
                val v2 = other.imageRef.get()

                // Entries are equal only if both still hold the same live view; a cleared
                // reference matches only itself.
                return v1 != null && v1 == v2
            }

            return false
        }

        override fun hashCode(): Int {
            return imageRef.get()?.hashCode() ?: 0
        }
    }
}
