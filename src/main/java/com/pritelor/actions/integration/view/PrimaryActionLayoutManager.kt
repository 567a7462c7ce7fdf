package com.pritelor.actions.integration.view

import android.util.Size
import android.view.View
import android.view.View.GONE
import android.view.View.MeasureSpec
import android.view.View.VISIBLE
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewGroup.MarginLayoutParams
import android.view.ViewGroup.getChildMeasureSpec
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.runtime.R
import kotlin.math.max
import kotlin.math.min

@Suppress("TooManyFunctions")
class PrimaryActionLayoutManager(
    private val primaryActions: Set<ActionType>,
    private val iconActions: Set<ActionType>,
    private val maxPrimaryCount: Int = 3
) : ActionLayoutManager {

    private class LayoutManagerDelegate(
        private val row: ActionViewRow,
        private val maxCount: Int
    ) {

        private val iconWidth = row.styleable.iconStyle.width.toInt()
        private val smallWidth = row.styleable.smallStyle.width.toInt()
        private val overflowWidth = row.styleable.overflowStyle.width.toInt()

        fun layoutChildren(l: Int, t: Int, r: Int, b: Int) {
            val count = row.childCount
            val paddingTop = row.paddingTop
            val paddingBottom = row.paddingBottom
            val paddingLeft = row.paddingStart
            val paddingRight = row.paddingEnd
            val height = b - t
            val contentRight = r - l - paddingRight
            val isRtl = row.layoutDirection == View.LAYOUT_DIRECTION_RTL

            // Both edges start at the same content edge, and each icon moves them inward by its
            // own width.
            var childLeft = if (isRtl) paddingLeft else contentRight
            var childRight = childLeft

            var primaryCount = 0

            for (i in 0 until count) {
                val child = row.getChildAt(i) ?: return
                // Children without the flags tag, such as views added outside populate, are
                // neither laid out nor counted.
                val flags = child.getTag(R.id.action_layout_flags) as? Int ?: continue
                val isSmall = (flags and ACTION_PRIMARY) == ACTION_PRIMARY

                if (isSmall) {
                    primaryCount++
                }

                // This is the "first" or "Small" view. We will layout the first non-gone view at the left in LTR or right in RTL.
                // This is the only one we will layout immediately.
                if (child.visibility != GONE && isSmall) {
                    val currentChildWidth = child.measuredWidth
                    val childHeight = when (child.layoutParams.height) {
                        WRAP_CONTENT -> child.measuredHeight
                        MATCH_PARENT -> height - paddingTop - paddingBottom
                        else -> child.layoutParams.height
                    }

                    with(child) {
                        if (isRtl) {
                            // The bottom is paddingTop + childHeight, so the child keeps its height
                            // below the top padding.
                            layout(contentRight - currentChildWidth, paddingTop, contentRight, paddingTop + childHeight)
                        } else {
                            layout(paddingLeft, paddingTop, currentChildWidth + paddingLeft, paddingTop + childHeight)
                        }
                    }
                    break
                }
            }

            // Now we add each icon and the overflow view from the right side (in LTR, and left side in RTL) in reverse order.
            // The primary views have already been handled, so we stop once we reach them.
            for (i in count downTo primaryCount) {
                val child = row.getChildAt(i) ?: continue
                val flags = child.getTag(R.id.action_layout_flags) as? Int ?: continue
                val isIcon = (flags and ACTION_ICON) == ACTION_ICON
                val isOverflow = (flags and ACTION_OVERFLOW) == ACTION_OVERFLOW
                if (child.visibility != GONE && (isIcon || isOverflow)) {
                    val currentChildWidth = child.measuredWidth
                    val childHeight = when (child.layoutParams.height) {
                        WRAP_CONTENT -> child.measuredHeight
                        MATCH_PARENT -> b - t - paddingTop - paddingBottom
                        else -> child.layoutParams.height
                    }

                    with(child) {
                        if (isRtl) {
                            childRight += currentChildWidth
                            layout(childLeft, paddingTop, childRight, paddingTop + childHeight)
                            childLeft += currentChildWidth
                        } else {
                            childLeft -= currentChildWidth
                            layout(childLeft, paddingTop, childRight, paddingTop + childHeight)
                            childRight -= currentChildWidth
                        }
                    }
                }
            }
        }

        fun populate(
            primaryActionView: List<ActionView>,
            iconActionViews: List<ActionView>
        ) {
            // Child order is primary views, then icon views, then the overflow view. bindActions
            // gives out its indices in the same order, so a stored index is the child position.
            row.removeAllViews()
            primaryActionView.forEach {
                // Views start hidden; measureRow decides which ones become visible.
                it.visibility = GONE
                it.setTag(R.id.action_layout_flags, ACTION_PRIMARY)
                row.addView(it, LayoutParams(smallWidth, MATCH_PARENT))
            }
            iconActionViews.forEach {
                it.visibility = GONE
                it.setTag(R.id.action_layout_flags, ACTION_ICON)
                row.addView(it, LayoutParams(iconWidth, MATCH_PARENT))
            }
            row.overflowView.apply {
                visibility = GONE
                setTag(R.id.action_layout_flags, ACTION_OVERFLOW)
            }.also {
                row.addView(it)
            }
        }

        fun bindView(
            recycler: ActionViewRecycler,
            index: Int,
            style: ActionViewStyle,
            action: ActionModel
        ) {
            val childView = row.getChildAt(index) as? ActionView
            if (childView != null) {
                childView.visibility = VISIBLE

                recycler.bindView(style, action, childView)

                // make sure the children maintain pre-laid out sizes if we were recycled.
                val width = when (style) {
                    ActionViewStyle.Small -> smallWidth
                    // Large views keep whatever layout params they already have.
                    ActionViewStyle.Large -> return
                    ActionViewStyle.Icon -> iconWidth
                }
                childView.layoutParams = LayoutParams(width, MATCH_PARENT)
            }
        }

        private fun measureChild(
            parent: View,
            child: View,
            parentWidthMeasureSpec: Int,
            parentHeightMeasureSpec: Int
        ) {
            val layoutParams = child.layoutParams

            // The padding of the parent on each axis is used up for the child.
            val horizontalPadding = parent.paddingLeft + parent.paddingRight

            // Measure the child with consideration for its margins.
            val margins = layoutParams as? MarginLayoutParams
            val usedHorizontalWidth =
                horizontalPadding + (margins?.leftMargin ?: 0) + (margins?.rightMargin ?: 0)

            val verticalPadding = parent.paddingTop + parent.paddingBottom
            val usedVerticalHeight =
                verticalPadding + (margins?.topMargin ?: 0) + (margins?.bottomMargin ?: 0)

            child.measure(
                getChildMeasureSpec(
                    parentWidthMeasureSpec,
                    usedHorizontalWidth,
                    layoutParams.width
                ),
                getChildMeasureSpec(
                    parentHeightMeasureSpec,
                    usedVerticalHeight,
                    layoutParams.height
                )
            )
        }

        /**
         * Measures the children of [parentView] so that they fit on a single line.
         *
         * The first visible primary view is sized first, then the icon views up to the maximum icon count.
         * Once the views no longer fit, the remaining views are hidden and the overflow view is shown instead.
         *
         * A child width of -1 takes the available space unless the icons have to be split, in which case it
         * takes the remaining space. WRAP_CONTENT (or -1 while the row itself wraps its content) measures the
         * child to its content, any other width is used as given.
         *
         * @return The resolved size of the row.
         */
        fun measureRow(
            parentView: ActionViewRow,
            count: Int,
            widthMeasureSpec: Int,
            heightMeasureSpec: Int
        ): Size {
            // The overflow view is always added last by populate, so this counts only the action
            // views; a row holding just the overflow view, or no children, measures as empty.
            val actionViewCount = parentView.childCount - 1
            if (actionViewCount <= 0) {
                return Size(0, 0)
            }

            val paddingLeft = row.paddingStart
            val paddingRight = row.paddingEnd
            val isWrapped = parentView.layoutParams.width == WRAP_CONTENT

            // We account for the padding of the view and the widths of the items
            // that don't change width within this row.
            val availableWidthMinusPadding =
                MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight

            // First need to account for the overflow button if there are any icon actions.
            val availableWidthMinusOverflow =
                availableWidthMinusPadding - if (count > 0) overflowWidth else 0
            // -1 marks a small view that does not fit beside the overflow button and is resolved
            // later like MATCH_PARENT. Example: 300 available, 48 overflow, 120 small leaves 132
            // for icons.
            val smallWidth = if (smallWidth <= availableWidthMinusOverflow) {
                smallWidth
            } else -1

            // When smallWidth is -1 this subtracts -1 and so adds one pixel to the space left for
            // icons.
            val availableWidthMinusSmallAndOverflow =
                availableWidthMinusOverflow - smallWidth

            val splitIcons: Boolean
            val iconMaxCount: Int
            // If the small view does not fit and there is more than one action view, the icons have to be split.
            if (smallWidth == -1 && actionViewCount > 1) {
                iconMaxCount = 0
                splitIcons = true
            } else {
                iconMaxCount = when {
                    this.iconWidth > 0 -> {
                        // We show at most maxCount icons and, unless the row wraps its content, only as many
                        // as fit into the width left after the small and overflow views.
                        if (isWrapped) {
                            maxCount
                        } else {
                            // Example: 132 px left and icons 40 wide give 132 / 40 = 3, capped by
                            // maxCount.
                            min(
                                maxCount,
                                availableWidthMinusSmallAndOverflow / this.iconWidth
                            )
                        }
                    }
                    // An icon width of -1 means each icon takes all the width it is offered, so
                    // only one is allowed.
                    iconWidth == MATCH_PARENT -> 1
                    else -> maxCount
                }

                // count is the number of icon types configured, not how many are bound, so the
                // split also depends on configured types that have no model.
                splitIcons = count > iconMaxCount
            }

            var width = 0
            var height = 0

            val childCount = parentView.childCount
            var iconsVisible = 0
            var requiresOverflowBtn = false
            var widthUsed = 0
            var smallViewDisplayed = false
            var childMeasured: Boolean

            for (i in 0 until childCount) {
                childMeasured = false
                val child = parentView.getChildAt(i)
                val flags = child.getTag(R.id.action_layout_flags) as? Int
                val primary = flags?.and(ACTION_PRIMARY) == ACTION_PRIMARY
                val actionIcon = flags?.and(ACTION_ICON) == ACTION_ICON
                val isOverflow = flags?.and(ACTION_OVERFLOW) == ACTION_OVERFLOW

                // Once the overflow button is required, every view that is not the overflow view is hidden.
                if (requiresOverflowBtn && !isOverflow) {
                    child.visibility = GONE
                    continue
                }

                if (child is ActionView && child.isEmpty()) {
                    child.visibility = GONE
                    continue
                }

                if (child is ActionView) {
                    if (!primary) {
                        // Non primary action: count it if it is an actionIcon, otherwise hide it.
                        if (actionIcon) {
                            iconsVisible++
                        } else {
                            child.visibility = GONE
                            continue
                        }
                    }
                }

                // Local so it can read the current child and record in childMeasured that it was
                // already measured.
                fun getViewWidth(set: Int, remaining: Int, availableWidth: Int): Int {
                    val childWidth = when {
                        // The row wraps its content and the width is flexible, or the child wraps its content:
                        // measure the child to its content.
                        isWrapped && set == MATCH_PARENT || set == WRAP_CONTENT -> {
                            // This overwrites the child's layout params, so a later measure pass
                            // sees WRAP_CONTENT instead of MATCH_PARENT.
                            child.layoutParams.width = WRAP_CONTENT
                            measureChild(parentView, child, widthMeasureSpec, heightMeasureSpec)
                            childMeasured = true
                            child.measuredWidth
                        }
                        // MATCH_PARENT result, using the remaining space when the icons are split.
                        set == MATCH_PARENT -> {
                            if (splitIcons) {
                                remaining
                            } else {
                                availableWidth
                            }
                        }
                        // Otherwise the given width is used.
                        else -> {
                            set
                        }
                    }
                    return childWidth
                }

                val widthSize = when {
                    isOverflow -> {
                        // Here we use the overflow width.
                        overflowWidth
                    }
                    // Only the first primary view is sized with the small width.
                    primary && !smallViewDisplayed -> {
                        getViewWidth(
                            smallWidth,
                            availableWidthMinusOverflow,
                            availableWidthMinusPadding
                        )
                    }
                    actionIcon -> {
                        getViewWidth(
                            iconWidth,
                            availableWidthMinusSmallAndOverflow,
                            availableWidthMinusPadding - smallWidth
                        )
                    }
                    else -> 0
                }

                // A -1 width takes no fixed space, so it adds nothing to widthUsed.
                if (widthSize > 0) {
                    widthUsed += widthSize
                }

                // For all non-overflow views, calculate when we need the overflow button: when the icons are split
                // and more icons are visible than allowed, or when not wrapping and the used width exceeds the
                // available width before iconMaxCount is reached.
                if (!isOverflow) {
                    requiresOverflowBtn = requiresOverflowBtn ||
                        (splitIcons && iconsVisible > iconMaxCount) ||
                        (!isWrapped && widthUsed > availableWidthMinusPadding && iconsVisible < iconMaxCount)
                }

                // Only the first primary view can be shown; every later primary view is hidden
                // even when space remains.
                child.visibility = when {
                    // Now based on all of those details, we can set the child view's visibility. In general
                    // if we are a primary view and one has already been shown, or we are determined to require an overflow,
                    // set to GONE. The overflow view is only shown when it is required.
                    (primary && smallViewDisplayed) || (requiresOverflowBtn && !isOverflow) ||
                        (!requiresOverflowBtn && isOverflow) -> GONE
                    else -> VISIBLE
                }

                // If this is the first primary View to be shown, set the flag to prevent future primary actions becoming
                // visible, if they exist.
                if (primary && !smallViewDisplayed) {
                    smallViewDisplayed = true
                }

                // Visible views get the resolved width and are measured, unless they were already measured above.
                if (child.visibility != GONE) {
                    // The WRAP_CONTENT path has already measured the child, and measuring again
                    // with the width set here would overwrite that result.
                    if (!childMeasured) {
                        child.layoutParams.width = widthSize
                        measureChild(parentView, child, widthMeasureSpec, heightMeasureSpec)
                    }

                    // The child is measured now, so its measured size can be used.
                    width += child.measuredWidth
                    // The row height is the tallest visible child; padding is not added here.
                    height = max(height, child.measuredHeight)
                }
            }

            return Size(width, height)
        }
    }

    var row: ActionViewRow? = null
        private set

    private var delegate: LayoutManagerDelegate? = null

    private var wasEmpty: Boolean? = null
    var emptyListener: ((isEmpty: Boolean) -> Unit)? = null
    var clickListener: (ActionModel) -> Unit = {
        // no-op
    }
        private set

    private var lastActions = emptySet<ActionType>()

    /**
     * mutableMapOf keeps insertion order, so iterating the keys follows the order of the
     * configured sets and fixes the child indices.
     */
    private val primaryModels = primaryActions.associateWithTo(mutableMapOf<ActionType, ActionModel?>()) { null }
    private val primaryIndices = mutableMapOf<ActionType, Int>()

    private val iconModels = iconActions.associateWithTo(mutableMapOf<ActionType, ActionModel?>()) { null }
    private val iconIndices = mutableMapOf<ActionType, Int>()
    private val indexToType = mutableMapOf<Int, ActionType>()

    private fun createActionView(
        recycler: ActionViewRecycler,
        style: ActionViewStyle,
        model: ActionModel
    ) = recycler.obtainView(style, model).apply {
        // The lambda reads clickListener when clicked, so a listener set later through
        // setActionListener also applies to views created earlier.
        actionOnClickListener = { clickedAction ->
            clickListener(clickedAction)
        }
    }

    private fun resetState(row: ActionViewRow) {
        lastActions = emptySet()

        primaryModels.clear()
        primaryIndices.clear()
        // Every configured type is restored with a null model, so the next bind rebuilds all
        // views.
        primaryModels.putAll(primaryActions.associateWithTo(mutableMapOf<ActionType, ActionModel?>()) { null })

        iconModels.clear()
        iconIndices.clear()
        indexToType.clear()
        iconModels.putAll(iconActions.associateWithTo(mutableMapOf<ActionType, ActionModel?>()) { _ -> null })

        row.removeAllViews()
    }

    override fun measure(
        parentView: ActionViewRow,
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ): Size {

        return (delegate?.run {
            measureRow(parentView, iconModels.size, widthMeasureSpec, heightMeasureSpec)
        } ?: Size(0, 0)).also {
            // The listener fires only when emptiness changes. Setting wasEmpty to null forces the
            // next measure to report again.
            val isEmpty = it.height == 0 && it.width == 0
            if (isEmpty != wasEmpty) {
                wasEmpty = isEmpty
                this.emptyListener?.invoke(isEmpty)
            }
        }
    }

    override fun layout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        delegate?.layoutChildren(l, t, r, b)
    }

    override fun bindActions(recycler: ActionViewRecycler, actions: Map<ActionType, ActionModel>) {
        // After a rebind the next measure always notifies emptyListener, even if emptiness did not
        // change.
        wasEmpty = null

        val actionKeys = actions.keys
        // A different set of action types changes the child order, so all views are rebuilt. With
        // the same types, only models that differ are rebound in place.
        if (lastActions.isEmpty() || actionKeys != lastActions) {
            lastActions = actionKeys

            var index = 0
            primaryIndices.clear()
            iconIndices.clear()
            indexToType.clear()

            primaryModels.keys.forEach { actionType ->
                val action = actions[actionType]
                // Types absent from actions are stored as null, so they get no view.
                primaryModels[actionType] = action

                if (action != null) {
                    primaryIndices[actionType] = index
                    index++
                }
            }
            iconModels.keys.forEach { actionType ->
                val action = actions[actionType]
                iconModels[actionType] = action

                if (action != null) {
                    iconIndices[actionType] = index
                    indexToType[index] = actionType

                    index++
                }
            }

            // Without a row there is no delegate, so models and indices are recorded but no views
            // are created.
            delegate?.run {
                val primaryViews = primaryModels.values
                    .filterNotNull()
                    .map { createActionView(recycler, ActionViewStyle.Small, it) }
                val iconViews = iconModels.values
                    .filterNotNull()
                    .map { createActionView(recycler, ActionViewStyle.Icon, it) }
                populate(primaryViews, iconViews)
            }
        } else {
            // Types that are neither primary nor icon are ignored here, and models equal to the
            // stored one are not rebound.
            actions.forEach { (actionType, action) ->
                if (primaryModels.containsKey(actionType)) {
                    if (primaryModels[actionType] != action) {
                        primaryModels[actionType] = action
                        updateAction(recycler, action)
                    }
                } else if (iconModels.containsKey(actionType)) {
                    if (iconModels[actionType] != action) {
                        iconModels[actionType] = action
                        updateAction(recycler, action)
                    }
                }
            }
        }
    }

    /**
     * Returns the icon models whose views are bound but hidden, in child order. Only icons appear
     * in indexToType, so primary actions are never returned.
     */
    override val actions: List<ActionModel> get() {
        val row = this.row ?: return emptyList()
        val actions = mutableListOf<ActionModel>()
        val childCount = row.childCount
        for (i in 0 until childCount) {
            val child = row.getChildAt(i)
            if (child is ActionView) {
                // A hidden, non-empty view here is one that measureRow hid, for example to make
                // room for the overflow button.
                if (!child.isEmpty() && child.visibility == View.GONE) {
                    indexToType[i]?.let { type ->
                        iconModels[type]?.let { actions.add(it) }
                    }
                }
            }
        }
        return actions
    }

    override fun addRow(row: ActionViewRow) {
        this@PrimaryActionLayoutManager.row = row

        // Attaching a row clears all bound state and children, so bindActions must run again to
        // fill it.
        if (row != null) {
            resetState(row)
            // maxPrimaryCount becomes the delegate's maxCount, which caps the number of icons
            // shown in measureRow.
            delegate = LayoutManagerDelegate(row, maxPrimaryCount)
        }
    }

    override fun setActionListener(listener: (ActionModel) -> Unit) {
        this.clickListener = listener
    }

    fun updateAction(recycler: ActionViewRecycler, action: ActionModel) {
        val primaryIndex = primaryIndices[action.type]
        wasEmpty = null
        // Primary types are looked up first, so a type configured as both primary and icon is
        // always bound in the Small style.
        if (primaryIndex != null) {
            delegate?.bindView(
                recycler = recycler,
                index = primaryIndex,
                style = ActionViewStyle.Small,
                action = action
            )
        } else {
            iconIndices[action.type]?.let { index ->
                delegate?.bindView(
                    recycler = recycler,
                    index = index,
                    style = ActionViewStyle.Icon,
                    action = action
                )
            }
        }
    }

    companion object {

        /**
         * Separate bits, tested with a mask, so each child carries exactly one of these roles.
         */
        const val ACTION_PRIMARY = 0x1
        const val ACTION_OVERFLOW = 0x100
        const val ACTION_ICON = 0x10
    }
}
