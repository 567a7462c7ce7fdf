/*
 * Sets up the bot's API layer when the lazy initializer runs for a BotComponent. A fresh API
 * config and the component's additional content parser are handed to a new API service. That
 * service is then registered with the component's service manager under a fixed name.
 */
package com.pritelor.library.feature.bot;

import com.pritelor.core.LazyInitializer;
import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContentParser;
import com.pritelor.library.feature.bot.data.ebapiservice.EbBotApiConfig;
import com.pritelor.library.feature.bot.data.ebapiservice.EbBotApiService;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.Model;

/**
 * Lazy initializer for bot component
 *
 */
public class BotLazyInitializer extends LazyInitializer<BotComponent> {

    /**
     * @see LazyInitializer#initialize
     */
    @Override
    protected void initialize(BotComponent screenComponent) {
        EbBotApiConfig eventbaseBotApiConfig = new EbBotApiConfig();
        BotAdditionalContentParser additionalContentParser = screenComponent.createAdditionalContentParser();
        // The config is added as a Model database update listener, so it is notified when a
        // database update completes.
        Model.addDatabaseUpdateListener(eventbaseBotApiConfig);

        EbBotApiService eventbaseBotApiService = new EbBotApiService(Controller.getAppContext(),
                eventbaseBotApiConfig, additionalContentParser);
        // GenericBotComponent caches its service manager on first use, so this registration is
        // seen by every later caller of getApiServiceManager on that component.
        screenComponent.getApiServiceManager().registerService("eventbase", eventbaseBotApiService);
    }
}
