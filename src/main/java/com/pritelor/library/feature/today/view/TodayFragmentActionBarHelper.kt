/*
 * Keeps the action bar and status bar color of an attached activity in step with how far the
 * content list has scrolled. The scroll listener fades the toolbar color in over three action-bar
 * heights and writes it into the shared transparentBackground drawable and the status bar. The
 * drawer callbacks switch the bars to the opaque statusBarBackground when the drawer opens and
 * back to the scroll-tinted drawable when it closes. Until setActivity or attachActivity runs, the
 * drawer and reset methods do nothing and scrollListener is a no-op. Because the listener is
 * replaced on each call, it must be read after attaching.
 */
package com.pritelor.library.feature.today.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.Interpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import androidx.core.math.MathUtils
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.model.Theme

/**
 * Manages action bar and status bar color and elevation for the Today screen. While an activity
 * is attached, this keeps the action bar and status bar color in sync with the scroll position of
 * the content. While the drawer is open, the bars have a colored background. When it closes, the
 * background is transparent again.
 */
internal class TodayFragmentActionBarHelper(context: Context) : DrawerLayout.DrawerListener {
  /**
   * Each scroll overwrites this drawable's color with the toolbar color at a scroll-derived alpha,
   * so the bars that use it follow the scroll position.
   */
  private val transparentBackground = ColorDrawable(Color.TRANSPARENT)
  private val statusBarBackground = ColorDrawable(context.getColor(R.color.b))
  private var activity: FragmentActivity? = null
  private var toolbarColor = context.getColor(R.color.b)
  private var statusBarColor = context.getColor(R.color.g0)

  /**
   * A listener read before a later setActivity call is not updated and keeps tinting the activity
   * it was created for.
   */
  var scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {}
    private set

  private fun getActionBarHeight(activity: FragmentActivity): Int {
    // Tries the framework action bar first, then the AppCompat support bar, and returns 0 when
    // neither exists or neither has been laid out yet.
    return activity.actionBar?.height ?: ((activity as? AppCompatActivity)?.supportActionBar?.height) ?: 0
  }

  private fun applyActionBar(activity: FragmentActivity, drawable: Drawable?) {
    val actionBar = activity.actionBar
    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(false)
      actionBar.setBackgroundDrawable(drawable)
      // With zero elevation no shadow is drawn under the bar, even while its background is fully
      // transparent.
      actionBar.setElevation(0.0f)
    } else {
      val supportActionBar = (activity as? AppCompatActivity)?.supportActionBar
      supportActionBar?.setDisplayShowTitleEnabled(false)
      supportActionBar?.setBackgroundDrawable(drawable)
      supportActionBar?.setElevation(0.0f)
    }
  }

  override fun onDrawerStateChanged(newState: Int) {
  }

  override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
  }

  override fun onDrawerOpened(drawerView: View) {
    activity?.let { act ->
      applyActionBar(act, statusBarBackground)
      act.window?.statusBarColor = statusBarColor
    }
  }

  override fun onDrawerClosed(drawerView: View) {
    activity?.let { act ->
      drawerView.post {
        applyActionBar(act, transparentBackground)
        // The status bar takes the drawable's current color, which is whatever alpha the last
        // scroll left, not necessarily fully transparent.
        act.window.statusBarColor = transparentBackground.color
      }
    }
  }

  fun attachActivity(activity: FragmentActivity) {
    setActivity(activity)
    activity.window?.let { window ->
      window.decorView.systemUiVisibility =
        (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
      window.statusBarColor = Color.TRANSPARENT
    }
  }

  fun detachActivity() {
    setActivity(null)
  }

  fun resetActionBar() {
    activity?.let { activity ->
      applyActionBar(activity, transparentBackground)
      activity.window?.statusBarColor = transparentBackground.color
    }
  }

  fun setActivity(act: FragmentActivity?) {
    this.activity = act
    if (act != null) {
      // This color is used only while the drawer is open.
      statusBarColor = act.getColor(R.color.g0)
      toolbarColor = Theme.getColor(act, R.color.b)
      statusBarBackground.color = toolbarColor
      scrollListener = object : RecyclerView.OnScrollListener() {
        private val interpolator: Interpolator = FastOutSlowInInterpolator()
        // This value is 0 when the bar has not been measured yet, which the check in onScrolled
        // retries.
        private var scrollRange = getActionBarHeight(act) * 3

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
          // Measures again on each scroll until the action bar reports a non-zero height.
          if (scrollRange == 0) {
            scrollRange = getActionBarHeight(act) * 3
          }

          // With a 56 px action bar the range is 168. An offset of 0 gives alpha 0, and an offset
          // of 168 or more clamps to 1, giving alpha 255.
          val frac = MathUtils.clamp(interpolator.getInterpolation(recyclerView.computeVerticalScrollOffset().toFloat() / scrollRange), 0f, 1f)
          val alpha = (frac * 255).toInt()
          val color = ColorUtils.setAlphaComponent(toolbarColor, alpha)
          // Changing the color in place also recolors the action bar when this drawable is its
          // current background, without another applyActionBar call.
          transparentBackground.color = color
          act.window?.statusBarColor = color
        }
      }
    } else {
      scrollListener = object : RecyclerView.OnScrollListener() {}
    }
  }
}
