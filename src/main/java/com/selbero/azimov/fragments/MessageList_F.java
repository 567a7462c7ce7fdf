package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.util.Util;

/**
 * Abstract List Fragment to show and allow inputting messages
 */
public abstract class MessageList_F extends AzimovListDialog_F implements LoaderManager.LoaderCallbacks<Cursor> {

    private RowAdapter adapter;
    private EditText messageInput;
    private Button sendButton;

    /**
     * Handle the user pressing the send button
     *
     * @param v The calling view
     */
    private void sendMessage(View v) {

        // Get the message and validate input
        String text = messageInput.getText().toString().trim();
        // The text is trimmed first, so whitespace-only input counts as empty. It shows the error
        // and sends nothing, and the field keeps its content.
        if (TextUtils.isEmpty(text)) {
            messageInput.setError(getString(getEmptyMessageErrorResId()));
        } else {
            Util.hideSoftInput(getActivity(), v.getWindowToken());
            // The field is cleared only after the trimmed text is captured in a local variable, so
            // the text passed to onMessageSubmitted is unaffected.
            messageInput.setText("");

            // The method returns after the dialog, so the message is not passed to
            // onMessageSubmitted when instant messaging is not allowed.
            if (!AttendeeMessagingApi.isInstantAllowedForUser()) {
                showLoginRequiredDialog();
                return;
            }

            onMessageSubmitted(text);
        }
    }

    /**
     * Reload the messages when the menu item is clicked
     *
     * @param mi The calling menu item
     * @return True if handled
     */
    private boolean onSendMenuItemClick(MenuItem mi) {
        reloadMessages();
        return true;
    }

    private void showLoginRequiredDialog() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.O8).setMessage(R.string.P8).setCancelable(false).setPositiveButton(R.string.c7, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Return the string ID of the error message to display if the user
     * tries to send an empty message.
     * @return The string ID of the error message
     */
    protected abstract int getEmptyMessageErrorResId();

    /**
     * Send a message to the server
     * @param message The message body
     */
    protected abstract void sendToServer(String message);

    /**
     * Reload all messages and update the UI
     */
    protected abstract void reloadMessages();

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader can be reset before onInitialize has created the adapter, so the cursor is
        // released only when an adapter exists.
        if (adapter != null) {
            adapter.changeCursor(null);
        }
    }


    /**
     * Setup the send button
     */
    protected void setupSendButton() {
        // When getView() returns null no click listener is attached. sendButton itself is only assigned
        // in onViewCreated.
        if (getView() == null) {
            return;
        }

        // Setup the send button
        sendButton.setOnClickListener(v -> sendMessage(v));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // enable options menu
        setHasOptionsMenu(true);
    }

    /**
     * Initialize the data loader
     */
    protected void initLoader() {
        // Both onInitialize and every submission call this, always with loader id 0 and this
        // fragment as callbacks.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        Drawable iconDrawable = ContextCompat.getDrawable(Controller.getAppContext(), R.drawable.O);
        Theme.applyTint(getContext(), iconDrawable, R.color.g);

        // Add a menu item that reloads the messages
        menu.add(R.string.Z7).setIcon(iconDrawable).setOnMenuItemClickListener(item -> onSendMenuItemClick(item)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // This assumes the adapter exists. In this class initLoader is only reached after
        // onInitialize has assigned it.
        adapter.changeCursor(data);
        setListVisible(true);
    }


    /**
     * Called when a message is submitted by the user
     * @param text The message content
     */
    protected void onMessageSubmitted(String text) {

        // Upload to the server
        sendToServer(text);

        // Ensure loader is initialized
        initLoader();

        // Reload
        reloadMessages();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageInput = view.findViewById(R.id.H0);
        sendButton = view.findViewById(R.id.M);
    }

    /**
     * Create the adapter to use
     * @return A row adapter
     */
    protected abstract RowAdapter createAdapter();

    /**
     * Set up the list, the send button and the loader
     */
    @Override
    protected void onInitialize(Bundle args) {
        // The adapter must be created before the list is bound and before initLoader, because
        // onLoadFinished uses it without a null check.
        super.onInitialize(args);

        // Setup the adapter
        adapter = createAdapter();

        // Set the adapter
        setupSendButton();
        ListView listView = getListView();
        listView.setAdapter(adapter);
        // Stacking from the bottom and always scrolling on new data keep the newest message in
        // view, like a chat transcript.
        listView.setStackFromBottom(true);
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        //Make sure we are at the bottom of the screen when the adapter inserts new messages
        listView.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // This jumps to the last row on every data change. With an empty adapter the index
                // passed is 0 - 1 = -1.
                getListView().setSelection(getListView().getAdapter().getCount() - 1);
            }
        });


        // The fragment may be hosted in a dialog or directly in the activity, so the soft input
        // mode goes on whichever window actually holds it.
        Dialog dialog = Util.findDialog(this);
        final Window w;
        if (dialog != null) {
            w = dialog.getWindow();
        } else {
            w = getActivity().getWindow();
        }

        if (w != null) {
            // This keeps the keyboard from opening by itself when the screen appears; it still
            // opens when the input is tapped.
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // setup the loader
        initLoader();

        // reload messages
        reloadMessages();
    }
}
