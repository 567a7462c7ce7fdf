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
 * Builds view definitions for the three ActionViewStyle values. createWithContext gives the
 * themed, interactive layouts, createDefault gives placeholders shaped like them, and create gives
 * a spinner in place of the icon or button.
 */
class DefaultViewDefinitionFactory(private val theme: ActionsTheme) : ViewDefinitionFactory {

    override fun createWithContext(
        context: Context,
        action: ActionModel,
        actionViewStyle: ActionViewStyle,
        viewDefinitionStyle: ViewDefinitionStyle
    ): ActionElementViewDefinition {
        return when (actionViewStyle) {
            // ActionViewStyle.Icon is written qualified because the bare name Icon refers to
            // android.graphics.drawable.Icon, imported above. The when has no else branch, so a
            // new ActionViewStyle value will not compile here until it gets its own builder.
            ActionViewStyle.Icon -> createIconDefinition(context, action, viewDefinitionStyle)
            Small -> createSmallDefinition(context, action, viewDefinitionStyle)
            Large -> createLargeDefinition(context, action, viewDefinitionStyle)
        }
    }

    // Builds a placeholder layout for the given style.
    override fun createDefault(action: ActionModel, style: ActionViewStyle): ActionElementViewDefinition {
        return ActionElementViewDefinition.Builder().apply {
            val rowBuilder = ActionElementRowLayout.Builder()
            when (style) {
                ActionViewStyle.Icon -> {
                    rowBuilder.setLayout(
                        ActionElement.Layout(
                            gravity = Center
                        )
                    )
                    rowBuilder.addChild(
                        PlaceHolderActionElement.Builder()
                            .apply {
                                setType(PlaceHolderActionElement.Type.Icon)
                                setLayout(
                                    ActionElement.Layout(
                                        gravity = Center
                                    )
                                )
                            }
                    )
                }
                Small -> {
                    rowBuilder.setLayout(
                        ActionElement.Layout(
                            width = MatchParent,
                            height = MatchParent,
                            gravity = Center
                        )
                    )
                    rowBuilder.addChild(
                        PlaceHolderActionElement.Builder()
                            .apply {
                                setType(PlaceHolderActionElement.Type.Button)
                                setLayout(
                                    ActionElement.Layout(
                                        width = MatchParent,
                                        height = MatchParent,
                                        gravity = Center
                                    )
                                )
                                setPadding(
                                    ActionElement.Padding(16, 0, 16, 0)
                                )
                                setMargin(
                                    ActionElement.Margin(4, 0, 4, 0)
                                )
                            }
                    )
                }
                Large -> {
                    rowBuilder.setLayout(
                        ActionElement.Layout(
                            width = MatchParent,
                            height = MatchParent,
                            gravity = CenterVertical
                        )
                    )
                    rowBuilder.addChild(
                        PlaceHolderActionElement.Builder()
                            .apply {
                                setType(PlaceHolderActionElement.Type.Icon)
                                setLayout(
                                    ActionElement.Layout(
                                        height = MatchParent,
                                        gravity = CenterVertical
                                    )
                                )
                                setMargin(ActionElement.Margin(8, 8, 8, 8))
                            }
                    )
                    rowBuilder.addChild(
                        PlaceHolderActionElement.Builder()
                            .apply {
                                setType(PlaceHolderActionElement.Type.Text)
                                setLayout(
                                    ActionElement.Layout(
                                        width = MatchParent,
                                        height = WrapContent
                                    )
                                )
                                setMargin(ActionElement.Margin(8, 16, 8, 16))
                            }
                    )
                }
            }
            // Every style ends with the same three calls, so the placeholder keeps the requested
            // style and action even though it has no real content.
            setElement(rowBuilder)
            setStyle(style)
            setAction(action)
        }.build()
    }

    // Builds a progress spinner layout for the given style.
    override fun create(
        action: ActionModel,
        actionViewStyle: ActionViewStyle,
        viewDefinitionStyle: ViewDefinitionStyle
    ): ActionElementViewDefinition {
        return when (actionViewStyle) {
            ActionViewStyle.Icon -> {
                ActionElementViewDefinition.Builder().apply {
                    setElement(
                        ProgressActionElement.Builder()
                            .apply {
                                setType(ProgressActionElement.Type.SpinnerIcon)
                                // In the Icon style nothing else shows the label, so it reaches
                                // the spinner only as alt text.
                                setAltText(viewDefinitionStyle.label)
                                this.setSecondaryProgress(
                                    viewDefinitionStyle.primaryColor ?: theme.getOnPrimaryColor(Controller.getContext())
                                )
                                this.setLayout(
                                    ActionElement.Layout(
                                        gravity = Center
                                    )
                                )
                                this.setPadding(ActionElement.Padding(8, 8, 8, 8))
                            }
                    )
                    setStyle(actionViewStyle)
                    setAction(action)
                }.build()
            }
            Small -> {
                ActionElementViewDefinition.Builder().apply {
                    setElement(
                        ActionElementRowLayout.Builder()
                            .apply {
                                setLayout(
                                    ActionElement.Layout(
                                        width = MatchParent,
                                        height = WrapContent,
                                        gravity = Center
                                    )
                                )
                                setMargin(ActionElement.Margin(8, 0, 8, 0))
                                addChild(
                                    ProgressActionElement.Builder()
                                        .apply {
                                            setType(ProgressActionElement.Type.SpinnerIcon)
                                            setAltText(viewDefinitionStyle.label)
                                            this.setSecondaryProgress(
                                                viewDefinitionStyle.primaryColor ?: theme.getOnPrimaryColor(Controller.getContext())
                                            )
                                            setPadding(ActionElement.Padding(4, 4, 4, 4))
                                        }
                                )
                                // The label beside the spinner uses the same color expression as
                                // the spinner's secondary progress, so both share one color.
                                addChild(
                                    TextActionElement.Builder()
                                        .apply {
                                            this.setText(viewDefinitionStyle.label)
                                            this.setTint(
                                                viewDefinitionStyle.primaryColor ?: theme.getOnPrimaryColor(Controller.getContext())
                                            )
                                            this.setTextGravity(CenterVertical)
                                            this.setLayout(
                                                ActionElement.Layout(
                                                    width = MatchParent,
                                                    height = MatchParent
                                                )
                                            )
                                        }
                                )
                            }
                    )
                    setStyle(actionViewStyle)
                    setAction(action)
                }.build()
            }
            Large -> {
                ActionElementViewDefinition.Builder().apply {
                    setElement(
                        ActionElementRowLayout.Builder()
                            .apply {
                                setLayout(
                                    ActionElement.Layout(
                                        width = MatchParent,
                                        height = MatchParent,
                                        gravity = CenterVertical
                                    )
                                )
                                // The spinner takes the slot the icon occupies in
                                // createLargeDefinition, as the first child ahead of the label.
                                addChild(
                                    ProgressActionElement.Builder()
                                        .apply {
                                            setType(ProgressActionElement.Type.SpinnerIcon)
                                            setAltText(viewDefinitionStyle.label)
                                            this.setSecondaryProgress(
                                                viewDefinitionStyle.primaryColor ?: theme.getOnPrimaryColor(Controller.getContext())
                                            )
                                            setPadding(ActionElement.Padding(8, 8, 8, 8))
                                            this.setLayout(ActionElement.Layout(gravity = Center))
                                        }
                                )
                                addChild(
                                    TextActionElement.Builder()
                                        .apply {
                                            this.setText(viewDefinitionStyle.label)
                                            this.setTint(viewDefinitionStyle.primaryColor ?: theme.getOnPrimaryColor(Controller.getContext()))
                                            this.setTextGravity(CenterVertical)
                                            setType(TextActionElement.Type.Title)
                                            this.setLayout(
                                                ActionElement.Layout(
                                                    width = MatchParent,
                                                    height = WrapContent
                                                )
                                            )
                                            // This matches the label padding in
                                            // createLargeDefinition: 16 at top and bottom, with
                                            // the sides left at their defaults.
                                            setPadding(ActionElement.Padding(top = 16, bottom = 16))
                                        }
                                )
                            }
                    )
                    setStyle(actionViewStyle)
                    setAction(action)
                }.build()
            }
        }
    }

    private fun createSmallDefinition(
        context: Context,
        model: ActionModel,
        style: ViewDefinitionStyle
    ): ActionElementViewDefinition {
        return ActionElementViewDefinition.Builder().apply {
            // Enabled small actions render as a button bound to the model. Disabled ones render as
            // plain text with no action on the element itself, only on the definition.
            if (style.isEnabled) {
                setElement(
                    ButtonActionElement.Builder()
                        .apply {
                            // Active actions get the filled Contained button and inactive ones the
                            // Outlined button.
                            setType(
                                if (style.isActive) ButtonActionElement.Type.Contained
                                else ButtonActionElement.Type.Outlined
                            )
                            setText(style.label)
                            // Color and on-color fall back independently. A style with
                            // primaryColor but no onPrimaryColor still takes the theme primary
                            // color as its on-color.
                            setColor(
                                style.primaryColor ?: theme.getForegroundColor(context)
                            )
                            setOnColor(
                                style.onPrimaryColor ?: theme.getPrimaryColor(context)
                            )
                            setAction(model)
                            setLayout(
                                ActionElement.Layout(
                                    width = MatchParent,
                                    height = MatchParent,
                                    gravity = Center
                                )
                            )
                            setPadding(
                                ActionElement.Padding(16, 0, 16, 0)
                            )
                            setMargin(
                                ActionElement.Margin(8, 0, 16, 0)
                            )
                        }
                )
            } else {
                setElement(
                    TextActionElement.Builder()
                        .apply {
                            setText(style.label)
                            // Disabled text falls back to the theme's active color, not the
                            // foreground color that the enabled button uses.
                            setTint(style.primaryColor ?: theme.getActiveColor(context))
                            setLayout(
                                ActionElement.Layout(
                                    width = MatchParent,
                                    height = WrapContent,
                                    gravity = CenterVertical
                                )
                            )
                            setMargin(
                                ActionElement.Margin(4, 0, 4, 0)
                            )
                            setTextGravity(Start)
                        }
                )
            }
            // The style is fixed to Small rather than taken from a parameter, because this builder
            // is reached only through the Small branch of createWithContext.
            setStyle(Small)
            setAction(model)
        }.build()
    }

    private fun createLargeDefinition(
        context: Context,
        model: ActionModel,
        style: ViewDefinitionStyle
    ): ActionElementViewDefinition {
        return ActionElementViewDefinition.Builder().apply {
            val row = ActionElementRowLayout.Builder()
                .apply {
                    setLayout(
                        ActionElement.Layout(
                            width = MatchParent,
                            height = MatchParent,
                            gravity = CenterVertical
                        )
                    )
                    addChild(
                        ImageActionElement.Builder()
                            .apply {
                                setType(ImageActionElement.Type.Icon)
                                // style.icon must be a drawable resource id in the context's
                                // package. Icon.createWithResource records the id, and it is
                                // resolved when the icon is loaded, not when this definition is
                                // built.
                                setImage(Icon.createWithResource(context, style.icon))
                                // An explicit primaryColor wins in every state. Only without it
                                // does the tint depend on isEnabled: foreground when enabled,
                                // background when disabled. The elvis applies to the whole if
                                // expression.
                                this.setTint(style.primaryColor ?: if (style.isEnabled) {
                                    theme.getForegroundColor(context)
                                } else {
                                    theme.getBackgroundColor(context)
                                })
                                setAltText(style.label)
                                setLayout(
                                    ActionElement.Layout(
                                        height = MatchParent,
                                        gravity = CenterVertical
                                    )
                                )
                                setMargin(ActionElement.Margin(8, 8, 8, 8))
                            }
                    )
                    addChild(
                        TextActionElement.Builder().apply {
                            setText(style.label)
                            setTextGravity(CenterVertical)
                            setLayout(
                                ActionElement.Layout(
                                    width = MatchParent,
                                    height = WrapContent
                                )
                            )
                            setPadding(ActionElement.Padding(top = 16, bottom = 16))
                        }
                    )
                }
            // Only an enabled large view is wrapped in a clickable element. A disabled one gets
            // the bare row and has no tap target at all, unlike the icon style, which keeps the
            // wrapper and turns tapping off.
            if (style.isEnabled) {
                setElement(
                    ClickableActionElement.Builder()
                        .apply {
                            setAction(model)
                            addChild(row)
                        }
                )
            } else {
                setElement(row)
            }
            // Fixed to Large for the same reason; this builder is reached only through the Large
            // branch of createWithContext.
            setStyle(Large)
            setAction(model)
        }.build()
    }

    private fun createIconDefinition(
        context: Context,
        model: ActionModel,
        style: ViewDefinitionStyle
    ): ActionElementViewDefinition {
        return ActionElementViewDefinition.Builder().apply {
            val element = ImageActionElement.Builder()
                .apply {
                    setType(ImageActionElement.Type.Icon)
                    setImage(
                        Icon.createWithResource(context, style.icon)
                    )
                    setTint(style.primaryColor ?: if (style.isEnabled) {
                        theme.getForegroundColor(context)
                    } else {
                        theme.getBackgroundColor(context)
                    })
                    setAltText(style.label)
                    setLayout(
                        ActionElement.Layout(
                            gravity = Center
                        )
                    )
                    setPadding(ActionElement.Padding(8, 8, 8, 8))
                }
            // The clickable wrapper is always present and setTappingEnabled carries the enabled
            // state, so enabled and disabled icons share one element tree.
            setElement(
                ClickableActionElement.Builder()
                    .apply {
                        setAction(model)
                        setTappingEnabled(style.isEnabled)
                        addChild(element)
                    }
            )
            setStyle(ActionViewStyle.Icon)
            setAction(model)
        }.build()
    }
}
