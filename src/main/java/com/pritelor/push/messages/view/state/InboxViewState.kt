/*
 * Complete inbox screen state built by partial-state reducers; the defaults mean not loading, no
 * messages, no error and no saved position.
 */
package com.pritelor.push.messages.view.state

import com.pritelor.mvi.model.MviListState
import com.pritelor.push.messages.view.model.MessageViewModel

data class InboxViewState(
    override val loading: Boolean = false,
    override val data: List<MessageViewModel> = emptyList(),
    override val error: Throwable? = null,
    override val position: Int? = null
) : MviListState<MessageViewModel>
