/*
 * Defines the closed set of intents for the schedule list. Wait carries no data, Load carries a
 * sessions filter, and UpdateListPosition carries an optional index. Action wraps a single action,
 * and ConsumeTakeOverAction pairs a take-over action with the next one. Each subclass with fields
 * writes out value equality and hashing over them. The base class keeps default equality, so the
 * Wait singleton compares by identity.
 */
package com.pritelor.library.feature.schedule.view.intent

import com.pritelor.actions.api.ActionModel
import com.pritelor.library.feature.schedule.api.data.model.SessionsFilter
import com.pritelor.mvi.intent.MviIntent

sealed class MviScheduleListIntent : MviIntent {
    
    object Wait : MviScheduleListIntent()
    
    /**
     * Equality delegates to SessionsFilter.equals, so two loads match exactly when that comparison
     * says their filters match.
     */
    class Load(val filter: SessionsFilter) : MviScheduleListIntent() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Load) return false
            
            if (filter != other.filter) return false
            
            return true
        }
        
        override fun hashCode(): Int {
            return filter.hashCode()
        }
        
        override fun toString(): String {
            return "Load(filter=$filter)"
        }
    }
    
    /**
     * The position defaults to null, and two intents with null positions compare equal.
     */
    class UpdateListPosition(val position: Int? = null) : MviScheduleListIntent() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UpdateListPosition) return false
            
            if (position != other.position) return false
            
            return true
        }
        
        override fun hashCode(): Int {
            // Null hashes to 0, which keeps the hash consistent with equals treating two nulls as
            // equal.
            return position?.hashCode() ?: 0
        }
        
        override fun toString(): String {
            return "UpdateListPosition(position=$position)"
        }
    }
    
    class Action(val actionModel: ActionModel) : MviScheduleListIntent() {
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
    
    class ConsumeTakeOverAction(
        val takeOverAction: ActionModel,
        val nextAction: ActionModel,
    ) : MviScheduleListIntent() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ConsumeTakeOverAction) return false
            
            if (takeOverAction != other.takeOverAction) return false
            if (nextAction != other.nextAction) return false
            
            return true
        }
        
        override fun hashCode(): Int {
            // Combines both hashes with multiplier 31, matching the two-field equality check
            // above.
            var result = takeOverAction.hashCode()
            result = 31 * result + nextAction.hashCode()
            return result
        }
        
        override fun toString(): String {
            return "ConsumeTakeOverAction(takeOverAction=$takeOverAction, nextAction=$nextAction)"
        }
    }
}
