/*
 * Runs a question against each source registered for a bot and returns a stream of inner message
 * streams. The query first takes the conversation id and context of the bot's latest stored
 * message. A pending message is then stored and shown at once while the sources are queried. The
 * responses update that pending message and are also turned into further messages that are stored.
 * Each built stream is pushed into a replay subject that keeps at most ten items for thirty
 * seconds, so later observers of getQueryStream see recent queries.
 */
package com.pritelor.library.feature.bot.domain;

import com.pritelor.library.feature.bot.BotComponent;
import com.pritelor.library.feature.bot.data.BotApiServiceResponse;
import com.pritelor.library.feature.bot.data.BotMessage;
import com.pritelor.library.feature.bot.data.BotQuery;
import com.pritelor.library.feature.bot.data.BotResponseTransformer;
import com.pritelor.library.feature.bot.data.BotSource;
import com.pritelor.library.feature.bot.data.BotUtil;
import com.pritelor.library.feature.bot.data.FailedApiServiceResponse;
import com.pritelor.library.feature.bot.data.ebapiservice.BotApiNetworkException;
import com.pritelor.library.feature.bot.domain.message.DomainBotMessage;
import com.pritelor.library.feature.bot.domain.message.DomainBotMessageFactory;
import com.pritelor.library.feature.bot.domain.message.SimpleBotMessage;
import com.selbero.azimov.util.Log;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.ReplaySubject;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

public class DefaultQueryBotUseCase implements QueryBotUseCase {

    private final BotComponent component;
    private final BotMessageTransformerProvider transformerProvider;
    private final BotResponseTransformer responseTransformer;
    /**
     * Shared by all queries; holds recent inner streams for getQueryStream subscribers.
     */
    private final ReplaySubject<Flowable<DomainBotMessage>> relaySubject;

    public DefaultQueryBotUseCase(final BotComponent component) {
        this.component = component;
        this.transformerProvider = component.getMessageTransformerProvider();
        this.responseTransformer = component.createResponseTransformer();
        // Replay is bounded by both age and count: items older than RELAY_TTL_SECONDS, or beyond
        // the last RELAY_MAX_EVENTS, are not replayed. The io scheduler supplies the clock for the
        // age check.
        this.relaySubject = ReplaySubject.createWithTimeAndSize(
                RELAY_TTL_SECONDS,
                TimeUnit.SECONDS,
                Schedulers.io(),
                RELAY_MAX_EVENTS);
    }

    /**
     * Builds a "simple" message with status "pending", no intent and no additional content,
     * stamped with one timestamp as both sent and received, and stores it through updateMessage.
     * mergeQueryResults passes the bot key as the recipient.
     */
    private Publisher sendPendingMessage(final String senderGuid,
                                         final String recipientGuid,
                                         BotQuery query) throws Exception {
        final Date now = new Date();
        // The guid is derived from sender, question, recipient and the same timestamp used for both
        // sent and received, so two questions sent in the same millisecond get distinct guids.
        String guid = BotUtil.hashMessageKey(senderGuid + query.getQuery(), recipientGuid, now);

        String text = query.getQuery();
        String conversationId = query.getConversationId();
        String context = query.getContext();

        // Now need to add this marked as PENDING!
        DomainBotMessage pendingMessage = new SimpleBotMessage(
                guid,
                "simple",
                "pending",
                null,
                now,
                now,
                recipientGuid,
                senderGuid,
                text,
                conversationId,
                context,
                null);

        return component.getMessageBotUseCase()
                .updateMessage(pendingMessage);
    }

    /**
     * Deferred so that the timestamp and guid are computed at subscription, not when the stream is
     * assembled.
     */
    private Flowable<DomainBotMessage> deferPendingMessage(final String senderGuid,
                                                           final String recipientGuid,
                                                           BotQuery query) {
        return Flowable.defer(() -> sendPendingMessage(senderGuid, recipientGuid, query));
    }

    /**
     * If the bot has a latest message, its conversation id and context go into the query;
     * otherwise the query carries only the text. Emits one BotQuery unless the lookup fails.
     */
    private Flowable<BotQuery> buildQuery(final Bot bot, final String queryText) {
        Flowable<BotQuery> queryFlowable = component.getMessageBotUseCase()
                .findLatestMessage(bot)
                .map(
                        lastMessage -> new BotQuery(
                                queryText,
                                lastMessage.getConversationId(),
                                lastMessage.getContext()))
                .defaultIfEmpty(new BotQuery(queryText))
                .toFlowable();
        return queryFlowable;
    }

    /**
     * The returned stream first emits the inner stream from mergeQueryResults, then one
     * single-item inner stream per further result. publish().autoConnect(2) shares one upstream
     * and starts it only when two subscribers are attached. queryAndRelay provides both: the relay
     * subscription and the caller's flatMap.
     */
    private Flowable<Flowable<DomainBotMessage>> startQueryStream(final String senderGuid,
                                                                  final Bot bot,
                                                                  BotQuery botQuery) {
        // First get the source for this bot.

        DomainBotMessageFactory transformFactory = component.createDomainMessageFactory();
        MessageBotUseCase transformMessageUseCase = component.getMessageBotUseCase();
        BotUpdateResponseUseCase transformResponseUseCase = component.getUpdateResponseUseCase();

        // Queries each source in order, and any error becomes a single FailedApiServiceResponse
        // that ends the stream. cache() lets the pending merge and the further results share one
        // set of source calls instead of querying every source twice.
        Flowable<BotApiServiceResponse> sourceFlowable = component.getBotStore()
                .getSources(bot.getId())
                .concatMap(botSource -> fetchFromSource(botQuery, botSource))
                .onErrorReturnItem(new FailedApiServiceResponse())
                .cache();

        // Each response is transformed into stored form, passed through the bot's transformer,
        // made a domain message, written with updateMessage, and wrapped as its own inner stream.
        Flowable<Flowable<DomainBotMessage>> pendingResults = sourceFlowable
                .concatMap((Function<BotApiServiceResponse, Publisher<BotMessage>>) input -> transformResponse(senderGuid, bot, input))
                .compose((FlowableTransformer<BotMessage, BotMessage>) transformerProvider.invoke(bot))
                .concatMap(transformFactory::createMessage)
                .concatMap(transformMessageUseCase::updateMessage)
                .map(resultMessage -> Flowable.defer(() -> Flowable.just(resultMessage)));

        // Immediately show a pending message!
        return Flowable.defer(() -> mergeQueryResults(senderGuid, bot, botQuery, sourceFlowable, transformResponseUseCase, transformMessageUseCase))
                .concatWith(pendingResults)
                .publish()
                .autoConnect(2);
    }

    /**
     * Recovers only from BotApiNetworkException, by re-emitting the cached pending message with a
     * failed response applied; every other error passes on.
     */
    private Function<Throwable, Publisher<DomainBotMessage<?>>> retryOnNetworkError(
            final Flowable<DomainBotMessage> pendingFlowable,
            final BotUpdateResponseUseCase responseUseCase) {
        return (Throwable throwable) -> {
            if (throwable instanceof BotApiNetworkException) {
                // On network errors, update the pending messages with a failed response
                return pendingFlowable
                        .map(input -> responseUseCase.applyBotApiResponse(input, new FailedApiServiceResponse()));
            } else {
                return Flowable.error(throwable);
            }
        };
    }

    /**
     * Builds one inner stream that emits the stored pending message first. Then, for each source
     * response, it emits the pending message with that response applied, each saved via
     * saveMessage. The pending flowable is cached so startWith, combineLatest and the
     * network-error path reuse one stored pending message instead of inserting it again.
     */
    private Publisher<Flowable<DomainBotMessage>> mergeQueryResults(String senderGuid,
                                        Bot bot,
                                        BotQuery botQuery,
                                        Flowable<BotApiServiceResponse> sourceFlowable,
                                        BotUpdateResponseUseCase transformResultUseCase,
                                        MessageBotUseCase transformMessageUseCase) throws Exception {
        Flowable<DomainBotMessage> pendingFlowable = deferPendingMessage(senderGuid, bot.getKey(), botQuery).cache();

        return Flowable.just(
                Flowable.combineLatest(pendingFlowable, sourceFlowable, transformResultUseCase::applyBotApiResponse)
                        .onErrorResumeNext(retryOnNetworkError(pendingFlowable, transformResultUseCase))
                        .concatMap(transformMessageUseCase::saveMessage)
                        .startWith(pendingFlowable)
        );
    }

    /**
     * Passes the source identifier and the query to the component's API service manager.
     */
    private Publisher<BotApiServiceResponse> fetchFromSource(BotQuery query, BotSource source) throws Exception {
        return component.getApiServiceManager().query(source.getSource(), query);
    }

    private Publisher<BotMessage> transformResponse(final String senderGuid,
                                        final Bot bot,
                                        BotApiServiceResponse response) throws Exception {
        return responseTransformer.transform(senderGuid, bot, response);
    }

    private Flowable startQuery(final String senderGuid, Bot bot, BotQuery botQuery) throws Exception {
        return startQueryStream(senderGuid, bot, botQuery);
    }

    /**
     * Feeds the outer stream into the replay subject. The delegate forwards the subscription and
     * the items but only logs errors and ignores completion, so no finished or failed query
     * terminates the shared subject.
     */
    private void relayResults(Flowable<Flowable<DomainBotMessage>> queries) throws Exception {
        queries.toObservable().subscribe(new RelayObserverDelegate<>(this.relaySubject));
    }

    /**
     * Builds the query, starts its stream, relays it, then flattens it back to the caller through
     * the pass-through cast.
     */
    private Publisher queryAndRelay(Bot bot, String query, String senderGuid) throws Exception {
        return buildQuery(bot, query)
                .map(input -> startQuery(senderGuid, bot, input))
                .doOnNext(this::relayResults)
                .flatMap(PassThroughFunction.INSTANCE);
    }

    /**
     * Runs a stored message's text again as a new query.
     */
    private Publisher queryFromMessage(String senderGuid, Bot bot, DomainBotMessage input) throws Exception {
        return startQueries(senderGuid, bot, input.getText());
    }

    /**
     * Each message emitted for the guid starts a new query; concatMap waits for one query's stream
     * to complete before starting the next.
     */
    @Override
    public Flowable<Flowable<DomainBotMessage>> observeQueries(String senderGuid, Bot bot, String queryGuid) {
        return component.getMessageBotUseCase()
                .observeMessages(queryGuid)
                .concatMap(botMessage -> queryFromMessage(senderGuid, bot, botMessage));
    }

    /**
     * Deferred so that the latest-message lookup and the whole query run again on each
     * subscription.
     */
    @Override
    public Flowable<Flowable<DomainBotMessage>> startQueries(final String senderGuid, Bot bot, String query) {
        Flowable defer = Flowable.defer(() -> queryAndRelay(bot, query, senderGuid));

        return defer;
    }

    /**
     * Returns the shared subject itself, so new subscribers first get the retained recent inner
     * streams and then live ones.
     */
    @Override
    public Observable<Flowable<DomainBotMessage>> getQueryStream() {
        return relaySubject;
    }

    static private final class RelayObserverDelegate<T> implements Observer<T> {

        private final Observer<T> delegate;

        private RelayObserverDelegate(final Observer<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onSubscribe(Disposable d) {
            delegate.onSubscribe(d);
        }

        @Override
        public void onNext(T botMessageBotQueryResult) {
            delegate.onNext(botMessageBotQueryResult);
        }

        @Override
        public void onError(Throwable e) {
            Log.verbose("DefaultQueryBotUseCase", e.getMessage());
        }

        @Override
        public void onComplete() {
            // no-op
        }
    }

    private static final int RELAY_MAX_EVENTS = 10;

    private static final int RELAY_TTL_SECONDS = 30;

}
