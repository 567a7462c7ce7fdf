package com.selbero.azimov.model

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selbero.azimov.R
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.ViewUtil
import com.selbero.azimov.view.BottomBarView

/**
 * Represents a tab in the bottom bar. It is set up with BarItemBuilder
 */
open class BarItem private constructor(builder: BarItemBuilder) {

    /**
     * The root view for the item
     */
    private val root: View

    /**
     * The icon associated with this button
     */
    private val icon: ImageView?

    /**
     * The label associated with this item
     */
    private val label: TextView?

    /**
     * The main color to use to color everything on this button
     */
    private val color: Int

    /**
     * Attach to the bottom bar.
     */
    private fun addToBottomBar(bottomBar: BottomBarView) {
        // Layout params
        val lp = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)

        // Zero width with weight 1 splits the bar's width equally among all items.
        bottomBar.addItem(root, lp)
        // Adding any item makes a hidden bar visible.
        bottomBar.visibility = View.VISIBLE
    }

    /**
     * Inflates a button view for the bar
     */
    private fun inflateItemView(bottomBar: BottomBarView): View {
        // With attachToRoot false the bar only supplies layout params; addToBottomBar attaches the
        // view later.
        return LayoutInflater.from(bottomBar.context)
            .inflate(R.layout.q, bottomBar, false)
    }

    /**
     * Set the icon and its visibility
     */
    private fun setIcon(icon: Drawable?, showIcon: Boolean) {
        // With no drawable or no ImageView, the icon view keeps its inflated state, even when
        // showIcon is false.
        if (icon == null || this.icon == null) {
            return
        }

        if (!showIcon) {
            this.icon.visibility = View.GONE
            return
        }

        // mutate() gives this drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource.
        val colourizedIcon = icon.mutate()
        ViewUtil.applyColorFilter(colourizedIcon, color)
        this.icon.setImageDrawable(icon)
        this.icon.visibility = View.VISIBLE
    }

    /**
     * Sets a tag for the item
     */
    private fun setItemTag(tag: Any?) {
        root.tag = tag
    }

    /**
     * Sets a new label and determines on visibility
     */
    fun setLabel(label: CharSequence, showLabel: Boolean) {
        // An empty label or missing TextView leaves the view as inflated; hiding is skipped too.
        if (this.label == null || label.isEmpty()) {
            return
        }

        if (!showLabel) {
            this.label.visibility = View.GONE
            return
        }

        this.label.setTextColor(color)
        this.label.textSize =
                Theme.getDimensionFallback("bottombar_textSize", R.dimen.c)
        this.label.setTypeface(
            null, Theme.getIntFromResource(
                "bottombar_textStyle", R.integer.d
            )
        )
        this.label.text = label
    }

    /**
     * The builder for this item
     */
    open class BarItemBuilder(val label: CharSequence, val icon: Drawable?) {
        /**
         * Tag for the item
         */
        var tag: Any? = null
            private set

        /**
         * The bottom bar to add this item to
         */
        var bottomBar: BottomBarView? = null
            private set

        /**
         * Main color
         */
        var color: Int? = null
            private set

        /**
         * On click handler
         */
        var onClickListener: View.OnClickListener? = null
            private set

        /**
         * Show icon
         */
        var showIcon = icon != null
            private set

        /**
         * Show label
         */
        var showLabel = true
            private set

        /**
         * Set the tag
         */
        open fun setTag(tag: Any?): BarItemBuilder {
            this.tag = tag
            return this
        }

        /**
         * Set the bottom bar
         */
        open fun setBottomBar(bottomBarView: BottomBarView?): BarItemBuilder {
            bottomBar = bottomBarView
            return this
        }

        /**
         * Build the item
         */
        open fun build(): BarItem {
            return BarItem(this)
        }

        /**
         * Hide the label
         */
        fun hideLabel(): BarItemBuilder {
            showLabel = false
            return this
        }

        /**
         * Add a click listener
         */
        open fun setOnClickListener(listener: View.OnClickListener?): BarItemBuilder {
            onClickListener = listener
            return this
        }

        /**
         * Set click event from a runnable
         */
        open fun setOnClickRunnable(onClick: Runnable?): BarItemBuilder {
            // A null runnable clears any listener set earlier.
            onClickListener = if (onClick == null) null else View.OnClickListener { v -> onClick.run() }
            return this
        }

        /**
         * Define the color
         *
         * @param color the color to use
         */
        fun setColor(color: Int?): BarItemBuilder {
            this.color = color
            return this
        }
    }

    /**
     * Color must be resolved before setIcon and setLabel, which tint with it. The item is added to
     * the bar last, once fully configured. This throws IllegalStateException if setBottomBar was
     * never called or was given null.
     */
    init {
        // Fetch bottom bar
        val bottomBar = builder.bottomBar
            ?: throw IllegalStateException("BarItemBuilder was not attached to a BottomBarView")

        // Inflate
        root = inflateItemView(bottomBar)

        // Set default color
        color = builder.color ?: Theme.GetColor.create(bottomBar.context)
            .apply { setResource(R.color.p) }
            .resolveOrThrow()

        // Get elements
        icon = root.findViewById(R.id.O2)
        // A layout missing either view only logs; setIcon or setLabel then does nothing for that
        // view.
        if (icon == null) {
            Log.info("BarItem", "ImageView missing from bottom bar view")
        }
        label = root.findViewById(R.id.z7)
        if (label == null) {
            Log.info("BarItem", "TextView missing from bottom bar view")
        }

        // Set tag
        setItemTag(builder.tag)

        // Set icon
        setIcon(builder.icon, builder.showIcon)

        // Set label
        setLabel(builder.label, builder.showLabel)

        // Set content description
        root.contentDescription = builder.label

        // Set click listener
        root.setOnClickListener(builder.onClickListener)

        // Add to bottom bar
        addToBottomBar(bottomBar)
    }
}
