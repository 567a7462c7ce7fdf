/*
 * ActionView turns a tree of ActionElement values into Android views. setViewDefinition clears the
 * current children, pads the ActionView itself and passes the definition to createElementView.
 * createElementView picks one builder per element kind, and the container kinds (view definition,
 * clickable, row) call back into it for their children, so the tree is built depth first. The two
 * init blocks read the text, image, progress and placeholder styles and the three button attribute
 * sets once, and every builder shares them. Clicks on clickable elements and on buttons go through
 * actionOnClickListener, which is read at click time, and empty records whether the last
 * definition produced any view.
 */
package com.pritelor.actions.integration.view

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SizeF
import android.util.TypedValue
import android.util.Xml
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.view.ActionElementViewDefinition
import com.pritelor.actions.api.view.element.ActionElement
import com.pritelor.actions.api.view.element.ActionElementRowLayout
import com.pritelor.actions.api.view.element.ButtonActionElement
import com.pritelor.actions.api.view.element.ClickableActionElement
import com.pritelor.actions.api.view.element.ImageActionElement
import com.pritelor.actions.api.view.element.PlaceHolderActionElement
import com.pritelor.actions.api.view.element.ProgressActionElement
import com.pritelor.actions.api.view.element.TextActionElement
import com.pritelor.actions.runtime.R
import com.google.android.material.button.MaterialButton
import com.selbero.azimov.util.CustomFont
import com.selbero.azimov.view.AzimovTextView
import org.xmlpull.v1.XmlPullParser
import java.lang.ref.WeakReference

/**
 * A custom view that displays an action element view definition.
 */
public class ActionView(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributes, defStyleAttr) {

  /**
   * Style values read from the ActionView attributes.
   */
  public data class Styleable(
      val imageStyle: ImageStyle,
      val progressStyle: ProgressStyle,
      val titleTextStyle: TextStyle,
      val subtitleTextStyle: TextStyle,
      val textTextStyle: TextStyle,
      val placeholderStyle: PlaceholderStyle
  )

  /**
   * Pixel sizes for the three image kinds; the init block builds small and large as squares, while
   * icon may have a different width and height.
   */
  public data class ImageStyle(
      val icon: SizeF,
      val small: SizeF,
      val large: SizeF
  )

  /**
   * Pixel sizes for the three spinner kinds; the init block builds each one as a square.
   */
  public data class ProgressStyle(
      val icon: SizeF,
      val small: SizeF,
      val large: SizeF
  )

  /**
   * size is in pixels because it comes from getDimension, so it is applied with COMPLEX_UNIT_PX;
   * typeface is a Typeface style constant such as BOLD or NORMAL, passed to setTypeface with a
   * null family.
   */
  public data class TextStyle(val size: Float, val color: Int, val typeface: Int, val uppercase: Boolean)

  /**
   * Background color painted behind every placeholder view.
   */
  public data class PlaceholderStyle(val color: Int)

  /**
   * ActionView styleable attributes
   */
  public var styleable: Styleable

  init {
    // The TypedArray must be recycled, so all reading happens inside try and recycle sits in
    // finally, which runs even when a read throws.
    val array = context.theme.obtainStyledAttributes(attributes, R.styleable.ActionView, defStyleAttr, 0)
    styleable = try {
      // getDimension returns pixels; when the attribute is unset, the library's own dimen resource
      // is the fallback.
      val iconWidth = array.getDimension(
          R.styleable.ActionView_imageIconWidth,
          array.resources.getDimension(R.dimen.aib_image_icon_width)
      )
      val iconHeight = array.getDimension(
          R.styleable.ActionView_imageIconHeight,
          array.resources.getDimension(R.dimen.aib_image_icon_height)
      )
      val smallSize = array.getDimension(
          R.styleable.ActionView_imageSmallSize,
          array.resources.getDimension(R.dimen.aib_image_small_size)
      )
      val largeSize = array.getDimension(
          R.styleable.ActionView_imageLargeSize,
          array.resources.getDimension(R.dimen.aib_image_large_size)
      )
      val imageStyle = ImageStyle(
          SizeF(iconWidth, iconHeight),
          SizeF(smallSize, smallSize),
          SizeF(largeSize, largeSize)
      )

      val progressIconSize = array.getDimension(
          R.styleable.ActionView_progressIconSize,
          array.resources.getDimension(R.dimen.aib_progress_icon_size)
      )
      val progressSmallSize = array.getDimension(
          R.styleable.ActionView_progressSmallSize,
          array.resources.getDimension(R.dimen.aib_progress_small_size)
      )
      val progressLargeSize = array.getDimension(
          R.styleable.ActionView_progressLargeSize,
          array.resources.getDimension(R.dimen.aib_progress_large_size)
      )
      val progressStyle = ProgressStyle(
          SizeF(progressIconSize, progressIconSize),
          SizeF(progressSmallSize, progressSmallSize),
          SizeF(progressLargeSize, progressLargeSize)
      )

      val titleSize = array.getDimension(
          R.styleable.ActionView_textTitleSize,
          array.resources.getDimension(R.dimen.aib_title_text_size)
      )
      val subtitleSize = array.getDimension(
          R.styleable.ActionView_textSubtitleSize,
          array.resources.getDimension(R.dimen.aib_subtitle_text_size)
      )
      val textSize = array.getDimension(
          R.styleable.ActionView_textSize,
          array.resources.getDimension(R.dimen.aib_text_size)
      )
      // All three uppercase flags default to false when the attribute is absent.
      val titleUppercase = array.getBoolean(R.styleable.ActionView_textTitleUppercase, false)
      val subtitleUppercase = array.getBoolean(R.styleable.ActionView_textSubtitleUppercase, false)
      val textUppercase = array.getBoolean(R.styleable.ActionView_textUppercase, false)

      // typedValue is reused: resolveAttribute overwrites it, so titleColor must be read before
      // the second resolve for textColor replaces the resource id.
      val typedValue = TypedValue()
      context.theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)
      val titleColor = array.getColor(R.styleable.ActionView_textTitleColor, context.getColor(typedValue.resourceId))
      context.theme.resolveAttribute(android.R.attr.textColor, typedValue, true)
      val textColor = array.getColor(R.styleable.ActionView_textColor, context.getColor(typedValue.resourceId))
      // A separate TypedValue holds the secondary text color, so it stays independent of the value
      // that was just reused.
      val secondaryTypedValue = TypedValue()
      context.theme.resolveAttribute(android.R.attr.textColorSecondary, secondaryTypedValue, true)
      val subtitleColor = array.getColor(
          R.styleable.ActionView_textSubtitleColor,
          context.getColor(secondaryTypedValue.resourceId)
      )

      // The title defaults to bold and the other two text kinds default to normal when no typeface
      // attribute is set.
      val titleTypeface = array.getInteger(R.styleable.ActionView_textTitleTypeface, Typeface.BOLD)
      val subtitleTypeface = array.getInteger(R.styleable.ActionView_textSubtitleTypeface, Typeface.NORMAL)
      val textTypeface = array.getInteger(R.styleable.ActionView_textTypeface, Typeface.NORMAL)

      Styleable(
          imageStyle,
          progressStyle,
          TextStyle(titleSize, titleColor, titleTypeface, titleUppercase),
          TextStyle(subtitleSize, subtitleColor, subtitleTypeface, subtitleUppercase),
          TextStyle(textSize, textColor, textTypeface, textUppercase),
          PlaceholderStyle(
              array.getColor(
                  R.styleable.ActionView_placeholderColor,
                  context.getColor(R.color.action_placeholder_color)
              )
          )
      )
    } finally {
      array.recycle()
    }
  }

  /**
   * Set this to override the default on click listener of the action view.
   */
  @Suppress("MemberVisibilityCanBePrivate") // public API
  public var actionOnClickListener: (action: ActionModel) -> Unit = {}

  /**
   * Starts true, so isEmpty reports empty until setViewDefinition has produced a view.
   */
  private var empty: Boolean = true

  /**
   * Returns true when no view could be created from the last view definition.
   */
  public fun isEmpty(): Boolean = empty

  /**
   * Converts the element's dp values to pixels; for example density 2.0 and padding 8 give 16 px,
   * and toInt truncates, so 1.5 × 3 = 4.5 gives 4.
   */
  private val density: Float = resources.displayMetrics.density

  /**
   * Exhaustive mapping, so a new Dimension value fails to compile here until it is handled.
   */
  private fun toLayoutParamSize(dimension: ActionElement.Dimension): Int {
    return when (dimension) {
      ActionElement.Dimension.MatchParent -> ViewGroup.LayoutParams.MATCH_PARENT
      ActionElement.Dimension.WrapContent -> ViewGroup.LayoutParams.WRAP_CONTENT
    }
  }

  /**
   * Maps each element gravity to the matching single Android gravity flag; None becomes
   * NO_GRAVITY, which leaves the parent's default placement.
   */
  private fun toGravityFlags(value: ActionElement.Gravity): Int {
    return when (value) {
      ActionElement.Gravity.None -> Gravity.NO_GRAVITY
      ActionElement.Gravity.Top -> Gravity.TOP
      ActionElement.Gravity.Bottom -> Gravity.BOTTOM
      ActionElement.Gravity.Start -> Gravity.START
      ActionElement.Gravity.End -> Gravity.END
      ActionElement.Gravity.Center -> Gravity.CENTER
      ActionElement.Gravity.CenterVertical -> Gravity.CENTER_VERTICAL
      ActionElement.Gravity.CenterHorizontal -> Gravity.CENTER_HORIZONTAL
    }
  }

  /**
   * Creates the view for an action element, or null if the element type is not supported.
   *
   * @param element The action element to display.
   */
  private fun createElementView(
      element: ActionElement,
  ): View? {
    // When takes the first matching branch, so an element matching several of these types is built
    // by the earliest one; an unknown type yields null, which rows drop and setViewDefinition
    // reports as empty.
    return when (element) {
      is ActionElementViewDefinition -> {
        createViewDefinitionView(
            definition = element,
        )
      }

      is ClickableActionElement -> {
        createClickableView(
            clickable = element,
        )
      }

      is ActionElementRowLayout -> {
        createRowLayout(
            row = element,
        )
      }

      is TextActionElement -> {
        createTextView(
            text = element,
        )
      }

      is ImageActionElement -> {
        createImageView(
            image = element,
        )
      }

      is ProgressActionElement -> {
        createProgressView(
            progress = element,
        )
      }

      is PlaceHolderActionElement -> {
        createPlaceholderView(
            placeholder = element,
        )
      }

      is ButtonActionElement -> {
        createButtonView(
            button = element,
        )
      }

      else -> null
    }
  }

  /**
   * TEXT_ALIGNMENT_GRAVITY makes the gravity set later by createTextView control alignment, and
   * TEXT_DIRECTION_LOCALE takes direction from the locale rather than from the text.
   */
  private fun createStyledTextView(textStyle: TextStyle): TextView {
    return AzimovTextView(context).apply {
      this.isAllCaps = textStyle.uppercase
      this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textStyle.size)
      this.setTypeface(null, textStyle.typeface)
      this.textAlignment = View.TEXT_ALIGNMENT_GRAVITY
      this.textDirection = View.TEXT_DIRECTION_LOCALE
    }
  }

  /**
   * Returns null for every non-text placeholder type; createPlaceholderView only calls it with the
   * three text types.
   */
  private fun createPlaceholderTextView(type: PlaceHolderActionElement.Type): TextView? {
    val textSyle = when (type) {
      PlaceHolderActionElement.Type.TextTitle -> styleable.titleTextStyle
      PlaceHolderActionElement.Type.TextSubtitle -> styleable.subtitleTextStyle
      PlaceHolderActionElement.Type.Text -> styleable.textTextStyle
      else -> null
    }

    return textSyle?.let { style ->
      createStyledTextView(style)
    }
  }

  /**
   * Builds the wrapped element, then applies that element's padding, margin and gravity, which
   * need FrameLayout params because this view is placed in a FrameLayout.
   */
  private fun createViewDefinitionView(
      definition: ActionElementViewDefinition,
  ): View? {
    val view = createElementView(
        element = definition.element,
    )

    // A null child, such as one of an unsupported type, is passed on unchanged, so the caller can
    // treat it as empty.
    if (view != null) {
      applyPadding(view, definition.element.padding)

      // must maintain the layout parameters
      view.layoutParams = FrameLayout.LayoutParams(view.layoutParams ?: FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT
      )).apply {
        applyMargin(this, definition.element.margin)
        gravity = toGravityFlags(definition.element.layout.gravity)
      }
    }

    return view
  }

  /**
   * Relative padding makes start and end swap sides in right-to-left layouts.
   */
  private fun applyPadding(view: View, padding: ActionElement.Padding) {
    view.setPaddingRelative(
        (density * padding.start).toInt(),
        (density * padding.top).toInt(),
        (density * padding.end).toInt(),
        (density * padding.bottom).toInt()
    )
  }

  /**
   * setMargins fills left and right; marginStart and marginEnd are then set as well, so the
   * margins follow the layout direction once it is resolved.
   */
  private fun applyMargin(params: ViewGroup.MarginLayoutParams, layout: ActionElement.Margin) {
    params.setMargins(
        (layout.start * density).toInt(),
        (layout.top * density).toInt(),
        (layout.end * density).toInt(),
        (layout.bottom * density).toInt()
    )
    params.marginStart = (layout.start * density).toInt()
    params.marginEnd = (layout.end * density).toInt()
  }

  /**
   * Must stay above the second init block, because property initializers and init blocks run in
   * textual order and that block reads themeContext.
   */
  private val themeContext = ContextThemeWrapper(context, R.style.Action_Widget_Button)

  // Attribute sets for the primary, secondary and tertiary button styles
  private val primaryAttrs: AttributeSet

  private val secondaryAttrs: AttributeSet

  private val tertiaryAttrs: AttributeSet

  /**
   * Reads the three button layouts once, so each MaterialButton can be built from the matching XML
   * attributes without inflating a layout.
   */
  init {
    // Reads the attributes of the root element of an XML layout resource
    fun inflateAttrs(resources: Resources, layoutId: Int): AttributeSet {
      val parser = resources.getLayout(layoutId)
      var type = parser.next()
      while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
        type = parser.next()
      }
      return Xml.asAttributeSet(parser)
    }

    // The three layouts supply the attributes for Contained, Outlined and Text buttons, in that
    // order.
    val themeResources = themeContext.resources
    primaryAttrs = inflateAttrs(
        themeResources,
        R.layout.action_aib_primary
    )
    secondaryAttrs = inflateAttrs(
        themeResources,
        R.layout.action_aib_secondary
    )
    tertiaryAttrs = inflateAttrs(
        themeResources,
        R.layout.action_aib_tertiary
    )
  }

  @Suppress("MemberVisibilityCanBePrivate")   // public api
  public fun setViewDefinition(viewDefinition: ActionElementViewDefinition) {
    // Before the view is attached, its layout direction may not be resolved, so the
    // configuration's direction is taken instead; createRowLayout copies this value to rows and
    // their children.
    if (!isLayoutDirectionResolved) {
      layoutDirection = resources.configuration.layoutDirection
    }
    removeAllViews()
    // The definition's own padding goes on the ActionView itself; createViewDefinitionView later
    // pads the inner element's view separately.
    applyPadding(this, viewDefinition.padding)
    val view = createElementView(
        element = viewDefinition,
    )
    // Set before addView, so isEmpty reflects this definition even when nothing is added.
    empty = (view == null)
    if (view != null) {
      addView(view)
    }
  }

  /**
   * Built with themeContext, so the Action_Widget_Button style applies; text is kept to one
   * ellipsized line and sized in pixels from the text style.
   */
  private fun createButton(attrs: AttributeSet?): MaterialButton {
    return MaterialButton(themeContext, attrs).apply {
      ellipsize = TextUtils.TruncateAt.END
      maxLines = 1

      // style
      setTextSize(TypedValue.COMPLEX_UNIT_PX, styleable.textTextStyle.size)
      setTypeface(null, styleable.textTextStyle.typeface)
      // Runs after setTypeface, so anything it sets on the button is applied last.
      CustomFont.getInstance(this@ActionView.context).applyToView(this)
      isAllCaps = styleable.textTextStyle.uppercase
      iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
    }
  }

  private fun createButtonView(
      button: ButtonActionElement,
  ): View? {
    // Exhaustive over button types: Contained, Outlined and Text take the primary, secondary and
    // tertiary attribute sets.
    val attrs = when (button.type) {
      ButtonActionElement.Type.Contained -> {
        primaryAttrs
      }

      ButtonActionElement.Type.Outlined -> {
        secondaryAttrs
      }

      ButtonActionElement.Type.Text -> {
        tertiaryAttrs
      }
    }

    return createButton(attrs).apply {
      text = button.text
      // The icon is loaded synchronously on the calling thread, and the button has no icon when
      // the element has none.
      icon = button.icon?.loadDrawable(this@ActionView.context)

      when (button.type) {
        ButtonActionElement.Type.Contained -> {
          val color = button.color
          val onColor = button.onColor

          // Contained buttons are recolored only when both color and onColor are present; with
          // either missing, the style's colors stay.
          if (color != null && onColor != null) {
            setBackgroundColor(color)
            setTextColor(onColor)
            iconTint = ColorStateList.valueOf(onColor)
            strokeColor = ColorStateList.valueOf(onColor)
            rippleColor = ColorStateList.valueOf(onColor)
          }
        }

        ButtonActionElement.Type.Outlined,
        ButtonActionElement.Type.Text -> {
          // Outlined and Text buttons need only color, which drives text, icon, stroke and ripple
          // together.
          button.color?.let { color ->
            rippleColor = ColorStateList.valueOf(color)
            strokeColor = ColorStateList.valueOf(color)
            iconTint = ColorStateList.valueOf(color)
            setTextColor(color)
          }
        }
      }

      // Without an action, the button gets no listener and is disabled.
      button.action?.let { buttonAction ->
        setOnClickListener {
          actionOnClickListener.invoke(buttonAction)
        }
      } ?: run {
        isEnabled = false
      }

      gravity = toGravityFlags(button.layout.gravity)
      iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START

      // Plain ViewGroup params; the enclosing builder copies them into FrameLayout or LinearLayout
      // params before the button is added.
      layoutParams = ViewGroup.LayoutParams(
          toLayoutParamSize(button.layout.width),
          toLayoutParamSize(button.layout.height)
      )
      minimumHeight = this@ActionView.resources.getDimension(R.dimen.aib_action_button_height).toInt()

      // Applied last, so the element's padding replaces any padding from the button style.
      applyPadding(this, button.padding)
    }
  }

  /**
   * Wraps a child view and routes its clicks to actionOnClickListener; it returns null when the
   * child cannot be built.
   */
  private fun createClickableView(
      clickable: ClickableActionElement,
  ): View? {
    val view = createElementView(
        element = clickable.element,
    )

    // 0 stays when tapping is disabled, and setBackgroundResource(0) removes the child's
    // background; the click listener is attached in both cases.
    var selectableBackgroundResource = 0

    if (clickable.tappingEnabled) {
      val outTypedValue = TypedValue()
      context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outTypedValue, true)
      selectableBackgroundResource = outTypedValue.resourceId
    }

    view?.setOnClickListener {
      actionOnClickListener.invoke(clickable.action)
    }

    view?.setBackgroundResource(selectableBackgroundResource)

    return view
  }

  /**
   * The weak reference keeps a pending load from holding the view alive, and the main-looper
   * Handler delivers the callback on the UI thread, where views may be changed.
   */
  private fun loadDrawableAsync(imageView: ImageView, icon: Icon) {
    val weakReferenceImageView = WeakReference(imageView)

    icon.loadDrawableAsync(
        imageView.context.applicationContext,
        object : Icon.OnDrawableLoadedListener {
          override fun onDrawableLoaded(drawable: Drawable?) {
            // If the view has already been collected, the loaded drawable is dropped.
            val iv = weakReferenceImageView.get() ?: return

            iv.setImageDrawable(drawable)

            // Reset dimensions based on drawable (if icon drawable is loaded)
            if (drawable != null) {
              // layoutParams is non-null here because createImageView sets them before starting
              // the load; the intrinsic size replaces the style size chosen there.
              with(iv.layoutParams) {
                width = drawable.intrinsicWidth
                height = drawable.intrinsicHeight
                // Assigning the params back is what makes the view request a new layout after its
                // width and height change.
                iv.layoutParams = iv.layoutParams
              }
            }
          }
        },
        Handler(Looper.getMainLooper())
    )
  }

  private fun createImageView(
      image: ImageActionElement,
  ): View {
    // Exhaustive over image types: each one picks its pixel size from the image style.
    val size = when (image.imageType) {
      ImageActionElement.Type.Icon -> styleable.imageStyle.icon
      ImageActionElement.Type.Small -> styleable.imageStyle.small
      ImageActionElement.Type.Large -> styleable.imageStyle.large
    }

    // WrapContent uses the style size instead of WRAP_CONTENT; for example a Small image with a 48
    // px small size starts at 48 × 48.
    val localWidth = when (image.layout.width) {
      ActionElement.Dimension.WrapContent -> size.width.toInt()
      ActionElement.Dimension.MatchParent -> ViewGroup.LayoutParams.MATCH_PARENT
    }

    val localHeight = when (image.layout.height) {
      ActionElement.Dimension.WrapContent -> size.height.toInt()
      ActionElement.Dimension.MatchParent -> ViewGroup.LayoutParams.MATCH_PARENT
    }

    return ImageView(context).apply {
      contentDescription = image.altText
      applyPadding(this, image.padding)
      layoutParams = ViewGroup.LayoutParams(localWidth, localHeight)

      // Enum comparison uses declaration order, so every type declared after Icon loads
      // asynchronously, while Icon loads at once, centered, at a minimum size and tinted.
      if (image.imageType > ImageActionElement.Type.Icon) {
        loadDrawableAsync(this, image.image)
      } else {
        minimumWidth = resources.getDimension(R.dimen.aib_icon_min_width).toInt()
        minimumHeight = resources.getDimension(R.dimen.aib_icon_min_height).toInt()
        scaleType = ImageView.ScaleType.CENTER
        image.image.loadDrawable(context).apply {
          image.tint?.let { tint ->
            setTint(tint)
          }
        }.let {
          setImageDrawable(it)
        }
      }
    }
  }

  private fun createPlaceholderView(placeholder: PlaceHolderActionElement): View? {
    val animationResId = R.anim.aib_fade_pulsate

    val placeHolderText = context.getString(R.string.action_placeholder_text)

    // Non-image types get WRAP_CONTENT stored as a float, so toInt later gives back the same
    // constant, -2.
    val size = when (placeholder.type) {
      PlaceHolderActionElement.Type.Icon -> styleable.imageStyle.icon
      PlaceHolderActionElement.Type.ImageSmall -> styleable.imageStyle.small
      PlaceHolderActionElement.Type.ImageLarge -> styleable.imageStyle.large
      else -> SizeF(ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), ViewGroup.LayoutParams.WRAP_CONTENT.toFloat())
    }

    // Icon placeholders use fixed dimens and ignore the element's layout; every other type follows
    // the width and height rules used for images.
    val localWidth = when (placeholder.type) {
      PlaceHolderActionElement.Type.Icon -> {
        resources.getDimension(R.dimen.aib_icon_width).toInt()
      }

      else -> {
        when (placeholder.layout.width) {
          ActionElement.Dimension.WrapContent -> size.width.toInt()
          ActionElement.Dimension.MatchParent -> ViewGroup.LayoutParams.MATCH_PARENT
        }
      }
    }

    val localHeight = when (placeholder.type) {
      PlaceHolderActionElement.Type.Icon -> {
        resources.getDimension(R.dimen.aib_icon_height).toInt()
      }

      else -> {
        when (placeholder.layout.height) {
          ActionElement.Dimension.WrapContent -> size.height.toInt()
          ActionElement.Dimension.MatchParent -> ViewGroup.LayoutParams.MATCH_PARENT
        }
      }
    }

    // Text types get a styled text view, Button gets a primary-style button, and every other type
    // gets a plain View that shows only the placeholder color.
    val view = when (placeholder.type) {
      PlaceHolderActionElement.Type.TextTitle,
      PlaceHolderActionElement.Type.TextSubtitle,
      PlaceHolderActionElement.Type.Text,
          -> {
        createPlaceholderTextView(placeholder.type)
      }

      PlaceHolderActionElement.Type.Button -> {
        createButton(primaryAttrs)
      }

      else -> {
        View(context)
      }
    }

    (view as? TextView)?.let {
      it.text = placeHolderText
      it.setTextColor(context.getColor(R.color.action_contrasting_background_color))
    }

    // The placeholder color replaces any background, and the pulsing animation starts at once,
    // even before the view is attached.
    return view?.apply {
      applyPadding(this, placeholder.padding)
      contentDescription = placeHolderText
      setBackgroundColor(styleable.placeholderStyle.color)
      layoutParams = ViewGroup.LayoutParams(localWidth, localHeight)
      startAnimation(AnimationUtils.loadAnimation(context, animationResId))
    }
  }

  private fun createProgressView(
      progress: ProgressActionElement,
  ): View {
    // Both bar types share one layout and all three spinner types share the other.
    val layoutId = when (progress.type) {
      ProgressActionElement.Type.BarIndeterminate, ProgressActionElement.Type.BarDeterminate -> {
        R.layout.view_action_progressbar
      }

      ProgressActionElement.Type.SpinnerIcon,
      ProgressActionElement.Type.SpinnerSmall,
      ProgressActionElement.Type.SpinnerLarge,
          -> {
        R.layout.view_action_progress
      }
    }

    // Inflating against this view with attachToRoot false resolves the root's layout attributes
    // without adding it; the layout's root must be a ProgressBar for the cast to succeed.
    val view = LayoutInflater.from(context).inflate(layoutId, this, false) as ProgressBar

    // Only spinners have a style size; bars take their size from the element layout.
    val size: SizeF? = when (progress.type) {
      ProgressActionElement.Type.SpinnerIcon -> styleable.progressStyle.icon
      ProgressActionElement.Type.SpinnerSmall -> styleable.progressStyle.small
      ProgressActionElement.Type.SpinnerLarge -> styleable.progressStyle.large
      else -> null
    }

    var width = if (size != null) size.width.toInt() else toLayoutParamSize(progress.layout.width)
    var height = if (size != null) size.height.toInt() else toLayoutParamSize(progress.layout.height)

    // MatchParent replaces a spinner's fixed size; for example SpinnerSmall with width MatchParent
    // and height WrapContent gets MATCH_PARENT × the small pixel size.
    when (progress.layout.width) {
      ActionElement.Dimension.MatchParent -> width = ViewGroup.LayoutParams.MATCH_PARENT
      ActionElement.Dimension.WrapContent -> {}
    }

    when (progress.layout.height) {
      ActionElement.Dimension.MatchParent -> height = ViewGroup.LayoutParams.MATCH_PARENT
      ActionElement.Dimension.WrapContent -> {}
    }

    // The value is truncated to an Int; for example 42.9 becomes 42.
    progress.progress?.let {
      view.progress = it.toInt()
    }

    // Only BarDeterminate is determinate; both spinners and BarIndeterminate animate without a
    // value.
    view.isIndeterminate = (progress.type != ProgressActionElement.Type.BarDeterminate)

    // The secondaryProgress value, converted to an Int, is used as a color, and it tints whichever
    // drawable the indeterminate flag leaves visible.
    progress.secondaryProgress?.toInt()?.let {
      if (view.isIndeterminate) {
        view.indeterminateTintList = ColorStateList.valueOf(it)
      } else {
        view.progressTintList = ColorStateList.valueOf(it)
      }
    }

    view.contentDescription = progress.altText

    applyPadding(view, progress.padding)
    view.layoutParams = ViewGroup.LayoutParams(width, height)

    return view
  }

  /**
   * Picks the style by text type; tint, when present, replaces the style color, and textGravity
   * positions the text because of TEXT_ALIGNMENT_GRAVITY.
   */
  private fun createTextView(
      text: TextActionElement,
  ): View {
    val style = when (text.type) {
      TextActionElement.Type.Title -> styleable.titleTextStyle
      TextActionElement.Type.Subtitle -> styleable.subtitleTextStyle
      TextActionElement.Type.Text -> styleable.textTextStyle
    }

    val view = createStyledTextView(style)
    view.text = text.text
    view.setTextColor(text.tint ?: style.color)
    view.gravity = toGravityFlags(text.textGravity)
    view.layoutParams = ViewGroup.LayoutParams(
        toLayoutParamSize(text.layout.width),
        toLayoutParamSize(text.layout.height)
    )
    applyPadding(view, text.padding)

    return view
  }

  private fun createRowLayout(
      row: ActionElementRowLayout,
  ): View {
    // mapNotNull drops children that cannot be built, so a row with only unsupported children is
    // an empty LinearLayout, not null.
    val children = row.children.mapNotNull { element ->
      createElementView(
          element = element,
      )?.let { view ->
        // child linear layout params based on the existing layout params
        view.layoutParams = LinearLayout.LayoutParams(view.layoutParams ?: FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )).apply {
          gravity = toGravityFlags(element.layout.gravity)
          // Weights share the row's spare space: with 90 px spare, one Required child and one High
          // child get 60 px and 30 px more; Low children get none.
          weight = when (element.layout.priority) {
            ActionElement.Priority.Required -> 2f
            ActionElement.Priority.High -> 1f
            ActionElement.Priority.Low -> 0f
          }
          applyMargin(this, element.margin)
        }

        // Children take the ActionView's direction, which setViewDefinition has already resolved.
        view.layoutDirection = layoutDirection
        view
      }
    }

    // The row's size comes from its own layout, and children are added in the order of
    // row.children.
    return LinearLayout(context).apply {
      layoutDirection = this@ActionView.layoutDirection
      layoutParams = ViewGroup.LayoutParams(
          toLayoutParamSize(row.layout.width),
          toLayoutParamSize(row.layout.height)
      )
      orientation = when (row.orientation) {
        ActionElementRowLayout.Orientation.Horizontal -> LinearLayout.HORIZONTAL
        ActionElementRowLayout.Orientation.Vertical -> LinearLayout.VERTICAL
      }

      children.forEach { view -> addView(view) }
    }
  }
}
