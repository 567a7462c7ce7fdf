/*
 * Turns inbox intents into streams of partial view states: a load fetches all messages, sorts
 * them, maps each to a view model, and emits Loading followed by Data or Empty, or Error on
 * failure. A position update emits a single Position state. The starting state shows loading, and
 * the initial intent is a Load.
 */
package com.pritelor.push.messages.view.model

import com.pritelor.push.messages.PushInbox
import com.pritelor.push.messages.data.model.Message
import com.pritelor.push.messages.view.intent.MviInboxIntent
import com.pritelor.push.messages.view.state.InboxViewState
import com.pritelor.push.messages.view.state.PartialInboxViewState

import io.reactivex.Observable

open class DefaultMviInboxViewModel(
    protected open val inbox: PushInbox,
    protected open val transformer: MessageViewModelTransformer
) : MviInboxViewModel() {

    override val initialState: InboxViewState = InboxViewState(loading = true)

    override val initialIntent: MviInboxIntent = MviInboxIntent.Load()

    override fun mapIntent(intent: MviInboxIntent): Observable<PartialInboxViewState> = when (intent) {
        is MviInboxIntent.Load -> loadInbox()
        is MviInboxIntent.UpdateListPosition -> updatePosition(intent)
    }

    /**
     * An empty sorted list becomes Empty rather than Data with no items, and onErrorReturn ends
     * the stream with Error instead of passing the failure on.
     */
    protected open fun loadInbox(): Observable<PartialInboxViewState> = inbox.allMessageUseCase.getAllMessages()
        .map { messages: List<Message> -> inbox.sortMessagesUseCase.sortMessages(messages) }
        .map { messages -> messages.map(transformer::transform) }
        .map { viewModels ->
            viewModels.ifEmpty { null }?.let { PartialInboxViewState.Data(it) } ?: PartialInboxViewState.Empty()
        }
        .startWith(PartialInboxViewState.Loading())
        .onErrorReturn(PartialInboxViewState::Error)

    protected open fun updatePosition(intent: MviInboxIntent.UpdateListPosition): Observable<PartialInboxViewState> =
        Observable.just(PartialInboxViewState.Position(intent.position))
}
