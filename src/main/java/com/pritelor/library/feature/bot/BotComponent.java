package com.pritelor.library.feature.bot;

import com.pritelor.library.feature.bot.data.BotApiServiceManager;
import com.pritelor.library.feature.bot.data.BotMessageStore;
import com.pritelor.library.feature.bot.data.BotResponseTransformer;
import com.pritelor.library.feature.bot.data.BotStore;
import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContentParser;
import com.pritelor.library.feature.bot.data.dataprovider.MessageDataProviderRegistry;
import com.pritelor.library.feature.bot.domain.BotMessageTransformerProvider;
import com.pritelor.library.feature.bot.domain.BotUpdateResponseUseCase;
import com.pritelor.library.feature.bot.domain.BotUseCase;
import com.pritelor.library.feature.bot.domain.MessageBotUseCase;
import com.pritelor.library.feature.bot.domain.QueryBotUseCase;
import com.pritelor.library.feature.bot.domain.SuggestionChipUseCase;
import com.pritelor.library.feature.bot.domain.additionalcontent.AdditionalContentTransformer;
import com.pritelor.library.feature.bot.domain.compound.CompoundItemFactory;
import com.pritelor.library.feature.bot.domain.message.DomainBotMessageFactory;
import com.pritelor.screen.ScreenComponent;

/**
 * Base interface for generic manual component registration.
 *
 */
public interface BotComponent extends ScreenComponent {

    /**
     * Get the api service manager.
     *
     * @return
     */
    public BotApiServiceManager getApiServiceManager();

    /**
     * Create a default response transformer implementation.
     *
     * @return a new instance of {@link BotResponseTransformer}
     */
    public BotResponseTransformer createResponseTransformer();

    /**
     * Get query bot use case.
     *
     * @return an instance of {@link QueryBotUseCase}
     */
    public QueryBotUseCase getQueryBotUseCase();

    /**
     * Create domain bot message factory.
     *
     * @return Get an instance of {@link DomainBotMessageFactory}
     */
    public DomainBotMessageFactory createDomainMessageFactory();

    /**
     * Get bot store.
     */
    public BotStore getBotStore();

    /**
     * Get an instance of {@link SuggestionChipUseCase}
     *
     * @return
     */
    public SuggestionChipUseCase getSuggestionChipUseCase();

    /**
     * Get an instance of {@link BotUseCase}.
     *
     * @return
     */
    public BotUseCase getBotUseCase();

    /**
     * Create additional content parser.
     *
     * @return an instance of {@link BotAdditionalContentParser}
     */
    public BotAdditionalContentParser createAdditionalContentParser();

    /**
     * Get message transformer provider.
     *
     * @return an instance of {@link BotMessageTransformerProvider}
     */
    public BotMessageTransformerProvider getMessageTransformerProvider();

    /**
     * Get compound item factory.
     *
     * @return an instance of a {@link CompoundItemFactory}
     */
    public CompoundItemFactory getCompoundItemFactory();

    /**
     * Get generic bot config.
     *
     * @return an instance of {@link Config}
     */
    public Config getConfig();

    /**
     * Get an instance of {@link BotUpdateResponseUseCase}.
     *
     * @return
     */
    public BotUpdateResponseUseCase getUpdateResponseUseCase();

    /**
     * Get an instance of {@link MessageDataProviderRegistry}
     *
     * @return
     */
    public MessageDataProviderRegistry getMessageDataProviderRegistry();

    /**
     * Create an instance of {@link AdditionalContentTransformer}
     *
     * @return
     */
    public AdditionalContentTransformer createAdditionalContentTransformer();

    /**
     * Create an instance of {@link MessageBotUseCase}
     *
     * @return
     */
    public MessageBotUseCase getMessageBotUseCase();

    /**
     * Get the bot message database store
     *
     * @return
     */
    public BotMessageStore getBotMessageStore();
}
