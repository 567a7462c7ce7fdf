/*
 * Turns an action model and its display styles into ActionElementViewDefinition trees for three
 * view sizes: Icon, Small and Large. createWithContext builds the live view by dispatching on the
 * size to one private builder per size. createDefault builds a size-matched placeholder skeleton,
 * and create builds a progress-spinner view. Every path fills an
 * ActionElementViewDefinition.Builder inside apply, adds child element builders, sets style and
 * action, then calls build. Colors come from ViewDefinitionStyle first and fall back to the shared
 * ActionsTheme; the context-taking paths use the caller's Context, while create reaches for
 * Controller.getContext().
 */
package com.pritelor.actions.integration.view

import android.content.Context
import android.graphics.drawable.Icon
import com.pritelor.actions.api.ActionModel
import com.pritelor.actions.api.ActionViewStyle
import com.pritelor.actions.api.ActionViewStyle.Large
import com.pritelor.actions.api.ActionViewStyle.Small
import com.pritelor.actions.api.view.ActionElementViewDefinition
import com.pritelor.actions.api.view.ActionsTheme
import com.pritelor.actions.api.view.ViewDefinitionFactory
import com.pritelor.actions.api.view.ViewDefinitionStyle
import com.pritelor.actions.api.view.element.ActionElement
import com.pritelor.actions.api.view.element.ActionElement.Dimension.MatchParent
import com.pritelor.actions.api.view.element.ActionElement.Dimension.WrapContent
import com.pritelor.actions.api.view.element.ActionElement.Gravity.Center
import com.pritelor.actions.api.view.element.ActionElement.Gravity.CenterVertical
import com.pritelor.actions.api.view.element.ActionElement.Gravity.Start
import com.pritelor.actions.api.view.element.ActionElementRowLayout
import com.pritelor.actions.api.view.element.ButtonActionElement
import com.pritelor.actions.api.view.element.ClickableActionElement
import com.pritelor.actions.api.view.element.ImageActionElement
import com.pritelor.actions.api.view.element.PlaceHolderActionElement
import com.pritelor.actions.api.view.element.ProgressActionElement
import com.pritelor.actions.api.view.element.TextActionElement
import com.selbero.azimov.Controller

/**
 * The theme is the only state the factory holds, and it is only read for fallback colors. No call
 * leaves anything behind for a later call.
 */
class DefaultViewDefinitionFactory(private val theme: ActionsTheme) : ViewDefinitionFactory {

    /**
     * viewDefinitionStyle supplies enabled, active, label, icon and the optional colors that the
     * private builders read. context is passed through for theme color lookups and icon resource
     * loading.
     */
    override fun createWithContext(
        context: Context,
        action: ActionModel,
        actionViewStyle: ActionViewStyle,
        viewDefinitionStyle: ViewDefinitionStyle
    ): ActionElementViewDefinition {
        // The when is used as an expression with no else branch, so it must cover every
        // ActionViewStyle value. A new style value will not compile until a branch is added here.
        return when (actionViewStyle) {
            // ActionViewStyle.Icon is written out in full because the bare name Icon refers to the
            // imported android.graphics.drawable.Icon class.
            ActionViewStyle.Icon -> createIconDefinition(context, action, viewDefinitionStyle)
            Small -> createSmallDefinition(context, action, viewDefinitionStyle)
            Large -> createLargeDefinition(context, action, viewDefinitionStyle)
        }
    }

    // Builds a placeholder layout for the given style.
    override fun createDefault(action: ActionModel, style: ActionViewStyle): ActionElementViewDefinition {
        // Takes no Context and no ViewDefinitionStyle, so the placeholders carry no label, color
        // or icon. They carry only a placeholder type plus layout, padding and margin, chosen to
        // roughly match the shape of the live view for the same size.
        return ActionElementViewDefinition.Builder().apply {
            // The row builder is created before the when so that every branch only configures it.
            // The single addChild after the when then attaches it for all three sizes.
            val rowBuilder = ActionElementRowLayout.Builder()
            when (style) {
                ActionViewStyle.Icon -> {
                    rowBuilder.layout = (
                        ActionElement.Layout(
                            gravity = Center
                        )
                    )
                    // The Icon placeholder is one centered element with no width or height given.
                    rowBuilder.addChild(
                        PlaceHolderActionElement.Builder()
                            .apply {
                                type = PlaceHolderActionElement.Type.Icon
                                layout = (
                                    ActionElement.Layout(
                                        gravity = Center
                                    )
                                )
                            }
                    )
                }
                Small -> {
                    rowBuilder.layout = (
                        ActionElement.Layout(
                            width = MatchParent,
                            height = MatchParent,
                            gravity = Center
                        )
                    )
                    // The button placeholder uses the same Padding(16, 0, 16, 0) as the real Small
                    // button in createSmallDefinition. Its margin is Margin(4, 0, 4, 0) rather
                    // than the button's Margin(8, 0, 16, 0).
                    rowBuilder.addChild(
                        PlaceHolderActionElement.Builder()
                            .apply {
                                type = PlaceHolderActionElement.Type.Button
                                layout = (
                                    ActionElement.Layout(
                                        width = MatchParent,
                                        height = MatchParent,
                                        gravity = Center
                                    )
                                )
                                padding = (
                                    ActionElement.Padding(16, 0, 16, 0)
                                )
                                margin = (
                                    ActionElement.Margin(4, 0, 4, 0)
                                )
                            }
                    )
                }
                // The Large placeholder mirrors createLargeDefinition's row: an icon placeholder
                // with an 8 margin on every side, then a text placeholder.
                Large -> {
                    rowBuilder.layout = (
                        ActionElement.Layout(
                            width = MatchParent,
                            height = MatchParent,
                            gravity = CenterVertical
                        )
                    )
                    rowBuilder.addChild(
                        PlaceHolderActionElement.Builder()
                            .apply {
                                type = PlaceHolderActionElement.Type.Icon
                                layout = (
                                    ActionElement.Layout(
                                        height = MatchParent,
                                        gravity = CenterVertical
                                    )
                                )
                                margin = ActionElement.Margin(8, 8, 8, 8)
                            }
                    )
                    // The text placeholder is added after the icon and is MatchParent wide, so it
                    // is laid out in the space the icon leaves in the row.
                    rowBuilder.addChild(
                        PlaceHolderActionElement.Builder()
                            .apply {
                                type = PlaceHolderActionElement.Type.Text
                                layout = (
                                    ActionElement.Layout(
                                        width = MatchParent,
                                        height = WrapContent
                                    )
                                )
                                margin = ActionElement.Margin(8, 16, 8, 16)
                            }
                    )
                }
            }
            // The row builder is handed over only after all of its children and its layout have
            // been set in the branch above.
            addChild(rowBuilder)
            // this. is required here because the parameter named style shadows the builder's
            // property; a bare style = style would target the read-only parameter and fail to
            // compile. The same shadowing applies to action on the next line.
            this.style = style
            this.action = action
        }.build()
    }

    // Builds a progress spinner layout for the given style.
    override fun create(
        action: ActionModel,
        actionViewStyle: ActionViewStyle,
        viewDefinitionStyle: ViewDefinitionStyle
    ): ActionElementViewDefinition {
        // Has no Context parameter, so each fallback color is read with
        // theme.getOnPrimaryColor(Controller.getContext()). Every fallback in this method is the
        // on-primary color, unlike createWithContext, which falls back to foreground or primary.
        // The label becomes the spinner's altText in every size and also appears as visible text
        // in Small and Large.
        return when (actionViewStyle) {
            // Icon adds the spinner straight to the definition with no row around it, unlike the
            // Small and Large branches.
            ActionViewStyle.Icon -> {
                ActionElementViewDefinition.Builder().apply {
                    addChild(
                        ProgressActionElement.Builder()
                            .apply {
                                type = ProgressActionElement.Type.SpinnerIcon
                                altText = viewDefinitionStyle.label
                                // secondaryProgress receives a color here. For example, a style
                                // with primaryColor null yields the theme's on-primary color,
                                // while a non-null primaryColor is used as is.
                                this.secondaryProgress = (
                                    viewDefinitionStyle.primaryColor ?: theme.getOnPrimaryColor(Controller.getContext())
                                )
                                this.layout = (
                                    ActionElement.Layout(
                                        gravity = Center
                                    )
                                )
                                this.padding = ActionElement.Padding(8, 8, 8, 8)
                            }
                    )
                    style = actionViewStyle
                    this.action = action
                }.build()
            }
            // Small puts a padded spinner and the label side by side in a row that is MatchParent
            // wide and WrapContent high, with a horizontal Margin(8, 0, 8, 0).
            Small -> {
                ActionElementViewDefinition.Builder().apply {
                    addChild(
                        ActionElementRowLayout.Builder()
                            .apply {
                                layout = (
                                    ActionElement.Layout(
                                        width = MatchParent,
                                        height = WrapContent,
                                        gravity = Center
                                    )
                                )
                                margin = ActionElement.Margin(8, 0, 8, 0)
                                addChild(
                                    ProgressActionElement.Builder()
                                        .apply {
                                            type = ProgressActionElement.Type.SpinnerIcon
                                            altText = viewDefinitionStyle.label
                                            this.secondaryProgress = (
                                                viewDefinitionStyle.primaryColor ?: theme.getOnPrimaryColor(Controller.getContext())
                                            )
                                            padding = ActionElement.Padding(4, 4, 4, 4)
                                        }
                                )
                                addChild(
                                    TextActionElement.Builder()
                                        .apply {
                                            this.text = viewDefinitionStyle.label
                                            // The text tint uses the same
                                            // primaryColor-or-on-primary fallback as the spinner
                                            // beside it, so both get the same color.
                                            this.tint = (
                                                viewDefinitionStyle.primaryColor ?: theme.getOnPrimaryColor(Controller.getContext())
                                            )
                                            this.textGravity = CenterVertical
                                            this.layout = (
                                                ActionElement.Layout(
                                                    width = MatchParent,
                                                    height = MatchParent
                                                )
                                            )
                                        }
                                )
                            }
                    )
                    // Here the bare style does reach the builder's property, because this method's
                    // parameters are named actionViewStyle and viewDefinitionStyle.
                    style = actionViewStyle
                    this.action = action
                }.build()
            }
            // Large uses a MatchParent-high row, a spinner padded 8 on every side, and a
            // Title-type label.
            Large -> {
                ActionElementViewDefinition.Builder().apply {
                    addChild(
                        ActionElementRowLayout.Builder()
                            .apply {
                                layout = (
                                    ActionElement.Layout(
                                        width = MatchParent,
                                        height = MatchParent,
                                        gravity = CenterVertical
                                    )
                                )
                                addChild(
                                    ProgressActionElement.Builder()
                                        .apply {
                                            type = ProgressActionElement.Type.SpinnerIcon
                                            altText = viewDefinitionStyle.label
                                            this.secondaryProgress = (
                                                viewDefinitionStyle.primaryColor ?: theme.getOnPrimaryColor(Controller.getContext())
                                            )
                                            padding = ActionElement.Padding(8, 8, 8, 8)
                                            this.layout = ActionElement.Layout(gravity = Center)
                                        }
                                )
                                addChild(
                                    TextActionElement.Builder()
                                        .apply {
                                            this.text = viewDefinitionStyle.label
                                            this.tint = viewDefinitionStyle.primaryColor ?: theme.getOnPrimaryColor(Controller.getContext())
                                            this.textGravity = CenterVertical
                                            type = TextActionElement.Type.Title
                                            this.layout = (
                                                ActionElement.Layout(
                                                    width = MatchParent,
                                                    height = WrapContent
                                                )
                                            )
                                            // Top and bottom padding of 16 matches the label
                                            // padding in createLargeDefinition, so the spinner
                                            // view and the live Large view space their text the
                                            // same way.
                                            padding = ActionElement.Padding(top = 16, bottom = 16)
                                        }
                                )
                            }
                    )
                    style = actionViewStyle
                    this.action = action
                }.build()
            }
        }
    }

    /**
     * style.enabled decides the element type. An enabled action becomes a button that carries the
     * model, and a disabled one becomes plain text with no element-level action. The definition
     * itself still gets the model either way.
     */
    private fun createSmallDefinition(
        context: Context,
        model: ActionModel,
        style: ViewDefinitionStyle
    ): ActionElementViewDefinition {
        return ActionElementViewDefinition.Builder().apply {
            if (style.enabled) {
                addChild(
                    ButtonActionElement.Builder()
                        .apply {
                            // For example, enabled with active true gives a Contained button, and
                            // enabled with active false gives an Outlined one.
                            type = (
                                if (style.active) ButtonActionElement.Type.Contained
                                else ButtonActionElement.Type.Outlined
                            )
                            text = style.label
                            // Without style colors, the button color falls back to the theme
                            // foreground and onColor falls back to the theme primary color. Each
                            // color is resolved on its own, so a style may override only one of
                            // them.
                            color = (
                                style.primaryColor ?: theme.getForegroundColor(context)
                            )
                            onColor = (
                                style.onPrimaryColor ?: theme.getPrimaryColor(context)
                            )
                            // Only this branch attaches the model to an element; the disabled text
                            // below sets no action of its own.
                            action = model
                            layout = (
                                ActionElement.Layout(
                                    width = MatchParent,
                                    height = MatchParent,
                                    gravity = Center
                                )
                            )
                            padding = (
                                ActionElement.Padding(16, 0, 16, 0)
                            )
                            margin = (
                                ActionElement.Margin(8, 0, 16, 0)
                            )
                        }
                )
            } else {
                // The disabled label is WrapContent high and start-aligned within a
                // MatchParent-wide layout, with a smaller Margin(4, 0, 4, 0) than the button's.
                addChild(
                    TextActionElement.Builder()
                        .apply {
                            text = style.label
                            // Disabled text falls back to the theme's foreground color, as the
                            // large label does, not the active color.
                            tint = style.primaryColor ?: theme.getForegroundColor(context)
                            layout = (
                                ActionElement.Layout(
                                    width = MatchParent,
                                    height = WrapContent,
                                    gravity = CenterVertical
                                )
                            )
                            margin = (
                                ActionElement.Margin(4, 0, 4, 0)
                            )
                            textGravity = Start
                        }
                )
            }
            // this. is needed because the parameter named style shadows the property. The value is
            // fixed to Small no matter what the caller passed.
            this.style = Small
            action = model
        }.build()
    }

    /**
     * Builds an icon-plus-label row. When enabled, the row is wrapped in a ClickableActionElement
     * carrying the model; when disabled, the row is added bare, so it has no click wrapper.
     */
    private fun createLargeDefinition(
        context: Context,
        model: ActionModel,
        style: ViewDefinitionStyle
    ): ActionElementViewDefinition {
        return ActionElementViewDefinition.Builder().apply {
            // The row is fully built first and then attached in exactly one of the two places
            // below, depending on enabled.
            val row = ActionElementRowLayout.Builder()
                .apply {
                    layout = (
                        ActionElement.Layout(
                            width = MatchParent,
                            height = MatchParent,
                            gravity = CenterVertical
                        )
                    )
                    addChild(
                        ImageActionElement.Builder()
                            .apply {
                                type = ImageActionElement.Type.Icon
                                // style.icon is passed to Icon.createWithResource as a resource
                                // id, resolved against the given context's package.
                                image = Icon.createWithResource(context, style.icon)
                                // A non-null primaryColor wins whether enabled or not. Only when
                                // it is null does enabled pick the color: for example,
                                // primaryColor null and enabled false gives the theme background
                                // color.
                                this.tint = (style.primaryColor ?: if (style.enabled) {
                                    theme.getForegroundColor(context)
                                } else {
                                    theme.getBackgroundColor(context)
                                })
                                altText = style.label
                                layout = (
                                    ActionElement.Layout(
                                        height = MatchParent,
                                        gravity = CenterVertical
                                    )
                                )
                                margin = ActionElement.Margin(8, 8, 8, 8)
                            }
                    )
                    addChild(
                        TextActionElement.Builder().apply {
                            text = style.label
                            // The label tint is always the theme foreground color and ignores both
                            // primaryColor and enabled, unlike the icon beside it.
                            tint = theme.getForegroundColor(context)
                            textGravity = CenterVertical
                            layout = (
                                ActionElement.Layout(
                                    width = MatchParent,
                                    height = WrapContent
                                )
                            )
                            padding = ActionElement.Padding(top = 16, bottom = 16)
                        }
                    )
                }
            if (style.enabled) {
                addChild(
                    ClickableActionElement.Builder()
                        .apply {
                            clickableAction = model
                            addChild(row)
                        }
                )
            } else {
                addChild(row)
            }
            // this. is required because the style parameter shadows the property; the value is
            // fixed to Large.
            this.style = Large
            action = model
        }.build()
    }

    /**
     * Unlike createLargeDefinition, this always wraps the image in a ClickableActionElement. The
     * enabled flag is passed as tappingEnabled instead of leaving the wrapper out.
     */
    private fun createIconDefinition(
        context: Context,
        model: ActionModel,
        style: ViewDefinitionStyle
    ): ActionElementViewDefinition {
        return ActionElementViewDefinition.Builder().apply {
            val element = ImageActionElement.Builder()
                .apply {
                    type = ImageActionElement.Type.Icon
                    image = (
                        Icon.createWithResource(context, style.icon)
                    )
                    // This uses the same color rule as the Large icon: primaryColor if set,
                    // otherwise foreground when enabled and background when disabled.
                    tint = (style.primaryColor ?: if (style.enabled) {
                        theme.getForegroundColor(context)
                    } else {
                        theme.getBackgroundColor(context)
                    })
                    altText = style.label
                    layout = (
                        ActionElement.Layout(
                            gravity = Center
                        )
                    )
                    padding = ActionElement.Padding(8, 8, 8, 8)
                }
            addChild(
                ClickableActionElement.Builder()
                    .apply {
                        clickableAction = model
                        // A disabled icon still carries the model through clickableAction. Only
                        // tappingEnabled, set false here, tells the wrapper that taps are off.
                        tappingEnabled = style.enabled
                        addChild(element)
                    }
            )
            // The enum value is written out in full because the bare name Icon is the imported
            // Android Icon class.
            this.style = ActionViewStyle.Icon
            action = model
        }.build()
    }
}
