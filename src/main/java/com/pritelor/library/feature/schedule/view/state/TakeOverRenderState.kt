/*
 * Models a queue of take-over actions as a small state machine. Empty takes a first action and
 * becomes RenderReady, startRendering moves an active state to Rendering, and adding or removing
 * an action returns a new state object. Each state also owns a mutable tag map that putTag and
 * removeTag change in place. Both return the same instance so calls can be chained.
 */
package com.pritelor.library.feature.schedule.view.state

import com.pritelor.actions.api.ActionModel

sealed class TakeOverRenderState {
    // Arbitrary values attached to this state, keyed by tag
    private val tags: MutableMap<Any, Any> = mutableMapOf()
    fun <T> getTag(tag: Any): T? {
        // Returns null when nothing is stored under the tag.
        return tags[tag] as? T
    }

    fun removeTag(tag: Any): TakeOverRenderState {
        tags.remove(tag)
        return this
    }

    fun putTag(tag: Any, value: Any): TakeOverRenderState {
        tags[tag] = value
        return this
    }

    object Empty : TakeOverRenderState() {
        /**
         * The first action becomes current, and the set holds just that action.
         */
        override fun addAction(actionModel: ActionModel): TakeOverRenderState {
            return RenderReady(actionModel)
        }

        override fun removeAction(actionModel: ActionModel): TakeOverRenderState {
            return this
        }

        override fun startRendering(): TakeOverRenderState {
            return this
        }
    }

    abstract fun startRendering(): TakeOverRenderState
    abstract fun removeAction(actionModel: ActionModel): TakeOverRenderState
    abstract fun addAction(actionModel: ActionModel): TakeOverRenderState

    abstract class Active : TakeOverRenderState() {
        abstract val current: ActionModel
        abstract val actions: Set<ActionModel>
        override fun removeAction(actionModel: ActionModel): TakeOverRenderState {
            // Example: current A with actions {A, B}. Removing A gives RenderReady(B, {B}).
            // Removing B gives Rendering(A, {A}). Removing A from {A} gives Empty. "next" is
            // whatever the set iterates first, which for Kotlin's default sets is insertion order.
            val actions = this.actions - actionModel
            val next = actions.firstOrNull()
            return when {
                (actionModel == current) && next == null -> Empty
                actionModel == current && next != null -> RenderReady(next, actions)
                else -> Rendering(current, actions)
            }
        }

        override fun startRendering(): TakeOverRenderState {
            return Rendering(current, actions)
        }

        override fun addAction(actionModel: ActionModel): TakeOverRenderState {
            // Adding always yields Rendering, even from RenderReady, and keeps the current action.
            // A duplicate leaves the set unchanged because it is a Set.
            return Rendering(current, actions + actionModel)
        }
    }

    /**
     * By default the set contains only current, which is the shape Empty.addAction produces.
     */
    data class RenderReady(override val current: ActionModel, override val actions: Set<ActionModel> = setOf(current)) : Active()
    data class Rendering(override val current: ActionModel, override val actions: Set<ActionModel>) : Active()
}
