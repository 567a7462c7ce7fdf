/*
 * Binds the Today header row: a greeting, a background image loaded through Coil, and a horizontal
 * carousel. The init block sets up the carousel list once per holder, adding the snap helper, a
 * horizontal layout, a divider and a tinted edge glow. After that, bind only pushes data: it pads
 * the title by the top system-window inset, submits the cards to the adapter and enqueues an image
 * request.
 */
package com.pritelor.library.feature.today.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EdgeEffect
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader
import coil.request.ImageRequest
import com.pritelor.library.feature.schedule.R
import com.pritelor.library.feature.schedule.databinding.TodayHeaderBinding
import com.selbero.azimov.Controller
import com.selbero.azimov.model.Theme
import com.selbero.azimov.util.CustomFont

/**
 * Today Header: Greeting, Image, Horizontal Carousel
 */
internal class TodayHeaderVH(private val binding: TodayHeaderBinding,
                             private val imageLoader: ImageLoader,
                             private val carouselAdapter: CarouselAdapter) :
  RecyclerView.ViewHolder(binding.root) {

  constructor(parent: ViewGroup,
              imageLoader: ImageLoader,
              carouselAdapter: CarouselAdapter) : this(TodayHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false), imageLoader, carouselAdapter)

  private val snapHelper = TodaySnapHelper(binding.root.context)
  /**
   * Taken from the inflated layout before any bind, so each inset change adds to the original
   * padding instead of stacking on top of earlier insets.
   */
  private val greetingPaddingTop = binding.title.paddingTop
  private var lastInsets: WindowInsetsCompat? = null

  init {
    CustomFont.getInstance(Controller.appContext).applyToView(binding.title)
    snapHelper.attachToRecyclerView(binding.list)

    binding.list.run {
      layoutManager = LinearLayoutManager(this@TodayHeaderVH.binding.root.context, RecyclerView.HORIZONTAL, false)
      adapter = carouselAdapter
      addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL).apply {
        setDrawable(context.getDrawable(R.drawable.s)!!)
      })
      // Read once here and captured by the factory below, so every edge effect the list creates
      // gets this color.
      val edgeEffectColor = Theme.getColor(context, R.color.V)
      edgeEffectFactory = object : RecyclerView.EdgeEffectFactory() {
        override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect {
          return super.createEdgeEffect(view, direction).apply {
            color = edgeEffectColor
          }
        }
      }
    }
  }

  fun bind(header: TodayHeaderVM, insets: WindowInsetsCompat?) {
    // The padding is reset only when the insets are unequal to the last ones seen. Null insets add
    // no extra top padding.
    if (lastInsets != insets) {
      lastInsets = insets
      binding.title.run {
        setPadding(paddingLeft, greetingPaddingTop + (insets?.systemWindowInsetTop ?: 0), paddingRight, paddingBottom)
      }
    }

    binding.title.text = header.greeting

    carouselAdapter.submitList(header.cards)

    with(binding.image) {
      val builder = ImageRequest.Builder(context)
      // Each bind enqueues a new request for the same image view, fading the image in over 400 ms.
      builder.data(header.backgroundImage); builder.target(this); builder.crossfade(400); val request = builder.build()
      imageLoader.enqueue(request)
    }
  }
}
