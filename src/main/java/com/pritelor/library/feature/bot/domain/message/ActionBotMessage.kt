/*
 * Domain form of a bot message whose payload is a Uri held in data, with type fixed to "action".
 * Because type is declared in the body, the generated equals, hashCode and copy ignore it.
 */
package com.pritelor.library.feature.bot.domain.message

import android.net.Uri
import com.pritelor.library.feature.bot.domain.additionalcontent.AdditionalContent
import java.util.Date

data class ActionBotMessage(override val guid: String, override val messageStatus: String, override val intent: String?, override val receivedTimestamp: Date, override val sentTimestamp: Date, override val recipientGuid: String, override val senderGuid: String, override val text: String?, val data: Uri, override val conversationId: String?, override val context: String?, override val additionalContent: List<AdditionalContent>?) : DomainBotMessage<Uri> {
    override val type: String = "action"
}
