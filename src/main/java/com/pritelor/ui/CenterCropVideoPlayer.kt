/*
 * Plays videoSrc in a SurfaceView on a loop, scaled to fill the view with cropping. Setting a new
 * source, or ON_RESUME, registers a surface callback. When the surface is created, that callback
 * builds a MediaPlayer and prepares it asynchronously. Playback starts once the player is
 * prepared, and videoPlaceholderBackground is shown until then or after an error. ON_PAUSE or
 * surface destruction stops and releases the player. The annotated methods only run if the view is
 * added as an observer to a Lifecycle.
 */
package com.pritelor.ui

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import java.io.IOException

@Keep
class CenterCropVideoPlayer @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : SurfaceView(context, attributeSet, defStyle), LifecycleObserver {

    private var mediaPlayer: MediaPlayer? = null

    /**
     * Keeps the last registered callback so each new preparation removes it first, and at most one
     * callback from this class stays on the holder.
     */
    private var surfaceCallback: SurfaceHolder.Callback? = null

    var videoSrc: Uri? = null
        set(value) {
            // Assigning the Uri already held does nothing, so no extra callback is registered.
            if (value != field) {
                field = value

                prepareAndRenderVideo()
            }
        }

    var videoPlaceholderBackground: Drawable? = null


    private fun prepareAndRenderVideo() {
        holder.setFormat(PixelFormat.TRANSPARENT)
        videoSrc?.let { videoSrc ->
            surfaceCallback?.let { holder.removeCallback(it) }
            holder.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder) {
                    val player = MediaPlayer()
                    try {
                        player.setDataSource(context, videoSrc)
                        // The placeholder stays visible until onPrepared clears it.
                        background = videoPlaceholderBackground

                        player.setDisplay(holder)
                        player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                        // Returning true marks the error as handled. The player is released and
                        // the field cleared, so a later stopVideo skips it.
                        player.setOnErrorListener(object : MediaPlayer.OnErrorListener {
                            override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
                                background = videoPlaceholderBackground
                                mp.release()
                                mediaPlayer = null
                                return true
                            }
                        })
                        player.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                            override fun onPrepared(mp: MediaPlayer) {
                                background = null
                                mp.start()
                            }
                        })
                        player.isLooping = true

                        // prepareAsync returns at once; playback only begins in onPrepared.
                        player.prepareAsync()

                        // Assigned only after setup succeeds. A failed setup releases the player
                        // and leaves it null.
                        mediaPlayer = player
                    } catch (e: IllegalStateException) {
                        // setDataSource can throw IOException, and calls made in the wrong player
                        // state throw IllegalStateException. Either way the player is released and
                        // never stored.
                        player.release()
                        mediaPlayer = null
                    } catch (e: IOException) {
                        player.release()
                        mediaPlayer = null
                    }
                }

                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    // Once the surface is gone the player has nowhere to draw, so it is stopped
                    // and released.
                    stopVideo()
                }
            }.also { surfaceCallback = it })
        }
    }

    @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_RESUME)
    fun startVideo() {
        this.prepareAndRenderVideo()
    }

    @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_PAUSE)
    fun stopVideo() {
        // Null when no player exists or after an error or failed setup, so repeated calls do
        // nothing.
        mediaPlayer?.let { mediaPlayer ->
            mediaPlayer.stop()
            mediaPlayer.release()
            this.mediaPlayer = null
        }

    }

}
