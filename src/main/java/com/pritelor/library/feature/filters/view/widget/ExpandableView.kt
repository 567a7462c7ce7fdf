package com.pritelor.library.feature.filters.view.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.pritelor.library.feature.filters.view.semantics.FilterSemantics
import com.pritelor.library.feature.schedule.R

/**
 * View that displays a header with some text content and a chevron, which
 * deflates/inflates a "content" part of the view when the header
 * is tapped on and animates the chevron's pivot
 */
@Suppress("LeakingThis")
open class ExpandableView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    semantics: FilterSemantics? = null
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Localizations given at creation
     */
    var semantics: FilterSemantics? = semantics

    /**
     * Color used to tint the toggle image when the
     * content is open
     */
    var expanderOpenColor: Int = 0

    /**
     * Color used to tint the toggle image when the
     * content is closed
     */
    var expanderClosedColor: Int = 0
        set(value) {
            field = value
            if (!expanded) {
                toggleImage.setColorFilter(value)
            }
        }

    /**
     * Color used to tint the text used to display the current count
     */
    var countTextColor: Int? = null

    /**
     * Property to set whether the view is expanded.
     */
    open var expanded: Boolean = false
        set(value) {
            // An equal value neither animates nor calls onExpansionListener.
            if (field == value) return

            // Runs before the field is stored, so an onExpansionListener that reads expanded still
            // sees the old value.
            animateExpansion(value)

            field = value
        }

    /**
     * Property to set the count of selected items. A value of 0 or less
     * shows an empty counter text.
     */
    open var count: Int = 0
        set(value) {
            // fill in the counter
            if (value > 0) {
                // The label and colour are only applied for positive counts; countTextColor stays
                // unapplied while null.
                counterText.text = semantics?.getSelectedCountLabel(value)
                countTextColor?.let {
                    counterText.setTextColor(it)
                }
            } else {
                counterText.text = ""
            }
            // fill in the accessibility hint
            counterText.contentDescription = semantics?.getItemCountLabel(value)
            field = value
        }

    /**
     * A listener that's called every time the expansion state changes because
     * of an animation
     */
    var onExpansionListener: ((Boolean) -> Unit)? = null

    /**
     * Animator that rotates the chevron
     */
    protected var indicatorAnimator: Animator? = null

    /**
     * Animator that expands/collapses the content panel
     */
    protected var panelAnimator: Animator? = null

    /**
     * Animator that colors the chevron
     */
    protected var colorAnimator: Animator? = null

    /**
     * Accessibility modifier for the header panel, only used internally
     */
    protected val headerPanelAccessibilityDelegate =
        HeaderPanelAccessibilityDelegate(context.getString(R.string.l))

    /**
     * View that contains the title text
     */
    val titleText: TextView

    /**
     * Text that displays the count of selected items
     */
    protected val counterText: TextView

    /**
     * Image used as a toggle for the expanded/collapsed state
     */
    protected val toggleImage: ImageView

    /**
     * This panel can be expanded or collapsed
     */
    protected val contentLayout: FrameLayout

    /**
     * Header panel that triggers the expansion
     */
    protected val headerPanel: ConstraintLayout

    init {
        // inflate the base layout fragment
        inflate(context, R.layout.a, this)

        // get the reference to all sub-views
        titleText = findViewById(R.id.O)
        counterText = findViewById(R.id.j)
        toggleImage = findViewById(R.id.R)
        // set the mask color
        toggleImage.setColorFilter(expanderClosedColor)
        contentLayout = findViewById(R.id.i)
        headerPanel = findViewById(R.id.x)
        // Goes through the setter, so a tap animates and notifies onExpansionListener.
        headerPanel.setOnClickListener {
            expanded = !expanded
        }
        // The delegate is declared above this init block, so it is already created here.
        ViewCompat.setAccessibilityDelegate(headerPanel, headerPanelAccessibilityDelegate)
        // set whatever semantics are available
        setAccessibilityText(false)

        // No default style is passed, so only attrs decide the title size and style; missing
        // attributes keep the TextView's current values.
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.a,
            0, 0
        ).apply {

            try {
                titleText.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getDimension(R.styleable.a_b, titleText.textSize)
                )
                titleText.setTypeface(
                    null,
                    getInt(R.styleable.a_c,
                        titleText.typeface.style)
                )
            } finally {
                // In finally so the TypedArray is released even if reading an attribute throws.
                recycle()
            }
        }

    }

    /**
     * Change header semantics according to expanded state
     */
    protected fun setAccessibilityText(expanded: Boolean) {
        // The image describes the current state while the action describes what a tap will do
        // next.
        val (imageDesc, actionDesc) = if (expanded) {
            semantics?.getExpandedDescription() to semantics?.getCollapseDescription()
        } else {
            semantics?.getCollapsedDescription() to semantics?.getExpandDescription()
        }
        toggleImage.contentDescription = imageDesc
        headerPanelAccessibilityDelegate.setDescription(actionDesc)
    }

    /**
     * Adds custom content to this view
     */
    open fun addContent(contentView: View) {
        contentLayout.addView(contentView)
    }

    /**
     * Animates the arrow flip and the panel contraction from isExpanded -> willExpand
     * to willExpand -> isExpanded
     */
    protected open fun animateExpansion(willExpand: Boolean) {
        // update accessibility text
        setAccessibilityText(willExpand)

        // don't animate if we're not part of a layout yet and we're supposed to expand
        // we still change the element's attributes directly
        if (parent == null || width == 0) {
            // Only expanding takes this shortcut; collapsing while not laid out falls through to
            // the animation. Returning here also skips onExpansionListener and leaves any running
            // animators alone.
            if (willExpand) {
                contentLayout.visibility = View.VISIBLE
                toggleImage.rotation = 180.0f
                toggleImage.setColorFilter(expanderOpenColor)
                return
            }
        }

        // cancel current animators if they are not null nor finished
        indicatorAnimator?.cancel()
        // Cancelling ends the animator and runs its onAnimationEnd, so a collapse cut short sets
        // GONE here; the VISIBLE set further down then overrides it.
        panelAnimator?.cancel()
        colorAnimator?.cancel()

        // start indicator rotation animation
        val indicatorAngle = if (willExpand) 180.0f else 0.0f
        // animate the toggle image
        val indicatorAnimator = ObjectAnimator.ofFloat(
            toggleImage,
            View.ROTATION,
            indicatorAngle
        )
        // With a single target value the rotation starts from the current angle, so reversing
        // mid-turn continues smoothly.
        indicatorAnimator.start()
        this.indicatorAnimator = indicatorAnimator

        // animate the panel's layout
        // measure required size for animation
        contentLayout.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            0
        )
        // A height spec of 0 is UNSPECIFIED, giving the content's natural height at the current
        // width; with width 1080 the content is measured exactly 1080 wide.
        val fullHeight = contentLayout.measuredHeight
        // define animation bounds based on target state
        val (fromHeight, toHeight) = if (willExpand) {
            // Bounds always start from 0 or the full height, not the current height, so reversing
            // mid-animation restarts from an end.
            0 to fullHeight
        } else {
            fullHeight to 0
        }
        // ensure view is visible for animation
        if (willExpand) {
            // Made visible before the first frame so the growth can be seen.
            contentLayout.visibility = View.VISIBLE
        }
        val panelAnimator = ValueAnimator.ofInt(fromHeight, toHeight).apply {
            addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                // Reassigning the params triggers a new layout on each frame; nothing happens if
                // they are null.
                contentLayout.layoutParams = contentLayout.layoutParams?.also { lp ->
                    lp.height = value
                }
            }
            addListener(object : AnimatorListenerAdapter() {

                override fun onAnimationEnd(animation: Animator?) {
                    // If the panel ended animation contracted,
                    // set visibility to "Gone", otherwise
                    // reset the layout parameters
                    if (!willExpand) {
                        contentLayout.visibility = View.GONE
                    } else {
                        // Restoring WRAP_CONTENT lets the panel follow later content changes
                        // instead of keeping a fixed pixel height.
                        contentLayout.layoutParams = contentLayout.layoutParams?.also { lp ->
                            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        }
                    }
                }
            })
        }
        panelAnimator.start()
        this.panelAnimator = panelAnimator

        // animate the mask color
        val (colorFrom, colorTo) = if (willExpand) {
            expanderClosedColor to expanderOpenColor
        } else {
            expanderOpenColor to expanderClosedColor
        }
        val colorAnimator =
            ValueAnimator.ofObject(ArgbEvaluator(), colorFrom, colorTo)
        colorAnimator.apply {
            addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                toggleImage.setColorFilter(value)
            }
        }
        colorAnimator.start()
        // onExpansionListener fires right after this, at the start of the animations, not when
        // they finish.
        this.colorAnimator = colorAnimator

        // notify expansion
        onExpansionListener?.invoke(willExpand)
    }

    /**
     * [ExpandableView] callback class to handle click interactions on header
     */
    protected class HeaderPanelAccessibilityDelegate(
        private var accessibilityDescription: String?
    ) : AccessibilityDelegateCompat() {

        override fun onInitializeAccessibilityNodeInfo(
            host: View?,
            info: AccessibilityNodeInfoCompat?
        ) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            // A null description is shown as an empty label on the click action.
            info?.addAction(
                AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                    AccessibilityNodeInfo.ACTION_CLICK,
                    accessibilityDescription ?: ""
                )
            )
        }

        /**
         * Sets [accessibilityDescription]
         */
        fun setDescription(accessibilityDescription: String?) {
            // Takes effect the next time the node info is built.
            this.accessibilityDescription = accessibilityDescription
        }
    }
}
