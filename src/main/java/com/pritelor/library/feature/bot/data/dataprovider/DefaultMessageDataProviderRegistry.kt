/*
 * Resolves data providers for bot messages. Compound-data providers are looked up by the URI path
 * of an action message, and action providers by matching the message intent against the sender's
 * actions from the bot store. Action streams are cached per sender GUID and dropped after each
 * database update.
 */
package com.pritelor.library.feature.bot.data.dataprovider

import com.pritelor.library.feature.bot.BotComponent
import com.pritelor.library.feature.bot.data.ActionBotMessageData
import com.pritelor.library.feature.bot.data.BotAction
import com.pritelor.library.feature.bot.data.BotMessage
import com.pritelor.library.feature.bot.data.BotStore
import com.pritelor.library.feature.bot.data.BotUtil
import com.pritelor.library.feature.bot.data.CompoundBotMessageData
import com.selbero.azimov.model.Model
import io.reactivex.Flowable
import io.reactivex.Maybe
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap

internal class DefaultMessageDataProviderRegistry(private val component: BotComponent) :
        MessageDataProviderRegistry, Model.OnDatabaseUpdateCompleteListener {

    private var store: BotStore = component.botStore
    private val providers: Map<String, Lazy<BotMessageDataProvider<CompoundBotMessageData>>> =
            LinkedHashMap()

    private val actionFlowables = ConcurrentHashMap<String, Flowable<BotAction>>()

    /**
     * One cached stream per sender lets later lookups reuse its actions; a GUID that doesn't parse
     * as a bot ID gives an empty stream.
     */
    private fun getActions(senderGuid: String): Flowable<BotAction> =
            actionFlowables[senderGuid] ?: BotUtil.parseBotId(senderGuid)?.let {
                store.getActions(it).cache().apply {
                    actionFlowables[senderGuid] = this
                }
            } ?: Flowable.empty()

    override fun getDataProvider(message: BotMessage):
            Maybe<BotMessageDataProvider<CompoundBotMessageData>> {
        val data = message.data
        return Maybe.create { emitter ->
            if (data is ActionBotMessageData) {
                // A null URI path is looked up as the empty string.
                providers[data.uri.path ?: ""]?.value?.let {
                    emitter.onSuccess(it)
                }
            }
            // Has no effect after onSuccess; with no match it ends the Maybe empty.
            emitter.onComplete()
        }
    }

    /**
     * Takes the first action with the same intent; with none, the Maybe completes empty.
     */
    override fun getActionDataProvider(message: BotMessage):
            Maybe<BotMessageDataProvider<ActionBotMessageData>> =
            getActions(message.senderGuid).filter { it.intent == message.intent }.firstElement()
                    .map { DefaultActionDataProvider(it, component.config) }

    override fun onDatabaseUpdateComplete() {
        // Cleared before the store is swapped, so streams cached from the old store are not
        // reused.
        actionFlowables.clear()
        store = component.botStore
    }

}
