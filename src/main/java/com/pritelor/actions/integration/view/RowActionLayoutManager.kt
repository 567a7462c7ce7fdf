/*
 * Arranges action views inside an ActionViewRow as a single horizontal or vertical strip, hiding
 * actions that don't fit and showing the row's overflow view in their place. The manager keeps
 * maps between action types, models and child positions, and hands view placement to an
 * orientation-specific delegate. Call order matters: addRow attaches a row and builds the
 * delegate, and bindActions then either rebinds changed models or rebuilds all children. The
 * measure pass decides which children are gone or visible, and layout positions only the visible
 * ones. Each measure also reports when the row switches between empty and non-empty.
 */
package com.pritelor.actions.integration.view

import android.util.Size
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewGroup.MarginLayoutParams
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.runtime.R
import kotlin.math.max
import kotlin.math.min

internal class RowActionLayoutManager(
  private val style: ActionViewStyle = ActionViewStyle.Icon,
  private val orientation: ActionLayoutManager.Orientation = ActionLayoutManager.Orientation.Horizontal,
  private val reversed: Boolean = false,
  private val maxItems: Int = 42,
) : ActionLayoutManager {

  /**
   * Set only through addRow; the actions getter reads its children, and rebind makes it visible.
   */
  var currentRow: ActionViewRow? = null
    private set
  private var delegate: LayoutManagerDelegate? = null
  var clickListener: (ActionModel) -> Unit = {}
    private set
  var emptyStateListener: ((Boolean) -> Unit)? = null
    private set
  /**
   * Starts as null so that the first measure always differs from it and notifies
   * emptyStateListener when one is set.
   */
  private var lastEmptyState: Boolean? = null
  private var actionTypes: Set<ActionType> = emptySet()
  /**
   * The three maps must stay in step: a type's index is also the position of its view among the
   * row's children, because setActions adds views in the same order.
   */
  private val modelsByType = mutableMapOf<ActionType, ActionModel>()
  private val indexByType = mutableMapOf<ActionType, Int>()
  private val typeByIndex = mutableMapOf<Int, ActionType>()

  /**
   * The row is reset before the delegate is built, so no maps or children left from a previous row
   * can be read against the new one.
   */
  override fun addRow(row: ActionViewRow) {
    currentRow = row
    row?.let {
      reset(it)
      delegate = createDelegate(it)
    }
  }

  override fun setActionListener(listener: (ActionModel) -> Unit) {
    clickListener = listener
  }

  /**
   * With no delegate, the result is zero by zero, so a manager without a row counts as empty.
   */
  override fun measure(
    parentView: ActionViewRow,
    widthMeasureSpec: Int,
    heightMeasureSpec: Int,
  ): Size {
    val currentDelegate = delegate
    val result = if (currentDelegate == null) {
      Size(0, 0)
    } else {
      currentDelegate.measure(parentView, modelsByType.size, widthMeasureSpec, heightMeasureSpec)
    }
    // The empty state is reported only when it changes. For example, 0×0, then 0×0, then 120×48
    // gives two callbacks: true, then false.
    val isEmpty = result.width == 0 && result.height == 0
    if (isEmpty != lastEmptyState) {
      lastEmptyState = isEmpty
      emptyStateListener?.invoke(isEmpty)
    }
    return result
  }

  override fun layout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    delegate?.layout(changed, l, t, r, b)
  }

  /**
   * When the set of types is non-empty and unchanged, only models that differ by equality are
   * rebound in place and the views are kept. Any change in the key set rebuilds every view and
   * index.
   */
  override fun bindActions(recycler: ActionViewRecycler, actions: Map<ActionType, ActionModel>) {
    val actionTypes = actions.keys
    // An empty set never takes the fast path, so binding an empty map twice still clears and
    // rebuilds.
    if (this.actionTypes.isNotEmpty() && actionTypes == this.actionTypes) {
      val changedActions = actions
        .filter { (type, action) -> modelsByType[type] != action }
      changedActions.forEach { (type, action) ->
        modelsByType[type] = action
        rebind(recycler, action)
      }
    } else {
      this.actionTypes = actions.keys
      modelsByType.clear()
      indexByType.clear()
      typeByIndex.clear()
      val children = mutableListOf<ActionView>()
      // Indexes follow the iteration order of actions.values. Each model is keyed by its own type,
      // not by the map key.
      actions.values.forEachIndexed { index, action ->
        val type = action.type
        modelsByType[type] = action
        indexByType[type] = index
        typeByIndex[index] = type
        children += createView(recycler, action)
      }
      // Views are created even when no delegate exists, but they are only attached to the row
      // through the delegate.
      delegate?.setActions(recycler, children)
    }
  }

  /**
   * Walks the row's children and returns the models whose ActionView is gone, such as actions
   * hidden after an overflow. The child index is mapped back to its type through typeByIndex.
   */
  override val actions: List<ActionModel> get() {
    return currentRow?.let { row ->
      return (0 until row.childCount)
        .mapNotNull { index ->
          val child = row.getChildAt(index)
          if (child is ActionView && child.isGone) {
            typeByIndex[index]?.let { type -> modelsByType[type] }
          } else {
            null
          }
        }
    } ?: emptyList()
  }

  private fun createView(recycler: ActionViewRecycler, action: ActionModel): ActionView {
    val view = recycler.obtainView(style, action)
    // The view's listener forwards to whatever clickListener holds when the click happens, so a
    // listener set after binding still receives clicks.
    view.actionOnClickListener = { clickedAction -> clickListener(clickedAction) }
    return view
  }

  /**
   * Only the horizontal delegate takes the reversed flag.
   */
  private fun createDelegate(row: ActionViewRow): LayoutManagerDelegate = when (orientation) {
    ActionLayoutManager.Orientation.Horizontal -> HorizontalLayoutManagerDelegate(
      row, style, reversed, maxItems,
    )

    ActionLayoutManager.Orientation.Vertical -> VerticalLayoutManagerDelegate(
      row, style, maxItems,
    )
  }

  /**
   * Empties actionTypes so that the next bindActions always takes the full rebuild path.
   */
  private fun reset(row: ActionViewRow) {
    actionTypes = emptySet()
    modelsByType.clear()
    indexByType.clear()
    typeByIndex.clear()
    row.removeAllViews()
  }

  /**
   * Types never bound have no index and are ignored. The row itself is made visible in either
   * case.
   */
  fun rebind(
    actionViewRecycler: ActionViewRecycler,
    action: ActionModel,
  ) {
    currentRow?.isVisible = true
    indexByType[action.type]?.also { index ->
      delegate?.updateItem(actionViewRecycler, index, action)
    }
  }

  /**
   * Orientation-specific measuring and placing. Each subclass owns the row's children and appends
   * the overflow view after the action views.
   */
  private abstract class LayoutManagerDelegate {

    abstract fun layout(changed: Boolean, l: Int, t: Int, r: Int, b: Int)

    abstract fun measure(
      parentView: ActionViewRow,
      actionCount: Int,
      widthMeasureSpec: Int,
      heightMeasureSpec: Int,
    ): Size

    abstract fun setActions(recycler: ActionViewRecycler, actions: List<ActionView>)

    abstract fun updateItem(recycler: ActionViewRecycler, index: Int, action: ActionModel)

    /**
     * The child spec leaves out the parent's padding plus the child's margins. For example,
     * padding 8+8 and margins 4+4 take 24px from the parent spec's size before getChildMeasureSpec
     * applies the child's layout size.
     */
    protected fun measureChild(
      parent: View,
      child: View,
      widthMeasureSpec: Int,
      heightMeasureSpec: Int,
    ) {
      val lp = child.layoutParams
      var horizontalPadding = parent.paddingLeft + parent.paddingRight
      var verticalPadding = parent.paddingTop + parent.paddingBottom
      if (lp is MarginLayoutParams) {
        horizontalPadding += lp.leftMargin + lp.rightMargin
        verticalPadding += lp.topMargin + lp.bottomMargin
      }
      val childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec, horizontalPadding, lp.width)
      val childHeightMeasureSpec =
        ViewGroup.getChildMeasureSpec(heightMeasureSpec, verticalPadding, lp.height)
      child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
    }
  }

  /**
   * Stacks action views top to bottom at a fixed item height, with the overflow view last.
   */
  private class VerticalLayoutManagerDelegate(
    private val row: ActionViewRow,
    private val style: ActionViewStyle,
    private val maxItems: Int,
  ) : LayoutManagerDelegate() {

    /**
     * The resolved pixel size also becomes the layout height of each action view in setActions and
     * updateItem.
     */
    private val itemHeight: Int = when (style) {
      ActionViewStyle.Small -> R.dimen.action_small_height
      ActionViewStyle.Large -> R.dimen.action_large_height
      ActionViewStyle.Icon -> R.dimen.action_icon_height
    }.let(row.resources::getDimensionPixelSize)

    private val overflowHeight = row.styleable.overflowStyle.width.toInt()

    override fun measure(
      parentView: ActionViewRow,
      actionCount: Int,
      widthMeasureSpec: Int,
      heightMeasureSpec: Int,
    ): Size {
      var totalHeight = 0
      val paddingTop = row.paddingTop
      val paddingBottom = row.paddingBottom

      // A count of one or zero means there is no action child besides the overflow view, so the
      // row measures as empty.
      if (parentView.childCount - 1 <= 0) {
        return Size(0, 0)
      }

      val wrapContentHeight = parentView.layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT
      val totalHeightAvailable = MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom
      val targetLength = totalHeightAvailable - overflowHeight
      val maxContainerItems = targetLength - paddingTop - paddingBottom
      // The number of slots available. With a WRAP_CONTENT height it is maxItems; otherwise it is
      // the available height divided by itemHeight, capped at maxItems. For example, 300px at
      // 100px per item allows min(42, 3) = 3.
      val maxVisibleItems = when {
        itemHeight > 0 ->
          when {
            wrapContentHeight -> maxItems
            else -> min(maxItems, totalHeightAvailable / itemHeight)
          }

        itemHeight == MATCH_PARENT -> 1
        else -> maxItems
      }
      // Compares the bound model count, not the child count, against the slots available.
      val hasTooManyActions = actionCount > maxVisibleItems
      var visibleActions = 0
      var maxViewWidth = 0
      var measuredContentHeight = 0
      var overflow = false
      // Every child gets its visibility set in this loop. Views added as gone by setActions only
      // appear once they are measured here.
      for (i in 0 until parentView.childCount) {
        val child = parentView.getChildAt(i)
        val isOverflowView = child == row.overflowView
        // Once overflow is set, each later action view is hidden without being measured. The
        // overflow view still reaches the visibility step below.
        if (overflow && !isOverflowView) {
          // hide any view after an overflow has been set
          child.isGone = true
          continue
        }
        if (child is ActionView) {
          visibleActions++
        }

        // calculate the target height for this view
        val measuredLength: Int
        var measured = false
        if (!isOverflowView) {
          val desiredLayoutHeight = itemHeight
          val desiredLayoutHeightNotDefaultAndIsWrapContent =
            wrapContentHeight && itemHeight == MATCH_PARENT
          when {
            // Children whose height comes from their content are measured right away, and measured
            // records this so they are not measured again below.
            desiredLayoutHeightNotDefaultAndIsWrapContent || desiredLayoutHeight == WRAP_CONTENT -> {
              child.layoutParams.height = itemHeight
              measureChild(parentView, child, widthMeasureSpec, heightMeasureSpec)
              measuredLength = child.measuredHeight
              measured = true
            }

            // A MATCH_PARENT item takes the full available height, or a reduced length when some
            // actions must go to overflow.
            desiredLayoutHeight == MATCH_PARENT -> {
              measuredLength = if (hasTooManyActions) {
                maxContainerItems
              } else {
                totalHeightAvailable
              }
            }

            else -> {
              measuredLength = child.layoutParams.height
            }
          }
        } else {
          measuredLength = overflowHeight
        }

        // Negative layout sizes such as WRAP_CONTENT or MATCH_PARENT constants are not added to
        // the running content length.
        if (measuredLength > 0) {
          measuredContentHeight += measuredLength
        }

        // measure item and set layout parameters
        if (!isOverflowView) {
          // Overflow starts with the first action past maxVisibleItems, or in a bounded row when
          // the content length so far exceeds the available space. It never resets within a pass.
          overflow = overflow ||
            (hasTooManyActions && visibleActions > maxVisibleItems) ||
            (!wrapContentHeight && measuredContentHeight > totalHeightAvailable && visibleActions < maxVisibleItems)
        }
        // Exactly one side is shown: the overflow view is visible only when overflow happened, and
        // action views are visible only before it.
        child.isGone =
          (overflow && !isOverflowView) || (!overflow && isOverflowView)
        if (child.isVisible) {
          // The computed length is written into the layout params before measuring, so the next
          // layout pass reads the same size.
          if (!measured) {
            child.layoutParams.height = measuredLength
            measureChild(parentView, child, widthMeasureSpec, heightMeasureSpec)
          }
          totalHeight += child.measuredHeight
          maxViewWidth = max(maxViewWidth, child.measuredWidth)
        }
      }
      return Size(maxViewWidth, totalHeight)
    }

    /**
     * Children are placed one under another from paddingTop, each as tall as its measured height.
     * The overflow view is pinned to the end edge, which is the left side in right-to-left
     * layouts.
     */
    override fun layout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
      val isRightToLeft = row.layoutDirection == View.LAYOUT_DIRECTION_RTL
      val childCount = row.childCount
      var childTop = row.paddingTop
      var childBottom = row.paddingTop

      val paddingStart = row.paddingStart
      val paddingEnd = row.paddingEnd
      val parentWidth = r - l

      for (i in 0 until childCount) {
        val child = row.getChildAt(i)
        if (child.isGone) {
          continue
        }

        val childWidth = child.measuredWidth
        val childHeight = child.measuredHeight
        // Action views start at paddingStart. Their right edge follows the layout width: the
        // measured width for WRAP_CONTENT, the width minus paddingEnd for MATCH_PARENT, or the
        // literal width otherwise.
        val (childLeft, childRight) = if (child == row.overflowView) {
          if (isRightToLeft) {
            paddingStart to paddingStart + childWidth
          } else {
            (parentWidth - paddingEnd - childWidth) to (parentWidth - paddingEnd)
          }
        } else {
          when (val layoutParamsWidth = child.layoutParams.width) {
            ViewGroup.LayoutParams.WRAP_CONTENT -> {
              paddingStart to childWidth
            }

            ViewGroup.LayoutParams.MATCH_PARENT -> {
              paddingStart to parentWidth - paddingEnd
            }

            else -> {
              paddingStart to layoutParamsWidth
            }
          }
        }
        childBottom += childHeight
        child.layout(childLeft, childTop, childRight, childBottom)
        childTop += childHeight
      }
    }

    /**
     * Each action view is added as gone so that nothing is shown until measure decides visibility.
     * The overflow view is always the last child.
     */
    override fun setActions(recycler: ActionViewRecycler, actions: List<ActionView>) {
      row.removeAllViews()
      actions.forEach { action ->
        action.isGone = true
        row.addView(
          action,
          ViewGroup.LayoutParams(
            MATCH_PARENT,
            itemHeight,
          ),
        )
      }
      // The overflow view is detached by removeAllViews above and added again, which keeps it in
      // the final position the measure loop expects.
      row.overflowView.isGone = true
      row.overflowView.layoutParams = ViewGroup.LayoutParams(
        WRAP_CONTENT,
        overflowHeight,
      )
      row.addView(row.overflowView)
    }

    /**
     * Rebinds the existing view at the index in place and resets its height to itemHeight. Its
     * visibility is left as it was.
     */
    override fun updateItem(recycler: ActionViewRecycler, index: Int, action: ActionModel) {
      val view = row.getChildAt(index) as? ActionView
      view?.also {
        recycler.bindView(style, action, it)
        it.layoutParams = ViewGroup.LayoutParams(
          MATCH_PARENT,
          itemHeight,
        )
      }
    }
  }

  /**
   * Lays action views out side by side at a fixed item width, with the overflow view as the last
   * child and an optional reversed order.
   */
  private class HorizontalLayoutManagerDelegate(
    private val row: ActionViewRow,
    private val style: ActionViewStyle,
    private val reversed: Boolean,
    private val maxItems: Int,
  ) : LayoutManagerDelegate() {

    private val itemWidth = when (style) {
      ActionViewStyle.Small -> R.dimen.action_small_width
      ActionViewStyle.Large -> R.dimen.action_large_width
      ActionViewStyle.Icon -> R.dimen.action_icon_width
    }.let(row.resources::getDimensionPixelSize)

    private val overflowWidth = row.styleable.overflowStyle.width.toInt()

    override fun measure(
      parentView: ActionViewRow,
      actionCount: Int,
      widthMeasureSpec: Int,
      heightMeasureSpec: Int,
    ): Size {
      var totalWidth = 0

      if (parentView.childCount - 1 <= 0) {
        return Size(0, 0)
      }

      val paddingStart = row.paddingStart
      val paddingEnd = row.paddingEnd
      val wrapContentWidth = parentView.layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT
      val totalWidthAvailable = MeasureSpec.getSize(widthMeasureSpec) - paddingStart - paddingEnd
      val targetLength = totalWidthAvailable - overflowWidth
      // When all actions fit in the full width and within maxItems, the whole width is used and no
      // room is kept for the overflow view. Otherwise the overflow width is taken off first. For
      // example, with 400px, 100px items, a 50px overflow and 6 actions, min(42, 350/100) = 3.
      val maxVisibleItems = when {
        itemWidth > 0 ->
          when {
            wrapContentWidth -> maxItems
            (totalWidthAvailable / itemWidth) >= actionCount && maxItems >= actionCount -> maxItems.coerceAtMost(
              totalWidthAvailable / itemWidth,
            )

            else -> min(maxItems, targetLength / itemWidth)
          }

        itemWidth == MATCH_PARENT -> 1
        else -> maxItems
      }
      // Continuing the example, 6 > 3, so the fourth action starts the overflow, the fifth and
      // sixth are skipped, and the measured width is 3×100 + 50 = 350.
      val hasTooManyActions = actionCount > maxVisibleItems
      var visibleActions = 0
      var maxViewHeight = 0
      var measuredContentWidth = 0
      var overflow = false
      for (i in 0 until parentView.childCount) {
        val child = parentView.getChildAt(i)
        val isOverflowView = child == parentView.overflowView
        if (overflow && !isOverflowView) {
          // hide any view after an overflow has been set
          child.isGone = true
          continue
        }
        if (child is ActionView) {
          visibleActions++
        }

        // calculate the target width for this view
        val measuredLength: Int
        var measured = false
        if (!isOverflowView) {
          val desiredLayoutWidth = itemWidth
          val desiredLayoutWidthNotDefaultAndIsWrapContent =
            wrapContentWidth && itemWidth == MATCH_PARENT
          when {
            desiredLayoutWidthNotDefaultAndIsWrapContent || desiredLayoutWidth == WRAP_CONTENT -> {
              child.layoutParams.width = WRAP_CONTENT
              measureChild(parentView, child, widthMeasureSpec, heightMeasureSpec)
              measuredLength = child.measuredWidth
              measured = true
            }

            desiredLayoutWidth == MATCH_PARENT -> {
              measuredLength = if (hasTooManyActions) {
                targetLength
              } else {
                totalWidthAvailable
              }
            }

            else -> {
              measuredLength = child.layoutParams.width
            }
          }
        } else {
          measuredLength = overflowWidth
        }

        if (measuredLength > 0) {
          measuredContentWidth += measuredLength
        }

        // measure item and set layout parameters
        if (!isOverflowView) {
          // The same overflow rule as the vertical delegate, applied to widths.
          overflow = overflow ||
            (hasTooManyActions && visibleActions > maxVisibleItems) ||
            (!wrapContentWidth && measuredContentWidth > totalWidthAvailable && visibleActions < maxVisibleItems)
        }
        child.isGone =
          (overflow && !isOverflowView) || (!overflow && isOverflowView)
        if (child.isVisible) {
          if (!measured) {
            child.layoutParams.width = measuredLength
            measureChild(parentView, child, widthMeasureSpec, heightMeasureSpec)
          }
          totalWidth += child.measuredWidth
          maxViewHeight = max(maxViewHeight, child.measuredHeight)
        }
      }
      return Size(totalWidth, maxViewHeight)
    }

    /**
     * Children are walked from the highest index down and packed edge to edge. The vertical extent
     * depends on each child's height parameter.
     */
    override fun layout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
      val isRightToLeft = row.layoutDirection == View.LAYOUT_DIRECTION_RTL
      // RTL flips the reversed flag, so a reversed row in RTL is placed like a normal row in LTR.
      val reverseLayout = reversed.xor(isRightToLeft)
      val childCount = row.childCount
      val childTop = row.paddingTop
      var childLeft = row.paddingStart
      var childRight = row.paddingStart

      // In the normal direction packing starts at the right edge inside paddingEnd and moves left,
      // so the last child, the overflow view, lands rightmost while index order still reads left
      // to right.
      if (!reverseLayout) {
        val paddingEnd = row.paddingEnd
        val parentRight = r - l - paddingEnd
        childLeft = parentRight
        childRight = parentRight
      }

      // Starting at childCount makes the first getChildAt return null, and the null check skips
      // it.
      for (i in childCount downTo 0) {
        val child = row.getChildAt(i)
        if (child == null || child.isGone) {
          continue
        }

        val childWidth = child.measuredWidth
        val childHeight = child.measuredHeight
        val childParams = child.layoutParams
        // The value found here is passed to layout as the bottom coordinate, measured from the
        // row's top.
        val childVMeasuredHeight = when (childParams.height) {
          ViewGroup.LayoutParams.WRAP_CONTENT -> childHeight
          ViewGroup.LayoutParams.MATCH_PARENT -> {
            b - t - row.paddingBottom
          }

          else -> {
            child.layoutParams.height
          }
        }

        // In reversed order packing moves right from paddingStart, so the highest index, the
        // overflow view, sits at the start edge.
        if (reverseLayout) {
          childRight += childWidth
          child.layout(childLeft, childTop, childRight, childVMeasuredHeight)
          childLeft += childWidth
        } else {
          childLeft -= childWidth
          child.layout(childLeft, childTop, childRight, childVMeasuredHeight)
          childRight -= childWidth
        }
      }
    }

    /**
     * As in the vertical delegate, actions are added as gone with the overflow view appended last,
     * here at a fixed width and full height.
     */
    override fun setActions(recycler: ActionViewRecycler, actions: List<ActionView>) {
      row.removeAllViews()
      actions.forEach { action ->
        action.isGone = true
        row.addView(
          action,
          ViewGroup.LayoutParams(
            itemWidth,
            MATCH_PARENT,
          ),
        )
      }
      row.overflowView.isGone = true
      row.overflowView.layoutParams = ViewGroup.LayoutParams(
        overflowWidth,
        MATCH_PARENT,
      )
      row.addView(row.overflowView)
    }

    /**
     * Unlike the vertical delegate, this forces the view visible before rebinding it and resetting
     * its width to itemWidth.
     */
    override fun updateItem(recycler: ActionViewRecycler, index: Int, action: ActionModel) {
      (row.getChildAt(index) as? ActionView)?.also {
        it.isVisible = true
        recycler.bindView(style, action, it)
        it.layoutParams = ViewGroup.LayoutParams(
          itemWidth,
          MATCH_PARENT,
        )
      }
    }
  }
}
