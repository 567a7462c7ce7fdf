/*
 * Adapts interests to the generic action framework by supplying the interest action type, active
 * predicate, view adapter, data source and invoke use case.
 */
package com.pritelor.interests.action

import android.content.Context
import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.actions.api.ActionInvokeUseCase
import com.pritelor.actions.api.ActionProvider
import com.pritelor.actions.api.ActionSource
import com.pritelor.actions.api.ActionTakeOverRender
import com.pritelor.actions.api.ActionType
import com.pritelor.actions.api.ActionViewAdapter
import com.pritelor.interests.InterestActionActivePredicate
import com.pritelor.interests.InterestsComponent
import com.pritelor.interests.action.data.InterestActionModel
import com.pritelor.interests.action.data.InterestActionSource
import com.pritelor.interests.action.domain.InterestActionUseCase
import com.pritelor.interests.action.view.InterestActionViewAdapter

class InterestActionProvider(private val context: Context,
                             private val interestsComponent: InterestsComponent) :
        ActionProvider<InterestActionModel> {

    /**
     * No take-over renderer is supplied for interest actions.
     */
    override val takeOverRender: ActionTakeOverRender<InterestActionModel>? = null

    override val type: ActionType = InterestActionType

    override val activePredicate: ActionActivePredicate = InterestActionActivePredicate

    /**
     * Lazy, so the action config is read from the component on first access and that adapter is
     * reused by this provider afterwards.
     */
    override val viewAdapter: ActionViewAdapter<InterestActionModel> by lazy {
        InterestActionViewAdapter(context, interestsComponent.getInterestActionConfig())
    }

    /**
     * Built once on first access, so a single repository instance from the component backs all
     * source calls.
     */
    override val source: ActionSource<InterestActionModel> by lazy {
        InterestActionSource(interestsComponent.createInterestsRepository())
    }

    /**
     * Created lazily around a use case from the component, so nothing is built until an action is
     * first invoked.
     */
    override val invokeUseCase: ActionInvokeUseCase<InterestActionModel> by lazy {
        InterestActionUseCase(interestsComponent.createInterestUseCase())
    }
}
