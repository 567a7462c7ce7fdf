/*
 * Converts domain bot messages into the view-layer message data used by the chat list.
 * transformMessages maps each emitted message by its class and type: compound results become
 * items, built with session formatting for session results and the plain builder otherwise. Action
 * messages keep their data, tile-type messages go through the tile builder, and anything else
 * becomes plain text data. The per-thread date formats and the injected Config feed only the
 * session formatting.
 */
package com.pritelor.library.feature.bot.view

import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView
import com.pritelor.library.feature.bot.Config
import com.pritelor.library.feature.bot.domain.additionalcontent.TileAdditionalContent
import com.pritelor.library.feature.bot.domain.additionalcontent.TileImageContent
import com.pritelor.library.feature.bot.domain.compound.CompoundBotMessage
import com.pritelor.library.feature.bot.domain.compound.CompoundBotResult
import com.pritelor.library.feature.bot.domain.compound.SessionCompoundBotResult
import com.pritelor.library.feature.bot.domain.message.ActionBotMessage
import com.pritelor.library.feature.bot.domain.message.DomainBotMessage
import com.pritelor.library.feature.bot.view.chat.ActionMessageData
import com.pritelor.library.feature.bot.view.chat.ChatMessageData
import com.pritelor.library.feature.bot.view.chat.CompoundChatMessageData
import com.pritelor.library.feature.bot.view.chat.CompoundItem
import com.pritelor.library.feature.bot.view.chat.SessionCompoundItem
import com.pritelor.library.feature.bot.view.chat.TileChatMessageData
import com.selbero.azimov.R
import com.selbero.azimov.util.DateUtil
import io.reactivex.Flowable
import java.text.SimpleDateFormat
import java.util.Locale

class MessageDataTransformer(private val config: Config) {

  /**
   * SimpleDateFormat is not thread-safe, so each thread that formats session dates gets its own
   * instance; the day pattern uses the device locale but the configured time zone.
   */
  private val dayFormat: ThreadLocal<SimpleDateFormat> =
    object : ThreadLocal<SimpleDateFormat>() {
      override fun initialValue(): SimpleDateFormat? {
        val format = SimpleDateFormat("MMMM d, yyyy", Locale.getDefault())
        format.timeZone = DateUtil.getConfiguredTimeZone()
        return format
      }
    }

  /**
   * Same per-thread approach for the time-of-day format, built by DateUtil against the configured
   * zone.
   */
  private val timeFormat: ThreadLocal<SimpleDateFormat> =
    object : ThreadLocal<SimpleDateFormat>() {
      override fun initialValue(): SimpleDateFormat {
        return DateUtil.createTimeFormat(DateUtil.getConfiguredTimeZone())
      }
    }

  /**
   * Null or empty subtitles become a dash so the row never shows a blank subtitle; title, picture
   * and link pass through unchanged.
   */
  private fun createCompoundItem(result: CompoundBotResult): CompoundItem {
    var subtitle = result.subtitle
    if (TextUtils.isEmpty(subtitle)) {
      subtitle = " – "
    }

    return CompoundItem(
      result.title,
      subtitle,
      result.pictureUri,
      R.drawable.ic_bot_result_placeholder,
      result.link
    )
  }

  /**
   * Day, time and location each fall back to a dash when their source is missing. With start
   * formatted as S and end as E the time reads "S – E", or just "S" without an end. A TBA session
   * shows the configured message even when it has dates.
   */
  private fun createSessionCompoundItem(
    result: SessionCompoundBotResult
  ): CompoundItem {
    var day = " – "
    var time = " – "

    if (result.startDate != null) {
      day = dayFormat.get()?.format(result.startDate) ?: day
    }

    if (result.isTba) {
      time = config.sessionTbaMessage
    } else if (result.startDate != null) {
      val sb = StringBuilder()
      timeFormat.get()?.format(result.startDate)?.let { sb.append(it) }
      if (result.endDate != null) {
        val end = timeFormat.get()?.format(result.endDate)
        if (end != null) {
          sb.append(" – ")
          sb.append(end)
        }
      }

      // Show the zone name when the device zone differs from the configured one
      if (!config.isFeatureEnabled && DateUtil.getDefaultTimeZone() != DateUtil.getConfiguredTimeZone()) {
        // The zone suffix needs the config feature flag to be off as well as the two zones to
        // differ.
        sb.append(" ")
        sb.append(DateUtil.currentConfiguredZoneName())
      }

      time = sb.toString()
    }

    val location = if (result.location.isNullOrEmpty()) " – " else result.location

    return SessionCompoundItem(
      result.title,
      result.subtitle,
      result.pictureUri,
      R.drawable.ic_bot_session_placeholder,
      result.link,
      day,
      time,
      location
    )
  }

  /**
   * Only the first tile entry among the additional content is used; with none, or no additional
   * content at all, plain text data is returned. Image URI, scale type and description are null
   * when the tile has no image, and unrecognised scale types also map to null.
   */
  private fun createChatMessageData(
    message: DomainBotMessage<*>,
    status: Int
  ): ChatMessageData {
    val tileContents = message.additionalContent
      ?.filterIsInstance<TileAdditionalContent>()
      ?.firstOrNull()

    return when (tileContents) {
      null -> ChatMessageData(
        text = message.text,
        state = status
      )
      else -> {
        TileChatMessageData(
          text = message.text,
          viewType = status,
          imageUri = tileContents.image?.url?.let { Uri.parse(it) },
          scaleType = when (tileContents.image?.scaleType) {
            TileImageContent.ScaleType.CENTER -> ImageView.ScaleType.FIT_CENTER
            TileImageContent.ScaleType.CROPPED -> ImageView.ScaleType.CENTER_CROP
            else -> null
          },
          imageDescription = tileContents.image?.accessibilityText,
          title = tileContents.title,
          description = tileContents.description,
          buttonText = tileContents.button.title,
          buttonAction = Uri.parse(tileContents.button.uri)
        )
      }
    }
  }

  // 0 = pending, 2 = success, 1 = anything else
  fun statusCode(status: String): Int {
    return when (status) {
      "pending" -> 0
      "success" -> 2
      else -> 1
    }
  }

  /**
   * Each emission is mapped on its own, and cache() replays the mapped results to later
   * subscribers, so the mapping and date formatting run once per emission rather than once per
   * subscriber.
   */
  fun transformMessages(
    domainBotMessage: Flowable<DomainBotMessage<*>>
  ): Flowable<ChatMessageData> {
    return domainBotMessage.map {
      val status = statusCode(it.messageStatus)

      when (it) {
        is CompoundBotMessage -> CompoundChatMessageData(
          it.text,
          status,
          it.safeResults
            .map { result ->
              when (result) {
                is SessionCompoundBotResult -> createSessionCompoundItem(result)
                else -> createCompoundItem(result)
              }
            }
        )
        is ActionBotMessage -> ActionMessageData(
          it.text,
          status,
          it.data
        )
        else -> {
          // Other messages get tile data only when their type is exactly "tile"; even then
          // createChatMessageData falls back to plain data if no tile content is attached.
          if ("tile" == it.type) {
            createChatMessageData(it, status)
          } else {
            ChatMessageData(
              text = it.text,
              state = status
            )
          }
        }
      }
    }.cache()
  }
}
