/*
 * Base for schedule actions that open a link. Subclasses supply a LinkActionType and a view style,
 * and this class builds the rest around LinkActionModel. The source is created once, on first use,
 * from the type and repository. The view adapter and invoke use case are new objects on every
 * read. The take-over render is created once in the constructor from the analytics track use case.
 */
package com.pritelor.library.feature.schedule.actions

import android.content.Context
import com.pritelor.actions.api.ActionInvokeUseCase
import com.pritelor.actions.api.ActionProvider
import com.pritelor.actions.api.ActionSource
import com.pritelor.actions.api.ActionTakeOverRender
import com.pritelor.actions.api.ActionViewAdapter
import com.pritelor.actions.api.view.ViewDefinitionStyle
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.library.feature.schedule.actions.data.LinkActionModel
import com.pritelor.library.feature.schedule.actions.data.LinkActionSource
import com.pritelor.library.feature.schedule.actions.domain.LinkActionUseCase
import com.pritelor.library.feature.schedule.actions.view.LinkActionTakeOverRender
import com.pritelor.library.feature.schedule.actions.view.LinkActionViewAdapter
import com.pritelor.library.feature.schedule.data.ScheduleRepository

abstract class LinkActionProvider(repo: ScheduleRepository,
                                  private val context: Context,
                                  private val product: Product
                                  ): ActionProvider<LinkActionModel> {

    /**
     * Lazy, so the subclass's overridden type is read on first access and not while this
     * constructor is still running.
     */
    override val source: ActionSource<LinkActionModel> by lazy {
        LinkActionSource(type, repo)
    }

    abstract override val type: LinkActionType

    abstract fun getViewDefinitionStyle(): ViewDefinitionStyle

    /**
     * A new adapter is built on every read, using the subclass's current view style.
     */
    override val viewAdapter: ActionViewAdapter<LinkActionModel> get() {
        return LinkActionViewAdapter(context, getViewDefinitionStyle())
    }

    override val invokeUseCase: ActionInvokeUseCase<LinkActionModel> get() {
        return LinkActionUseCase()
    }

    /**
     * Final and assigned only in init, so subclasses cannot replace the analytics-backed renderer.
     */
    final override val takeOverRender: ActionTakeOverRender<LinkActionModel>

    init {
        // Looks up the AnalyticsComponent from the product by its class, once per provider.
        val atuc = product[AnalyticsComponent::class].analyticsTrackUseCase

        takeOverRender = LinkActionTakeOverRender(atuc)
    }
}
