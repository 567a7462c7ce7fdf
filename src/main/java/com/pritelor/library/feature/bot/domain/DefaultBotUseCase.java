/*
 * Resolves a bot by id. A one-shot Flowable fetches the BotStore from the component at
 * subscription time. It flatMaps that store into the store's bot stream for the id, and maps each
 * DataBot into a DomainBot whose image URI comes from the Theme avatar lookup.
 */
package com.pritelor.library.feature.bot.domain;

import android.net.Uri;

import com.pritelor.library.feature.bot.BotComponent;
import com.pritelor.library.feature.bot.data.BotStore;
import com.pritelor.library.feature.bot.data.DataBot;
import com.selbero.azimov.model.Theme;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

public class DefaultBotUseCase implements BotUseCase {

    private final BotComponent component;

    public DefaultBotUseCase(final BotComponent component) {
        this.component = component;
    }

    private Flowable<BotStore> createStoreFlowable() {
        return Flowable.create(this::emitStore, BackpressureStrategy.BUFFER);
    }

    /**
     * Emits the store once and then completes; the cancel check only skips onNext if the
     * subscriber has already cancelled, but onComplete is sent in every case.
     */
    private void emitStore(final FlowableEmitter<BotStore> flowableEmitter) throws Exception {
        if (!flowableEmitter.isCancelled()) {
            flowableEmitter.onNext(component.getBotStore());
        }
        flowableEmitter.onComplete();
    }

    private Bot toDomainBot(final DataBot dataBot) {
        Bot result = null;

        if (dataBot != null) {
            Uri uri = Theme.getImageUri(dataBot.getAvatar());
            result = new DomainBot(dataBot.getGuid(), dataBot.getId(), dataBot.getName(), uri);
        }

        return result;
    }

    @Override
    public Flowable<Bot> observeBot(final long id) {
        return createStoreFlowable()
                .flatMap(botStore -> botStore.getBots(id))
                .map(this::toDomainBot);
    }


}
