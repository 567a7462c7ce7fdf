/*
 * Runs one ActionsUseCase.Diff through UpdatedActionsMapNotNullFlow, then
 * UpdatedActionsFilterFlow, then UpdatedActionsMapFlow. Every request they emit is collected with
 * toList inside runBlocking.
 */
package com.pritelor.actions

import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.actions.integration.domain.UpdatedActionsFilterFlow
import com.pritelor.actions.integration.domain.UpdatedActionsMapFlow
import com.pritelor.actions.integration.domain.UpdatedActionsMapNotNullFlow
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The action pipeline's flows, on a plain diff. */
class ActionFlowsTest {

    @Test
    fun aDiffsChangedIdsBecomeTheChangedRequestNotItsRemovedOnes() = runBlocking {
        val changed = ObjectIdentifier(ObjectType("session"), "1")
        val removed = ObjectIdentifier(ObjectType("session"), "2")
        // One id fills the first and third sets and another id fills only the fourth, so the
        // output shows which sets become the request.
        val diff = ActionsUseCase.Diff(setOf(changed), emptySet(), setOf(changed), setOf(removed))

        val requests = UpdatedActionsMapFlow(UpdatedActionsFilterFlow(UpdatedActionsMapNotNullFlow(flowOf(diff)))).toList()

        // Exactly one request is expected: a Changed request holding only the first id, with
        // nothing emitted for the other.
        assertEquals(listOf(ActionsUseCase.Request.Changed(setOf(changed))), requests)
    }
}
