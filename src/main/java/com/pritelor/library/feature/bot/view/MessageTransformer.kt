/*
 * Builds ChatMessage view models from domain bot messages, choosing avatar, fallback drawable and
 * type flags by who sent each message. Identity state, meaning the user guid and picture and the
 * bot guid and picture, lives in volatile fields. These are filled by the user stream subscribed
 * in the constructor and by bindBot, and buildChatMessage reads whatever is set at call time.
 * Payload conversion is delegated to MessageDataTransformer.
 */
package com.pritelor.library.feature.bot.view

import android.content.Context
import android.net.Uri
import com.pritelor.core.user.User
import com.pritelor.library.feature.bot.data.BotUtil
import com.pritelor.library.feature.bot.domain.Bot
import com.pritelor.library.feature.bot.domain.message.DomainBotMessage
import com.pritelor.library.feature.bot.view.chat.ChatMessage
import com.selbero.azimov.R
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

/**
 * This class transforms [DomainBotMessage] domain messages into [ChatMessage]s for the UI. It also automatically
 * listens to user updates so the UI can be properly updated when the user logs in or and out.
 */
class MessageTransformer(
  context: Context,
  userObservable: Observable<User>,
  private val messageDataTransformer: MessageDataTransformer
) {
  @Volatile private var userGuid: String? = null
  @Volatile private var profileUri: Uri? = null
  @Volatile private var botGuid: String? = null
  @Volatile private var botUri: Uri? = null
  /**
   * A sender matching this id is also treated as the current user.
   */
  private val anonymousGuid: String = BotUtil.anonymousId(context)
  private val userSubscription: Disposable

  init {
    // Updates are applied on the main thread. Errors from the user stream end the subscription
    // without crashing, and dispose() stops it otherwise.
    userSubscription = userObservable.observeOn(AndroidSchedulers.mainThread()).subscribeBy(
      onError = {},
      onNext = { updateFromUser(it) }
    )
  }

  /**
   * Each known type maps to a distinct single-bit value, so ownTypeFlags can OR in its extra bit
   * without collision; unknown types get 1.
   */
  private fun typeFlags(message: DomainBotMessage<*>): Int {
    return when (message.type) {
      "action" -> 256
      "compound" -> 16
      "tile" -> 65536
      "suggestion" -> 4096
      else -> 1
    }
  }

  // Messages sent by the current user carry the extra 0x01000000 flag
  private fun ownTypeFlags(message: DomainBotMessage<*>): Int {
    return 0x01000000 or typeFlags(message)
  }

  /**
   * A user without a profile picture URL leaves the previous profileUri untouched, while a null
   * user clears both the picture and the guid.
   */
  @Synchronized private fun updateFromUser(user: User?) {
    if (user != null) {
      val profile = user.profile
      if (profile != null) {
        val profilePictureUrl = profile.pictureUrl
        if (profilePictureUrl != null) {
          profileUri = Uri.parse(profilePictureUrl)
        }
      }

      userGuid = BotUtil.attendeeId(user)
    } else {
      profileUri = null
      userGuid = null
    }
  }

  fun dispose() = userSubscription.dispose()

  /**
   * Bot fields are written first. The user Maybe is subscribed only after the bot Single succeeds,
   * and an empty Maybe leaves the user fields unchanged.
   */
  fun bindBot(bot: Single<Bot>, user: Maybe<User>): Completable {
    return bot.map {
      botGuid = it.key
      botUri = it.imageUri
    }.ignoreElement().andThen(
      user.map { updateFromUser(it) }.ignoreElement()
    )
  }

  fun toChatMessage(domainBotMessage: DomainBotMessage<*>): ChatMessage {
    // Only messages whose type is not "simple" get a payload stream; simple ones pass an empty
    // Flowable, so no data item is produced for them.
    return if ("simple" != domainBotMessage.type) {
      buildChatMessage(domainBotMessage, Flowable.just(domainBotMessage))
    } else {
      buildChatMessage(domainBotMessage, Flowable.empty())
    }
  }

  fun buildChatMessage(
    message: DomainBotMessage<*>,
    botMessage: Flowable<DomainBotMessage<*>>
  ): ChatMessage {
    var ownFlags = typeFlags(message)
    var pictureUri: Uri?
    val fallbackDrawableId: Int

    // The own-message check runs before the bot check, so a guid matching both counts as the
    // user's; any other sender gets the placeholder and no picture.
    when {
      message.senderGuid == anonymousGuid || message.senderGuid == userGuid -> {
        ownFlags = ownTypeFlags(message)
        fallbackDrawableId = R.drawable.ic_avatar_placeholder
        pictureUri = profileUri
      }
      message.senderGuid == botGuid -> {
        fallbackDrawableId = R.drawable.ic_bot_avatar
        pictureUri = botUri
      }
      else -> {
        fallbackDrawableId = R.drawable.ic_avatar_placeholder
        pictureUri = null
      }
    }


    return ChatMessage(
      message.guid,
      message.senderGuid,
      pictureUri,
      fallbackDrawableId,
      ownFlags,
      message.text,
      messageDataTransformer.statusCode(message.messageStatus),
      messageDataTransformer.transformMessages(
        domainBotMessage = botMessage
      )
    )
  }
}
