package com.pritelor.library.feature.bot.data;

import io.reactivex.Flowable;

/**
 * Defines a manager that routes bot queries to registered {@link
 * BotApiService} instances.
 */

public interface BotApiServiceManager {

    /**
     * Runs a query against the service registered for a host.
     *
     * @param hostQuery the host identifier for the API service to
     *     query
     * @param botQuery  the query to run against the bot
     * @return the bot message response
     */
    Flowable<BotApiServiceResponse> query(String hostQuery, BotQuery botQuery);

    /**
     * Registers a bot service for the host identifier provided.
     *
     * @param hostQuery the host identifier to serve
     * @param service   the service to register
     */
    void registerService(String hostQuery, BotApiService service);

}
