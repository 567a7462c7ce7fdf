/*
 * Drives a bot chat screen. It resolves one bot and one user, loads the conversation history into
 * the view, and then follows the live query stream to show message status, new bot messages and
 * suggestion chips. The bot comes from a cached Single that every pipeline shares. conversationId
 * is set from the current user or an anonymous id, and it keys every use-case call. initialize
 * should follow attachView, because history loading does nothing without a view. detachView
 * unregisters the receiver and clears the subscriptions. Work is subscribed on the io scheduler
 * and results are delivered on the Android main thread.
 */
package com.pritelor.library.feature.bot.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;

import com.pritelor.core.presenter.MvpPresenter;
import com.pritelor.core.user.User;
import com.pritelor.core.user.UserManager;
import com.pritelor.library.feature.bot.BotComponent;
import com.pritelor.library.feature.bot.R;
import com.pritelor.library.feature.bot.data.BotUtil;
import com.pritelor.library.feature.bot.domain.Bot;
import com.pritelor.library.feature.bot.domain.message.DomainBotMessage;
import com.pritelor.library.feature.bot.view.chat.ChatMessage;
import com.pritelor.library.feature.bot.view.chat.ChatMessageData;
import com.pritelor.library.feature.bot.view.chat.SuggestionChatMessageData;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.alert.AlertUtil;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

public class BotPresenter extends MvpPresenter<BotView> {

    /**
     * Holds the first bot emitted and replays it to history loading and to every send. If the bot
     * stream is empty, each of them fails with NoSuchElementException.
     */
    private final Single<Bot> botSource;
    private final MessageTransformer messageTransformer;
    /**
     * As a BehaviorSubject it replays the last pushed user to later subscribers, such as the
     * firstElement taken in loadBotHistory.
     */
    private final BehaviorSubject<User> userSubject = BehaviorSubject.create();
    private final Context context;
    private final BotComponent component;
    private final UserManager userManager;

    /**
     * Kept apart from disposables so loadBotHistory can tell whether a history load is still
     * running.
     */
    private Disposable messageDisposable;
    /**
     * Ids of the messages loaded from history, used by upsertMessage to choose between update and
     * insert. cacheMessage writes it upstream of observeOn, while upsertMessage reads it on the
     * main thread.
     */
    private Map<String, ChatMessage> messageCache = new ConcurrentHashMap<>();
    private CompositeDisposable disposables = new CompositeDisposable();
    private String conversationId;
    /**
     * Registered in attachView and unregistered in detachView. A missing EXTRA_NO_CONNECTIVITY
     * reads as false, so the view is marked connected.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BotView view = getView();
            if (view != null) {
                view.showEmpty();
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                view.setConnected(!noConnectivity);
            }
        }
    };


    BotPresenter(Context context, BotComponent component, UserManager userManager, Nav nav) {
        this.context = context;
        this.component = component;
        this.userManager = userManager;
        // firstOrError plus cache turns the bot observation into a one-shot value that later
        // subscriptions share instead of querying again.
        botSource = component.getBotUseCase().observeBot(nav.getId()).firstOrError().cache();

        // Sets conversationId and pushes the user into userSubject, so it must run before the
        // transformer receives userSubject and before any load uses conversationId.
        initializeUser();
        MessageDataTransformer dataTransformer = new MessageDataTransformer(component.getConfig());
        messageTransformer = new MessageTransformer(context, userSubject, dataTransformer);

    }

    /**
     * Maps each synced domain message to a ChatMessage through the transformer; the sync is keyed
     * by the conversationId field.
     */
    private Publisher<ChatMessage> createMessagePublisher(Bot bot) throws Exception {
        return component.getMessageBotUseCase()
                .syncMessages(conversationId, bot, true)
                .map(input -> messageTransformer.toChatMessage(input));
    }


    private Publisher sendMessageText(ChatMessage message, Bot bot) throws Exception {
        return component.getQueryBotUseCase().startQueries(conversationId, bot, message.getText());
    }


    /**
     * Unlike sendMessageText, this observes the queries tied to an existing message id instead of
     * starting new ones from its text.
     */
    private Publisher resendMessage(ChatMessage message, Bot bot) throws Exception {
        return component.getQueryBotUseCase().observeQueries(conversationId, bot, message.getMessageId());
    }

    private Publisher sendUserText(String text, Bot bot) throws Exception {
        return component.getQueryBotUseCase().startQueries(conversationId, bot, text);
    }


    private void onMessageStatus(DomainBotMessage status) throws Exception {
        BotView view = getView();
        if (view == null) {
            return;
        }

        // Any other status, including null, clears the loading state.
        if ("pending".equals(status.getMessageStatus())) {
            view.showLoading();
        } else {
            view.showEmpty();
        }
    }

    /**
     * Shows a placeholder, then the suggestion chips for the given bot messages.
     */
    private void processIncoming(Flowable<DomainBotMessage> messages) throws Exception {
        // Shows a system message with empty contents before the chips arrive; the chips then go
        // through showSuggestions.
        showPlaceholder();
        disposables.add(component.getSuggestionChipUseCase()
                .addSuggestions(conversationId, mapDomainMessages(messages))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showSuggestions, (error) -> Log.verbose("BotPresenter", error.toString())));
    }


    private void loadBotHistory(String conversationId) {
        BotView view = getView();
        if (view == null) {
            return;
        }

        // A load still in progress is not restarted. Once it has completed or failed, a later call
        // loads again.
        if (messageDisposable != null && !messageDisposable.isDisposed()) {
            return;
        }
        // Binds the first user and the bot, then syncs the messages and caches each by id. They
        // are grouped into lists of up to 50 and each list is reversed, so 120 messages reach
        // showMessages as lists of 50, 50 and 20. On completion the live session starts. On error
        // the view shows it and no session starts.
        messageDisposable = messageTransformer
                .bindBot(botSource, userSubject.firstElement())
                .andThen(botSource.toFlowable())
                .flatMap(this::createMessagePublisher)
                .map(this::cacheMessage)
                .buffer(50)
                .map(ReverseListFunction.INSTANCE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((messages) -> showMessages(messages), (error) -> showError(error), () -> startSession(conversationId));
    }


    /**
     * Each emission of the query stream goes to streamMessages. The string is then sent as user
     * input; when called from startSession, that string is the conversation id.
     */
    private void subscribeToMessages(String message) {
        Disposable messagesDisposable = component
                .getQueryBotUseCase()
                .getQueryStream()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((messages) -> streamMessages(messages), (error) -> Log.verbose("BotPresenter", error.toString()));
        disposables.add(messagesDisposable);

        sendUserInput(message);
    }

    private void showMessages(List<ChatMessage> messages) {
        BotView view = getView();
        if (view == null) {
            return;
        }
        view.setMessages(messages);
    }

    private void showMessage(ChatMessage message) {
        BotView view = getView();
        if (view == null) {
            return;
        }
        view.addMessage(message);
    }


    private void showPlaceholder() {
        BotView view = getView();
        if (view == null) {
            return;
        }
        showMessage(createChatMessage(Flowable.empty()));
    }

    private void upsertMessage(ChatMessage chatMessage) {
        BotView view = getView();
        if (view == null) {
            return;
        }
        // Ids present in the history cache are updated in place, and any other id is inserted as a
        // new row.
        if (messageCache.containsKey(chatMessage.getMessageId())) {
            view.updateMessage(chatMessage);
        } else {
            view.insertMessage(chatMessage);
        }
    }

    private void showSuggestions(Flowable<DomainBotMessage<?>> input) {
        BotView view = getView();
        if (view == null) {
            return;
        }
        // Each suggestion becomes its own ChatMessage, keyed by its guid with the sender guid as
        // title, and wrapped in SuggestionChatMessageData. Together the suggestions form the
        // contents of one system message.
        Flowable<ChatMessageData> actions = input.map(
                (message) -> new ChatMessage(
                        message.getGuid(),
                        message.getSenderGuid(),
                        null,
                        -1,
                        1052672,
                        message.getText(),
                        2,
                        Flowable.empty()))
                .map(SuggestionChatMessageData::new);
        upsertMessage(createChatMessage(actions));
    }

    private void showError(Throwable error) {
        BotView botView = getView();
        if (botView != null) {
            botView.showError(error);
        }
    }

    /**
     * Starts three pipelines: history, followed by the live message stream; status, which toggles
     * loading; and debounced input, which produces suggestions.
     */
    void initialize(String conversationId) {
        loadBotHistory(conversationId);
        observeStatus();
        observeInput();
    }


    void handleActionUri(ChatMessage message, Uri uri) {
        BotView view = getView();
        if (view == null) {
            return;
        }

        String appScheme = context.getString(R.string.f);
        String scheme = uri.getScheme();
        // A uri with no scheme, or with the app scheme from R.string.f, is opened inside the app.
        // Any other scheme goes to an external activity.
        if (TextUtils.isEmpty(scheme) || appScheme.equals(scheme)) {
            ReplaceInfoUtil.openNav(new Nav(uri));
        } else {
            Activity activity = view.getActivity();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Checking resolveActivity first avoids ActivityNotFoundException; when no app can
            // handle the uri, a toast with R.string.j is shown instead.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                AlertUtil.createToastForContext(context).setMessageResource(R.string.j).show();
            }
        }
    }



    private void streamMessages(Flowable<DomainBotMessage> messages) {
        Flowable<DomainBotMessage<?>> contents = mapDomainMessages(messages);
        // Only the first element is used to build the ChatMessage, and the whole stream is passed
        // along as its contents. An empty stream fails firstOrError and is only logged.
        disposables.add(contents.firstOrError().map(action -> transformMessage(contents, action))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::upsertMessage, (error) -> Log.verbose("BotPresenter", error.toString())));
    }

    private void observeStatus() {
        // Flattens each inner stream so that onMessageStatus sees every single message.
        disposables.add(component.getQueryBotUseCase().getQueryStream()
                .flatMap(Flowable::toObservable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMessageStatus, (error) -> Log.verbose("BotPresenter", error.toString())));
    }

    private void observeInput() {
        disposables.add(component.getQueryBotUseCase()
                .getQueryStream()
                .debounce(200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::processIncoming, (error) -> Log.verbose("BotPresenter", error.toString())));
    }

    private ChatMessage createChatMessage(Flowable<ChatMessageData> actions) {
        // Both id and title come from BotUtil.getSystemId, with no uri or text; showSuggestions
        // builds its chips with the same fixed viewType, state and priority.
        return new ChatMessage(
                BotUtil.getSystemId(),
                BotUtil.getSystemId(),
                null,
                -1,
                1052672,
                null,
                2,
                actions);
    }

    private Flowable<DomainBotMessage<?>> mapDomainMessages(Flowable<DomainBotMessage> messages) {
        return messages.map(UnwrapMessageFunction.INSTANCE);
    }

    private ChatMessage transformMessage(Flowable<DomainBotMessage<?>> messages, DomainBotMessage action) throws Exception {
        return messageTransformer.buildChatMessage(action, messages);
    }

    /**
     * Returns the same message so the history pipeline continues unchanged after recording its id.
     */
    private ChatMessage cacheMessage(ChatMessage message) throws Exception {
        messageCache.put(message.getMessageId(), message);
        return message;
    }

    private void startSession(String conversationId) throws Exception {
        subscribeToMessages(conversationId);
    }

    void sendMessage(ChatMessage message) {
        // The query result is ignored. Failures are only logged, so the view gets no feedback from
        // this call.
        disposables.add(
                botSource
                        .toFlowable()
                        .flatMap((bot) -> sendMessageText(message, bot))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((result) -> {
                        }, (error) ->  Log.verbose("BotPresenter", error.toString())));
    }


    void initializeUser() {
        // A signed-in user gives an attendee-based conversation id. Otherwise an anonymous id is
        // used together with a placeholder User whose id is -1 and whose collections are empty.
        User user = userManager.getCurrentUser();
        if (user != null) {
            conversationId = BotUtil.attendeeId(user);
        } else {
            conversationId = BotUtil.anonymousId(context);
            user = new User(-1L, null, Collections.emptyList(), Collections.emptySet());
        }
        userSubject.onNext(user);
    }

    @Override
    public void detachView() {
        super.detachView();
        // unregisterReceiver throws IllegalArgumentException unless attachView registered the
        // receiver first.
        context.unregisterReceiver(connectivityReceiver);
        if (messageDisposable != null && !messageDisposable.isDisposed()) {
            messageDisposable.dispose();
        }
        messageTransformer.dispose();
        // clear, unlike dispose, leaves the composite usable, so a later attach and initialize can
        // add new subscriptions.
        disposables.clear();
    }

    void displayAndResend(ChatMessage message) {
        // The message is shown immediately, before the bot resolves and its queries are observed
        // again.
        showMessage(message);
        disposables.add(
                botSource
                        .toFlowable()
                        .flatMap((bot) -> resendMessage(message, bot))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                        }, error -> Log.verbose("BotPresenter", error.toString())));
    }


    void sendUserInput(String text) {
        BotView view = getView();
        // Null or empty text, and a call without a view, send nothing; otherwise the typing
        // indicator appears before the query starts.
        if (view == null || TextUtils.isEmpty(text)) {
            return;
        }

        view.showTypingIndicator();
        disposables.add(
                botSource
                        .toFlowable()
                        .flatMap((bot) -> sendUserText(text, bot))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((result) -> {
                        }, (error) -> Log.verbose("BotPresenter", error.toString())));

    }

    @Override
    public void attachView(BotView view) {
        super.attachView(view);
        // Connectivity broadcasts reach the view only between this call and detachView.
        context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

}
