/*
 * Contract for observing a single bot by its numeric id as a Flowable.
 */
package com.pritelor.library.feature.bot.domain;

import io.reactivex.Flowable;

public interface BotUseCase {


    Flowable<Bot> observeBot(long id);


}
