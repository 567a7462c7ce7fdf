package com.pritelor.library.feature.bot.domain.additionalcontent

import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContent
import com.pritelor.library.feature.bot.data.additionalcontent.BotButton
import com.pritelor.library.feature.bot.data.additionalcontent.BotQuickReplyContent
import com.pritelor.library.feature.bot.data.additionalcontent.BotSuggestionAdditionalContent
import com.pritelor.library.feature.bot.data.additionalcontent.BotTileAdditionalContent
import com.pritelor.library.feature.bot.data.additionalcontent.BotTileButton
import com.pritelor.library.feature.bot.data.additionalcontent.BotTileImageContent

/**
 * A class responsible for transforming between bot additional content data models and the
 * domain additional content data models.
 */
internal open class AdditionalContentTransformer {

  //region Button

  private fun toBotButton(button: AdditionalContentButton) =
    BotButton(text = button.text)

  private fun toBotTileButton(button: TileButton) =
    BotTileButton(title = button.title, uri = button.uri)

  /**
   * valueOf matches by constant name, so both ScaleType enums must keep the same names. A constant
   * present on only one side throws IllegalArgumentException here instead of returning null.
   */
  private fun toBotTileImageContent(content: TileImageContent) =
    BotTileImageContent(
      url = content.url,
      scaleType = BotTileImageContent.ScaleType.valueOf(content.scaleType.name),
      accessibilityText = content.accessibilityText
    )

  private fun toAdditionalContentButton(button: BotButton) =
    AdditionalContentButton(text = button.text)

  private fun toTileButton(button: BotTileButton) =
    TileButton(title = button.title, uri = button.uri)

  /**
   * Same rule in reverse: a data-side ScaleType name with no domain constant of the same name
   * throws rather than dropping the content.
   */
  private fun toTileImageContent(content: BotTileImageContent) =
    TileImageContent(
      url = content.url,
      scaleType = TileImageContent.ScaleType.valueOf(content.scaleType.name),
      accessibilityText = content.accessibilityText
    )

  //endregion

  //region Additional Content

  /**
   * Converts a domain model [AdditionalContent] instance to a bot data model [BotAdditionalContent].
   *
   * @param additionalContent the domain model [AdditionalContent] instance to convert.
   * @return a valid [BotAdditionalContent] instance or null if the [additionalContent] can't be
   *         converted.
   */
  open fun toBotAdditionalContent(additionalContent: AdditionalContent): BotAdditionalContent? =
    when (additionalContent) {
      is QuickReplyContent -> {
        // map keeps button order, so buttons appear in the same order after conversion.
        val buttons = additionalContent.buttons.map { toBotButton(it) }
        BotQuickReplyContent(buttons = buttons)
      }
      is SuggestionButtonsContent -> {
        val buttons = additionalContent.buttons.map { toBotButton(it) }
        BotSuggestionAdditionalContent(buttons = buttons)
      }
      is TileAdditionalContent -> {
        // BotTileAdditionalContent is built empty and then filled by property assignment. Its
        // fields are set one by one rather than passed to a constructor.
        with (BotTileAdditionalContent()) {
          title = additionalContent.title
          button = toBotTileButton(additionalContent.button)
          description = additionalContent.description
          // A missing image stays null instead of becoming a default image.
          image = additionalContent.image?.let { toBotTileImageContent(it) }
          // with returns its last expression, so the filled instance must be the final line of the
          // block.
          this
        }
      }
      else -> {
        // Unknown content types yield null, and the list conversions drop them through mapNotNull.
        null
      }
    }

  /**
   * Converts a bot data model [BotAdditionalContent] instance to a domain model [AdditionalContent].
   *
   * @param botAdditionalContent the bot data model [BotAdditionalContent] to convert.
   * @return a valid [AdditionalContent] instance or null if the [botAdditionalContent] can't be
   *         converted.
   */
  open fun toAdditionalContent(botAdditionalContent: BotAdditionalContent): AdditionalContent? =
    when (botAdditionalContent) {
      is BotQuickReplyContent ->
        QuickReplyContent(buttons = botAdditionalContent.buttons.map { toAdditionalContentButton(it) })
      is BotSuggestionAdditionalContent ->
        SuggestionButtonsContent(buttons = botAdditionalContent.buttons.map { toAdditionalContentButton(it) })
      is BotTileAdditionalContent -> {
        // The tile button is always converted. Only description and image may be absent.
        TileAdditionalContent(
          title = botAdditionalContent.title,
          button = toTileButton(botAdditionalContent.button),
          description = botAdditionalContent.description,
          image = botAdditionalContent.image?.let { toTileImageContent(it) }
        )
      }
      else -> {
        // Unrecognised data types are skipped here rather than failing the whole message.
        null
      }
    }

  /**
   * Converts a list of domain model [AdditionalContent] instance to a list of bot data model
   * [BotAdditionalContent].
   *
   * @param additionalContents a list of domain model [AdditionalContent] instances to convert.
   * @return a valid list of [BotAdditionalContent] instances if at least one
   *         of the [additionalContents] can be converted, or null if none of the
   *         [additionalContents] can be converted.
   */
  open fun toBotAdditionalContents(additionalContents: List<AdditionalContent>?): List<BotAdditionalContent>? =
    additionalContents
      ?.mapNotNull { toBotAdditionalContent(it) }
      ?.takeIf { it.isNotEmpty() }

  /**
   * Converts a list of bot data model [BotAdditionalContent] instance to a list of domain model
   * [AdditionalContent].
   *
   * @param botAdditionalContents a list of bot data model [BotAdditionalContent] instances to
   *                              convert.
   * @return a valid list of [AdditionalContent] instances if at least one
   *         of the [botAdditionalContents] can be converted, or null if none of the
   *         [botAdditionalContents] can be converted.
   */
  open fun toAdditionalContents(botAdditionalContents: List<BotAdditionalContent>?): List<AdditionalContent>? =
    botAdditionalContents
      ?.mapNotNull { toAdditionalContent(it) }
      ?.takeIf { it.isNotEmpty() }

  //endregion
}
