/*
 * Shows actions as a vertical list of small action views in a dropdown popup beside an anchor
 * view. setAnchor must come first, because its show call builds the row lazily, makes it the popup
 * content and measures it. Only after that does setActions have a row to fill, and it then calls
 * show again to update the popup that is already open. dismiss drops the row, so the next
 * setAnchor builds a fresh one.
 */
package com.pritelor.actions.integration.view

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.runtime.R

internal class ActionViewPopupWindow(
    private val context: Context,
    parent: ActionViewRow
) {
    private val popupWindow: PopupWindow = PopupWindow(
        context,
        null,
        R.attr.actionPopupWindowStyle,
        0
    )

    // A recycler of its own: a row binds the recycler it is given to itself, so sharing the
    // parent's would bind the parent row's later views with this row's styling.
    private val recycler: ActionViewRecycler? = parent.recycler?.let { ActionViewRecycler(it.registry) }
    private val onActionClick: ((ActionModel) -> Unit)? = parent.actionOnClick
    private val width: Int = parent.styleable.popupStyle.width.toInt()
    private val padding: Int = parent.styleable.popupStyle.padding.toInt()
    private val rowWidth: Int
    private var anchorView: View? = null
    /**
     * Holds the negated top background padding while measuring, which getAvailableHeight reads,
     * and then show overwrites it with a quarter of the anchor height.
     */
    private var offsetY = 0
    private var offsetX = 0
    private var row: ActionViewRow? = null
    private val tempRect = Rect()

    init {
        popupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        // Content width is the popup width minus horizontal padding, falling back to MATCH_PARENT
        rowWidth = when {
            // Negative widths such as WRAP_CONTENT pass through unchanged. For example, width 200
            // with padding 16 gives 168, and width 20 gives -12, which falls back to MATCH_PARENT.
            width < 0 -> width
            width - padding * 2 <= 0 -> ViewGroup.LayoutParams.MATCH_PARENT
            else -> width - padding * 2
        }
    }

    /**
     * Builds the row on the first call after creation or dismiss. Returns the row measured at the
     * popup width, plus the background's top and bottom padding, plus the row's own padding when
     * the measured height is positive.
     */
    private fun measureContentHeight(anchor: View): Int {
        val row =
            row
                ?: createRow(context).apply {
                    recycler = this@ActionViewPopupWindow.recycler
                    actionOnClick = this@ActionViewPopupWindow.onActionClick

                    // Focusable so that restoreDefaultFocus in show can place focus inside the
                    // list.
                    setFocusable(true)
                    setFocusableInTouchMode(true)
                }.also {
                    popupWindow.contentView = it
                    // Stored before measuring, because measureRowHeight reads the field and
                    // returns MATCH_PARENT when it is null.
                    row = it
                }

        tempRect.setEmpty()
        var backgroundPadding = 0
        popupWindow.background?.run {
            getPadding(tempRect)

            val top = tempRect.top
            val bottom = tempRect.bottom

            backgroundPadding = bottom + top
            offsetY = -top
        }

        val rowHeight = measureRowHeight(
            width.exactly,
            getAvailableHeight(anchor)
        )

        return if (rowHeight > 0) {
            rowHeight + backgroundPadding + row.paddingTop + row.paddingBottom
        } else rowHeight + backgroundPadding
    }

    private fun createRow(context: Context): ActionViewRow {
        val row = ActionViewRow(context)
        row.layoutManager = RowActionLayoutManager(
            ActionViewStyle.Small,
            ActionLayoutManager.Orientation.Vertical
        )
        row.layoutParams = ViewGroup.MarginLayoutParams(
            rowWidth,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        row.setPadding(padding, padding, padding, padding)
        return row
    }

    private fun getAvailableHeight(anchor: View): Int {
        // init sets INPUT_METHOD_NEEDED, so this is false here and bottom decorations count
        // against the height.
        val checkIgnoreBottomDecorations = popupWindow.inputMethodMode ==
                PopupWindow.INPUT_METHOD_NOT_NEEDED

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            popupWindow.getMaxAvailableHeight(
                anchor,
                offsetY,
                checkIgnoreBottomDecorations
            )
        } else {
            // Before API 24 this is the whole visible display frame height, whatever the anchor's
            // position.
            tempRect.setEmpty()
            anchor.getWindowVisibleDisplayFrame(tempRect)

            tempRect.bottom - tempRect.top
        }
    }

    private fun measureRowHeight(widthSpec: Int, availableHeight: Int): Int {
        val row = row ?: return ViewGroup.LayoutParams.MATCH_PARENT

        // The available height goes in with UNSPECIFIED mode, so it does not bind the row's
        // height.
        val measuredHeight = row.layoutManager.measure(
            row,
            widthSpec,
            MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.UNSPECIFIED)
        ).height

        return measuredHeight
    }

    private val Int.exactly: Int
        get() = MeasureSpec.makeMeasureSpec(
            this,
            MeasureSpec.EXACTLY
        )

    private fun show() {
        val anchor = anchorView ?: return

        val height = measureContentHeight(anchor)
        val isRtl = anchor.layoutDirection == View.LAYOUT_DIRECTION_RTL
        // For an 80×48 anchor in left-to-right layout, offsetX is -20 and offsetY is 12; in
        // right-to-left layout offsetX is +20.
        offsetY = anchor.height / 4
        offsetX = (if (isRtl) anchor.width else -anchor.width) / 4

        popupWindow.windowLayoutType = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL
        popupWindow.isFocusable = true

        // The first show sets size and position and opens the popup. Later calls while it is
        // showing resize and move it in place.
        if (!popupWindow.isShowing) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                popupWindow.setIsClippedToScreen(true)
            }

            popupWindow.width = width
            popupWindow.height = height
            popupWindow.isOutsideTouchable = true
            popupWindow.overlapAnchor = true

            popupWindow.showAsDropDown(anchor, offsetX, offsetY, Gravity.CENTER_VERTICAL or Gravity.END)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                popupWindow.contentView.restoreDefaultFocus()
            }
        } else if (anchor.isAttachedToWindow) {
            val widthInt = when {
                // The content is measured with UNSPECIFIED specs of size 0, which lets it take its
                // natural width.
                width == ViewGroup.LayoutParams.WRAP_CONTENT ->
                    popupWindow.contentView.apply {
                        measure(0, 0)
                    }.measuredWidth

                else -> width.coerceAtLeast(-1)
            }

            popupWindow.isOutsideTouchable = true
            // update takes -1 to mean leave that dimension unchanged, so any smaller negative
            // value is raised to -1.
            popupWindow.update(
                anchor,
                offsetX,
                offsetY,
                widthInt,
                height.coerceAtLeast(-1)
            )

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                popupWindow.contentView.restoreDefaultFocus()
            }
        }
    }

    fun dismiss() {
        popupWindow.dismiss()
        // Clearing the content view and the row's recycler and click callback keeps the popup and
        // the dropped row from holding each other.
        popupWindow.contentView = null

        row?.recycler = null
        row?.actionOnClick = null

        row = null
    }

    fun isShowing(): Boolean {
        return popupWindow.isShowing
    }

    fun setActions(actions: Map<ActionType, ActionModel>) {
        // Does nothing before the first setAnchor or after dismiss, since the row only exists
        // between them.
        val row = this.row ?: return
        row.setActions(actions)
        show()
    }

    fun setDismissListener(dismissListener: () -> Unit) {
        // Runs on every dismissal, including outside touches, which show enables.
        this.popupWindow.setOnDismissListener {
            dismissListener()
        }
    }

    fun setAnchor(
        anchorView: View
    ) {
        this.anchorView = anchorView

        show()
    }
}
