/*
 * Lays out a row of action views plus an overflow button, and hands measuring, layout and action
 * binding to a replaceable ActionLayoutManager. The constructor reads the styled attributes twice.
 * The first pass covers the row, the overflow button and the popup; the second covers single
 * action views and is passed to the recycler. Tapping the overflow button, or the first layout
 * after setActions, pushes the layout manager's actions into a popup window anchored to that
 * button. setActions does nothing until a recycler is set, and the click listener follows
 * whichever layout manager is current.
 */
package com.pritelor.actions.integration.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.SizeF
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.runtime.R
import kotlin.math.max

/**
 * A row of ActionViews. The row may have an overflow UI which holds the actions that
 * could not be laid out in the row; it is shown by [showOverflow].
 */

class ActionViewRow: ViewGroup {

	/**
	 * Row-level style, resolved once in the constructor from the ActionViewRow attributes, with
	 * dimension and color resources as defaults.
	 */
	data class Styleable(
		val iconStyle: IconStyle,
		val smallStyle: SmallStyle,
		val overflowStyle: OverflowStyle,
		val popupStyle: PopupStyle
	)

	data class IconStyle(
		val width: Float
	)

	data class SmallStyle(
		val width: Float
	)

	data class OverflowStyle(
		val icon: Drawable?,
		val tint: Int,
		val foreground: Drawable?,
		val padding: Float,
		val width: Float
	)

	data class PopupStyle(
		val width: Float,
		val padding: Float
	)

	/**
	 * Both styleables are assigned only inside the constructor's attribute passes, before
	 * overflowView is built from styleable.
	 */
	val styleable: Styleable
	val actionViewStyleable: ActionView.Styleable

	var actionOnClick: ((ActionModel) -> Unit)? = null
		set(value) {
			field = value
			// A null listener becomes an empty lambda, so the layout manager drops the previous
			// callback instead of keeping it.
			value?.let { layoutManager.setActionListener(it) } ?: layoutManager.setActionListener {  }
		}

	/**
	 * how actions are laid out.
	 */
	var layoutManager: ActionLayoutManager = RowActionLayoutManager()
		set(value) {
			// The new manager registers this row and receives the current click listener; the
			// instance created at the declaration does not pass through this setter.
			field = value
			value.addRow(this)
			actionOnClick?.let { listener -> value.setActionListener(listener) }
		}

	var recycler: ActionViewRecycler? = null
		set(value) {
			// The recycler gets a back reference to this row and the action-view styles, so the
			// views it builds use this row's attributes.
			field = value
			value?.actionRowView = this
			value?.styleable = actionViewStyleable
		}

	@Suppress("unused")
	constructor(context: Context): this(context, null, 0)
	@Suppress("unused")
	constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
	constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) {
		context.theme.obtainStyledAttributes(attrs, R.styleable.ActionViewRow, 0, 0).run {
			try {
				val iconStyle = IconStyle(
					width = getDimension(R.styleable.ActionViewRow_iconWidth, resources.getDimension(R.dimen.actions_image_width))
				)

				val smallStyle = SmallStyle(
					width = getDimension(R.styleable.ActionViewRow_smallWidth, resources.getDimension(R.dimen.actions_small_width))
				)

				val overflowStyle = OverflowStyle(
					icon = try {
						// getDrawable returns null for an unset attribute, and !! turns that into
						// a NullPointerException, which is a RuntimeException, so the catch falls
						// back to the bundled overflow icon.
						getDrawable(R.styleable.ActionViewRow_overflowIcon)!!
					} catch (e: RuntimeException) {
						context.getDrawable(R.drawable.ic_actions_overflow)
					},
					foreground = try {
						getDrawable(R.styleable.ActionViewRow_overflowForeground)!!
					} catch (e: RuntimeException) {
						// With no configured foreground, the theme's borderless selectable
						// background is tried; if that drawable cannot be loaded, the overflow
						// button gets no foreground.
						val value = TypedValue()
						context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, value, /* resolveRefs = */true)
						try {
							context.getDrawable(value.resourceId)
						} catch (e: RuntimeException) {
							null
						}
					},
					tint = getColor(R.styleable.ActionViewRow_overflowTint, context.getColor(R.color.actions_overflow_tint)),
					padding = getDimension(R.styleable.ActionViewRow_overflowPadding, resources.getDimension(R.dimen.actions_overflow_padding)),
					width = getDimension(R.styleable.ActionViewRow_overflowWidth, resources.getDimension(R.dimen.actions_overflow_width))
				)

				val popupStyle = PopupStyle(
					width = getDimension(R.styleable.ActionViewRow_popupWidth, resources.getDimension(R.dimen.actions_popup_width)),
					padding = getDimension(R.styleable.ActionViewRow_popupPadding, resources.getDimension(R.dimen.actions_popup_padding))
				)

				styleable = Styleable(
					iconStyle = iconStyle,
					smallStyle = smallStyle,
					overflowStyle = overflowStyle,
					popupStyle = popupStyle
				)
			} finally {
				// Recycling in finally releases the TypedArray even when a lookup throws.
				recycle()
			}
		}

		// Second pass over the same attrs with the ActionView styleable; the result reaches the
		// recycler through actionViewStyleable.
		context.theme.obtainStyledAttributes(attrs, R.styleable.ActionView, 0, 0).run {
			try {
				val imageStyle = ActionView.ImageStyle(
					icon = SizeF(
						getDimension(R.styleable.ActionView_imageWidth, resources.getDimension(R.dimen.actions_image_width)),
						getDimension(R.styleable.ActionView_imageHeight, resources.getDimension(R.dimen.actions_image_height))
					),
					small = getDimension(R.styleable.ActionView_imageSmallSize, resources.getDimension(R.dimen.actions_image_small_size)).let { dimen ->
						SizeF(
							dimen,
							dimen
						)
					},
					large = getDimension(R.styleable.ActionView_imageLargeSize, resources.getDimension(R.dimen.actions_image_large_size)).let { dimen ->
						SizeF(
							dimen,
							dimen
						)
					}
				)

				val progressSize = ActionView.ProgressStyle(
					icon = getDimension(R.styleable.ActionView_progressSize, resources.getDimension(R.dimen.actions_progress_size)).let { dimen ->
						SizeF(
							dimen,
							dimen
						)
					},
					small = getDimension(R.styleable.ActionView_progressSmallSize, resources.getDimension(R.dimen.actions_progress_small_size)).let { dimen ->
						SizeF(
							dimen,
							dimen
						)
					},
					large = getDimension(R.styleable.ActionView_progressLargeSize, resources.getDimension(R.dimen.actions_progress_large_size)).let { dimen ->
						SizeF(
							dimen,
							dimen
						)
					}
				)

				// Reused for the body color, so an unresolved textColor keeps the title's color.
				val textColorValue = TypedValue()

				val titleStyle = ActionView.TextStyle(
					size = getDimension(R.styleable.ActionView_titleTextSize, resources.getDimension(R.dimen.actions_title_text_size)),
					color = textColorValue.run {
						context.theme.resolveAttribute(android.R.attr.textColorPrimary, this, true)
						// The fallback is the color resource that the theme's textColorPrimary
						// resolves to; it is used only when titleTextColor is absent.
						getColor(R.styleable.ActionView_titleTextColor, context.getColor(resourceId))
					},
					typeface = getInteger(R.styleable.ActionView_titleTypeface, Typeface.BOLD),
					uppercase = getBoolean(R.styleable.ActionView_titleAllCaps, false)
				)

				val subtitleStyle = ActionView.TextStyle(
					size = getDimension(R.styleable.ActionView_subtitleTextSize, resources.getDimension(R.dimen.actions_subtitle_text_size)),
					color = TypedValue().run {
						context.theme.resolveAttribute(android.R.attr.textColorSecondary, this, true)
						getColor(R.styleable.ActionView_subtitleTextColor, context.getColor(resourceId))
					},
					typeface = getInteger(R.styleable.ActionView_subtitleTypeface, Typeface.NORMAL),
					uppercase = getBoolean(R.styleable.ActionView_subtitleAllCaps, false)
				)

				val bodyStyle = ActionView.TextStyle(
					size = getDimension(R.styleable.ActionView_bodyTextSize, resources.getDimension(R.dimen.actions_body_text_size)),
					color = textColorValue.run {
						context.theme.resolveAttribute(android.R.attr.textColor, this, true)
						getColor(R.styleable.ActionView_bodyTextColor, context.getColor(resourceId))
					},
					typeface = getInteger(R.styleable.ActionView_bodyTypeface, Typeface.NORMAL),
					uppercase = getBoolean(R.styleable.ActionView_bodyAllCaps, false)
				)

				val placeholderStyle = ActionView.PlaceholderStyle(
					color = getColor(R.styleable.ActionView_placeholderColor, context.getColor(R.color.actions_placeholder_background))
				)

				actionViewStyleable = ActionView.Styleable(
					imageStyle = imageStyle,
					progressStyle = progressSize,
					titleTextStyle = titleStyle,
					subtitleTextStyle = subtitleStyle,
					textTextStyle = bodyStyle,
					placeholderStyle = placeholderStyle
				)
			} finally {
				recycle()
			}
		}

		overflowView = ImageView(context).apply {
			styleable.overflowStyle.let { overflowStyle ->
				overflowStyle.icon?.setTint(overflowStyle.tint)
				setImageDrawable(overflowStyle.icon)
				// The padding is truncated to whole pixels and used on all four sides, so 12.7
				// becomes 12.
				with (overflowStyle.padding.toInt()) { setPadding(this, this, this, this) }
				foreground = overflowStyle.foreground
				// Hidden until showOverflow has actions to display.
				visibility = GONE
				contentDescription = context.getString(R.string.actions_overflow_description)
				layoutParams = LayoutParams(overflowStyle.width.toInt(), LayoutParams.MATCH_PARENT)
				setOnClickListener {
					showOverflow(layoutManager.actions)
				}
			}
		}
	}

	private var actionTypes: List<ActionType> = emptyList()
	private var popupWindow: ActionViewPopupWindow? = null
	val overflowView: View

	/**
	 * show the overflow with this set of actions, or hide the overflow view when there are none
	 */
	private fun showOverflow(overflownActions: List<ActionModel>) {
		// No actions: the button is hidden and a new layout is requested so the row stops
		// reserving its width.
		if (overflownActions.isEmpty()) {
			overflowView.visibility = GONE
			requestLayout()
		} else {
			val popup = popupWindow?.let {
				// A popup that is no longer showing is dismissed and dropped, so a fresh one is
				// built below; a showing popup is reused and only its actions change.
				if (!it.isShowing()) {
					it.dismiss()
					popupWindow = null
					null
				} else {
					it
				}
			} ?: ActionViewPopupWindow(context, this).also {
				// Clearing the field on dismiss makes the next call build a new popup anchored to
				// the overflow button.
				it.setDismissListener { popupWindow = null }
				it.setAnchor(overflowView)
				popupWindow = it
			}

			// associateBy keeps the last action per type, so two actions of one type show up as a
			// single entry.
			popup.setActions(overflownActions.associateBy { it.type })
		}
	}

	override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
		layoutManager.layout(changed, l, t, r, b)
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		// A gone row reports 0×0 without asking the layout manager.
		if (visibility == GONE) {
			setMeasuredDimension(0, 0)
			return
		}

		val size = layoutManager.measure(this, widthMeasureSpec, heightMeasureSpec)

		// Combine the measured states of the visible children.
		var childState = 0
		for (i in 0 until childCount) {
			getChildAt(i).let { child ->
				if (child.visibility != GONE)
					childState = combineMeasuredStates(childState, child.measuredState)
			}
		}

		// Padding is added around the manager's content size: a width of 200 with 8 on each side
		// gives 216. That value is raised to the suggested minimum and then fitted to the spec by
		// resolveSizeAndState.
		val measuredWidth = paddingLeft + size.width + paddingRight
		val measuredHeight = paddingTop + size.height + paddingBottom
		// The height half of the children's state is shifted into the height-state bits that
		// resolveSizeAndState expects.
		setMeasuredDimension(
			resolveSizeAndState(
				max(measuredWidth, suggestedMinimumWidth),
				widthMeasureSpec,
				childState
			),
			resolveSizeAndState(
				max(measuredHeight, suggestedMinimumHeight),
				heightMeasureSpec,
				childState shl MEASURED_HEIGHT_STATE_SHIFT
			)
		)
	}
	fun setActions(actions: Map<ActionType, ActionModel>) {
		// Without a recycler the call does nothing; the row does not even become visible.
		recycler?.let {
			visibility = VISIBLE
			layoutManager.bindActions(it, actions)
			// One-shot listener: after the next layout, when the manager has placed the new
			// actions, the popup is synced with layoutManager.actions and the listener removes
			// itself. Every setActions call adds its own listener.
			addOnLayoutChangeListener(object: OnLayoutChangeListener {
				override fun onLayoutChange(
					view: View,
					left: Int,
					top: Int,
					right: Int,
					bottom: Int,
					oldLeft: Int,
					oldTop: Int,
					oldRight: Int,
					oldBottom: Int
				) {
					layoutManager.actions.let {
						if (it.isEmpty()) {
							popupWindow?.dismiss()
							popupWindow?.setActions(emptyMap())
						} else {
							popupWindow?.setActions(it.associateBy { action -> action.type })
						}
					}

					removeOnLayoutChangeListener(this)
				}
			})
		}
	}
}
