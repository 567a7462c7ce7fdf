/*
 * Always exposes exactly one row, a TodayHeaderVH built with the image loader and carousel
 * adapter. It binds that row with the latest header and insets. Each setter stores its new state
 * and notifies position 0 with that state as the payload.
 */
package com.pritelor.library.feature.today.view

import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader

internal class TodayAdapter(
    private val imageLoader: ImageLoader,
    private val carouselAdapter: CarouselAdapter,
) : RecyclerView.Adapter<TodayHeaderVH>() {
    private var header: TodayHeaderVM = TodayHeaderVM()
    /**
     * This is null until setInsets is first called.
     */
    private var insets: WindowInsetsCompat? = null

    override fun getItemCount(): Int = 1

    override fun onBindViewHolder(
        holder: TodayHeaderVH,
        position: Int,
    ) {
        holder.bind(header, insets)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): TodayHeaderVH {
        return TodayHeaderVH(parent, imageLoader, carouselAdapter)
    }

    fun setHeader(header: TodayHeaderVM) {
        // An equal header skips the notification and the rebind it would cause.
        if (this.header != header) {
            this.header = header
            notifyItemChanged(0, header)
        }
    }

    fun setInsets(windowInsetsCompat: WindowInsetsCompat) {
        this.insets = windowInsetsCompat
        // Insets are not compared, so every call notifies.
        notifyItemChanged(0, windowInsetsCompat)
    }
}
