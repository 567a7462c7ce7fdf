package com.pritelor.actions.integration.domain

import com.pritelor.actions.api.ActionModel
import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onStart

class ActionsUseCase(
    private val nanoTime: () -> Long = System::nanoTime
) {
    data class Diff(
      val itemIds: Set<ObjectIdentifier>?,
      val addedIds: Set<ObjectIdentifier>?,
      val changedIds: Set<ObjectIdentifier>?,
      val removedIds: Set<ObjectIdentifier>?
    ) {
        fun mergeActions(actions: Map<ObjectIdentifier, Iterable<ActionModel>>): List<ActionModel> {
          val validatedAddedIds = addedIds ?: mutableSetOf()
          // Only actions keyed by an added id survive, so a diff with null addedIds always yields
          // an empty list.
          val filteredActions = actions.filter { validatedAddedIds.find { itemId -> it.key == itemId } != null }
          return filteredActions.values.flatten()
        }
    }
    sealed interface Request {
        data class Default(val actionModels: List<ActionModel>) : Request
    }

    fun addActions(
      diffs: Flow<Diff>,
      loadActions: (Set<ObjectIdentifier>) -> Flow<List<ActionModel>>
    ): Flow<Request> {
      return diffs
        .mapNotNull { it.addedIds }
        .filter { it.isNotEmpty() }
        .flatMapLatest { addedIds ->
          loadActions(addedIds).map { Request.Default(it) }
        }
    }

    fun apply(
      actionsFlow: Flow<Map<ObjectIdentifier, Iterable<ActionModel>>>,
      diffs: Flow<Diff>
    ): Flow<List<ActionModel>> {
      val merged = combineTransform(
        actionsFlow
          .filter { it.isNotEmpty() }
          // Start with no actions so that diffs are handled before the first actions arrive.
          .onStart { emit(emptyMap()) },
        diffs
      ) { actions, diff ->
        emit(diff.mergeActions(actions))
      }
      return channelFlow {
        merged.collect { send(it) }
      }
    }
}
