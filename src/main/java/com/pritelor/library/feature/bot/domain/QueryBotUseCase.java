/*
 * Contract for bot queries: each query, started from text or from a stored message's guid, yields
 * a stream of inner message streams, and a separate stream exposes recent queries to other
 * observers.
 */
package com.pritelor.library.feature.bot.domain;

import com.pritelor.library.feature.bot.domain.message.DomainBotMessage;

import io.reactivex.Flowable;
import io.reactivex.Observable;

public interface QueryBotUseCase {

    Flowable<Flowable<DomainBotMessage>> startQueries(String senderGuid,
                                                      Bot bot,
                                                      String query);

    Flowable<Flowable<DomainBotMessage>> observeQueries(String senderGuid,
                                                        Bot bot,
                                                        String messageGuid);

    Observable<Flowable<DomainBotMessage>> getQueryStream();
}
