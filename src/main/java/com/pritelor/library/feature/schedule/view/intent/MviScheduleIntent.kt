/*
 * Defines the closed set of intents a schedule MVI model can receive. They are a bare load, an
 * auth state change, a position update, an action, and consuming a take-over action together with
 * the action that follows it. Every subclass that carries data writes out value equality, hashing
 * and toString over its fields, so intents with equal fields compare equal. The sealed base
 * compares by runtime class, which gives the Load object class-based equality.
 */
package com.pritelor.library.feature.schedule.view.intent

import com.pritelor.actions.api.ActionModel
import com.pritelor.library.feature.schedule.api.domain.model.AuthState
import com.pritelor.library.feature.schedule.view.model.position.PositionViewModel
import com.pritelor.mvi.intent.MviIntent

sealed class MviScheduleIntent : MviIntent {
    
    object Load : MviScheduleIntent()
    
    class AuthChange(val state: AuthState) : MviScheduleIntent() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AuthChange) return false
            
            if (state != other.state) return false
            
            return true
        }
        
        override fun hashCode(): Int {
            return state.hashCode()
        }
        
        override fun toString(): String {
            return "AuthChange(state=$state)"
        }
    }
    
    class UpdatePosition(val position: PositionViewModel) : MviScheduleIntent() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UpdatePosition) return false
            
            if (position != other.position) return false
            
            return true
        }
        
        override fun hashCode(): Int {
            return position.hashCode()
        }
        
        override fun toString(): String {
            return "UpdatePosition(position=$position)"
        }
    }
    
    class Action(val actionModel: ActionModel) : MviScheduleIntent() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Action) return false
            
            if (actionModel != other.actionModel) return false
            
            return true
        }
        
        override fun hashCode(): Int {
            return actionModel.hashCode()
        }
        
        override fun toString(): String {
            return "Action(actionModel=$actionModel)"
        }
    }
    
    /**
     * Two instances are equal only when both the take-over action and the next action are equal.
     */
    class ConsumeTakeOverAction(
        val takeOverAction: ActionModel,
        val nextAction: ActionModel,
    ) : MviScheduleIntent() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ConsumeTakeOverAction) return false
            
            if (takeOverAction != other.takeOverAction) return false
            if (nextAction != other.nextAction) return false
            
            return true
        }
        
        override fun hashCode(): Int {
            // Folds the two hashes with multiplier 31, so swapping the two actions usually changes
            // the hash.
            var result = takeOverAction.hashCode()
            result = 31 * result + nextAction.hashCode()
            return result
        }
        
        override fun toString(): String {
            return "ConsumeTakeOverAction(takeOverAction=$takeOverAction, nextAction=$nextAction)"
        }
    }
    
    /**
     * Every subclass with fields replaces this, so in practice it serves only Load, which equals
     * anything of its own class.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null argument yields a null class, so equals(null) is false.
        return javaClass == other?.javaClass
    }
    
    override fun hashCode(): Int {
        return javaClass.hashCode()
    }
}
