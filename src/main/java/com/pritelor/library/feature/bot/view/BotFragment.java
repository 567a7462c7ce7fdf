package com.pritelor.library.feature.bot.view;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pritelor.core.fragment.MVPAzimovFragmentImpl;
import com.pritelor.core.interfaces.IMvpView;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.UserManager;
import com.pritelor.library.feature.bot.BotComponent;
import com.pritelor.library.feature.bot.Config;
import com.pritelor.library.feature.bot.R;
import com.pritelor.library.feature.bot.view.chat.ChatMessage;
import com.pritelor.library.feature.bot.view.chat.ChatMessageAdapter;
import com.pritelor.library.feature.bot.view.chat.ChatMessageView;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment shows the bot conversation with the user
 */
public class BotFragment extends MVPAzimovFragmentImpl implements BotView {

    private ChatMessageView chatView;
    private EditText inputField;
    private ImageView sendButton;
    private TextView emptyView;

    /**
     * Alpha of the send button when disabled
     */
    private float disabledAlpha;

    /**
     * Whether the navigation arguments have already been read
     */
    private boolean navigationHandled = false;

    /**
     * Initial message taken from the navigation uri
     */
    private String initialMessage;

    /**
     * Adapter of the messages shown up to now.
     */
    private ChatMessageAdapter adapter;

    private Config config;

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable s) {
            // The length check repeats the isEmpty check. Whitespace-only input still counts as
            // valid.
            boolean valid = !TextUtils.isEmpty(s) && s.length() > 0;
            updateSendButton(valid);
        }
    };

    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean success = false;
        // Only the IME send action submits. Returning false for other actions leaves them to the
        // field. The text is not cleared here; showTypingIndicator clears it.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            String message = inputField.getText().toString();
            ((BotPresenter)getPresenter()).sendUserInput(message);
            success = true;
        }
        return success;
    }

    private void onSendClicked(View v) {
        ((BotPresenter)getPresenter()).sendUserInput(inputField.getText().toString());
    }

    @Override
    public void showLoading() {
        // The watcher is removed so typing during loading can't re-enable send. showEmpty attaches
        // it again, so removal and adding must stay paired.
        adapter.setHeaderVisible(true);
        inputField.removeTextChangedListener(inputWatcher);
        updateSendButton(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter.setHeaderVisible(true);

        BotPresenter presenter = (BotPresenter)getPresenter();
        // initialMessage stays null unless a navigation uri with a "message" query parameter was
        // read.
        presenter.initialize(initialMessage);
        inputField.setHint(config.getHintMessage());
        inputField.addTextChangedListener(inputWatcher);
        inputField.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(v, actionId, event));
        sendButton.setOnClickListener((v) -> onSendClicked(v));
        updateSendButton(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableBusRegistration();

        Product product = Product.getInstance();
        config = product.getScreenComponent(BotComponent.class).getConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_bot, container, false);

        chatView = rootView.findViewById(R.id.chat_view);
        emptyView = rootView.findViewById(R.id.empty_view);

        inputField = rootView.findViewById(R.id.input_field);
        sendButton = rootView.findViewById(R.id.send_button);

        return rootView;
    }

    @Override
    public void updateMessage(ChatMessage message) {
        adapter.updateMessage(message);
    }

    @Override
    public void setArguments(Bundle arguments) {
        super.setArguments(arguments);
        // check bundle
        Bundle bundle = getArguments();
        Uri uri = bundle.getParcelable("navigation");
        // The flag lets the uri be read once, so a later call can't overwrite initialMessage. It
        // is set even when the "message" parameter is absent.
        if (!navigationHandled && uri != null) {
            initialMessage = uri.getQueryParameter("message");
            navigationHandled = true;
        }
    }

    @Override
    public void setMessages(List<ChatMessage> messages) {
        adapter.prependMessages(messages);
    }

    /**
     * The loaded history is the content of this LCE view.
     */
    @Override
    public void showContent(List<ChatMessage> messages) {
        setMessages(messages);
    }

    @Override
    public void addMessage(ChatMessage message) {
        adapter.addMessage(message);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is created here. Methods that use it assume this has run.
        adapter = new ChatMessageAdapter(getActivity(), new BotChatModule((BotPresenter)getPresenter()));
        chatView.setAdapter(adapter);
        chatView.showLoading();

        int tintColor = ContextCompat.getColor(getContext(), R.color.chat_bot_send_tint);
        Theme.DrawableBuilder rightArrowBuilder = Theme.DrawableBuilder.forResource(R.drawable.ic_right_arrow);
        rightArrowBuilder.setTint(tintColor);
        Drawable rightArrowDrawable = rightArrowBuilder.build();
        sendButton.setImageDrawable(rightArrowDrawable);

        // disabledAlpha is 0 until set here, so disabling the button earlier would make it fully
        // transparent.
        disabledAlpha = Theme.getFloatOrResource("chat_bot_send_disabled_opacity", R.dimen.chat_bot_send_disabled_opacity);
    }

    /**
     * Update the visibility of the empty view
     * @param isConnected true to hide the empty view
     */
    @Override
    public void setConnected(boolean isConnected) {
        // The empty view is shown whenever the bot is not connected.
        emptyView.setVisibility(isConnected ? View.GONE : View.VISIBLE);
    }

    @Override
    protected IMvpView createView() {
        getBotView();
        return this;
    }

    /**
     * Returns the {@link BotView} interface used in this implementation.
     * @return this fragment
     */
    protected BotView getBotView() {
        return this;
    }

    /**
     * Replaces the list of messages shown
     * @param messages list of incoming server messages
     */
    public void replaceMessages(List<ChatMessage> messages) {
        // A null list is replaced by an empty one, which clears the shown messages.
        if (messages == null) {
            messages = new ArrayList<>();
        }
        adapter.setMessages(messages);
    }

    /**
     * Creates the {@link BotPresenter} instance of this fragment
     * @return the presenter for this fragment
     */
    @Override
    protected BotPresenter createPresenter() {
        Product product = Product.getInstance();
        BotComponent component = product.getScreenComponent(BotComponent.class);
        UserManager userManager = product.getAppComponent(UserManager.class);
        return new BotPresenter(getActivity(), component, userManager, getNav());
    }

    /**
     * Notifies us when the user profile has been updated (either locally or from a server)
     * @param updated the callback
     */
    @Subscribe
    public void onAttendeeProfileUpdated(AttendeeApi.OnAttendeeProfileUpdated updated) {
        // The presenter may be absent while the fragment is being created or destroyed. The
        // profile update is ignored then.
        try {
            ((BotPresenter)getPresenter()).initializeUser();
        } catch (MVPAzimovFragmentImpl.EmptyPresenterException e) {
            // no-op being created/destroyed
        }
    }

    /**
     * Add a new bot message to this fragment's adapter
     * @param botMessage the incoming bot message to add
     */
    @Override
    public void insertMessage(ChatMessage botMessage) {
        adapter.addMessage(botMessage);
    }

    /**
     * Turn on/off the send button
     * @param enabled  true to enable the send button
     */
    public void updateSendButton(boolean enabled) {
        // disable the send button
        sendButton.setClickable(enabled);
        if (enabled) {
            // Enabled is fully opaque. Disabled uses the themed opacity.
            sendButton.setAlpha(1.0f);
        } else {
            sendButton.setAlpha(disabledAlpha);
        }
    }

    @Override
    public void showError(Throwable error) {
        chatView.showError();
    }

    @Override
    public void showTypingIndicator() {
        // removing watcher so the send button won't be enabled
        inputField.setText("");
        // The text is cleared before the watcher is removed, so the watcher sees the empty text
        // once. After that nothing re-enables send until showEmpty.
        inputField.removeTextChangedListener(inputWatcher);
        updateSendButton(false);
    }

    @Override
    public void showEmpty() {
        // Edits made while the watcher was detached went unseen, so the current text is checked
        // again before reattaching.
        CharSequence text = inputField.getText();
        boolean enabled = !TextUtils.isEmpty(text) && text.length() > 0;
        updateSendButton(enabled);
        inputField.addTextChangedListener(inputWatcher);

        chatView.showContent();
        adapter.setHeaderVisible(false);
    }

}
