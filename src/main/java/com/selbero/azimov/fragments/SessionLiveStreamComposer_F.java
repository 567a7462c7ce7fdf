/*
 * Lets the user write a message for a session live stream and post it. onViewCreated wires the
 * message input, the anonymous checkbox, a close control and the send button, which stays enabled
 * only while the input has text. Sending stores the trimmed message locally with the anonymous
 * flag, posts a pager-title refresh, asks SessionLiveApi to sync the stream's messages and then
 * closes through DualScreenUtils back handling. Closing with non-blank text first asks the user to
 * confirm. onStart uses messageInput, so it relies on onViewCreated having set it.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.SessionLiveStreamMessages;
import com.selbero.azimov.pojo.otto.RefreshPagerTitles;
import com.selbero.azimov.services.SessionLiveApi;
import com.selbero.azimov.util.DualScreenUtils;
import com.selbero.azimov.util.Util;

/**
 * Stream composer screen
 */
public class SessionLiveStreamComposer_F extends AzimovFragmentImpl {

    /**
     * The session ID
     */
    private String streamId;

    /**
     * Message input field
     */
    private EditText messageInput;

    /**
     * Anonynmous checkbox
     */
    private CheckBox anonymousCheck;

    /**
     * Send button
     */
    private TextView sendButton;

    /**
     * Closes the composer
     */
    private void closeComposer() {
        DualScreenUtils.handleBackPress(getActivity());
    }

    /**
     * Returns the stream ID
     */
    private String getStreamId() {
        // Read once from navigation and cached, so later calls return the first session ID even if
        // navigation changes.
        if (streamId == null) {
            streamId = getNav().getSessionId();
        }

        return streamId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.t2, container, false);
    }

    @Override
    public void onStart() {
        // The action bar is hidden and the keyboard shown while the composer is visible. onStop
        // restores both.
        Util.hideActionBar(getActivity());

        // Focus goes to the input so the keyboard types into it; ADJUST_PAN pans the window rather
        // than resizing it when the keyboard opens.
        messageInput.requestFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Util.showSoftKeyboard(getActivity(), messageInput);

        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Undoes onStart: the keyboard is hidden and the action bar shown again after the
        // superclass stops.
        Util.hideKeyboardForFragment(this);
        Util.showActionBar(getActivity());
    }

    @Override
    public FragmentPlacement getPlacement() {
        return FragmentPlacement.SLAVE;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messageInput = getView().findViewById(R.id.R5);
        messageInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence str, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence str, int start, int count, int after) {
            }

            public void afterTextChanged(Editable newMessage) {
                // Any non-empty text, whitespace included, enables the button; the click handler
                // then checks the trimmed text, so "  " enables it but tapping shows an error.
                sendButton.setEnabled(newMessage.length() > 0);
            }
        });

        anonymousCheck = getView().findViewById(R.id.X);
        if (CONFIG.isHideAnonymousStreamMessagingCheckBox()) {
            // INVISIBLE keeps the checkbox's layout space, and its checked state is still read
            // when the message is sent.
            anonymousCheck.setVisibility(View.INVISIBLE);
        }

        view.findViewById(R.id.F).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Non-blank text opens a discard confirmation whose positive button closes and
                // whose negative button only dismisses; blank or whitespace-only text closes at
                // once.
                if (!TextUtils.isEmpty(messageInput.getText().toString().trim())) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.T1)
                            .setMessage(R.string.b9)
                            .setPositiveButton(R.string.Va, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    closeComposer();
                                }
                            }).setNegativeButton(R.string.K6, null)
                            .create().show();
                } else {
                    closeComposer();
                }
            }

        });

        // Send button
        sendButton = view.findViewById(R.id.K);
        sendButton.setText(SEMANTICS.sessionLiveStreamComposerPost());
        // Starts disabled until the text watcher sees typed text.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Display error if no message was provided
                if (TextUtils.isEmpty(messageInput.getText().toString().trim())) {
                    // Blank input stores nothing and keeps the composer open with an error on the
                    // field.
                    messageInput.setError(getString(R.string.t3));
                } else {

                    // Refresh pager titles
                    BusProvider.post(new RefreshPagerTitles());

                    // Store the message locally with the anonymous flag
                    SessionLiveStreamMessages.insertLocalMessage(getStreamId(), messageInput.getText().toString().trim(), SessionLiveStreamMessages.StreamType.MESSAGE, null, anonymousCheck.isChecked());

                    // Check for updates
                    SessionLiveApi.getInstance().syncStreamMessages(getActivity(), getStreamId());

                    // Close the composer
                    closeComposer();

                }
            }
        });
    }

}
