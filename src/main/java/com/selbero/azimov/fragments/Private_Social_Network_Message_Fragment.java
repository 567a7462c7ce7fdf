package com.selbero.azimov.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;
import com.selbero.azimov.adapter.SocialMessageAdapter;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.model.Comment;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.DialogPostWrapper;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SocialMessageApi;
import com.selbero.azimov.store.SocialMessageStore;
import com.selbero.azimov.util.DualScreenUtils;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Fragment to render a single message with it's child.
 * <p>
 */
public class Private_Social_Network_Message_Fragment extends AzimovFragmentImpl {

    /**
     * THe store
     */
    private SocialMessageStore store;

    /**
     * The api
     */
    private SocialMessageApi api;

    /**
     * The current message
     */
    private SocialMessage message;

    /**
     * A list of messages
     */
    private RecyclerView messageList;

    /**
     * The adapter
     */
    private SocialMessageAdapter adapter;

    /**
     * The attachment button
     */
    private ImageView attachButton;

    /**
     * The input to attach a comment
     */
    private EditText messageInput;

    /**
     * The empty view
     */
    private EmptyView emptyView;

    @Override
    public FragmentPlacement getPlacement() {
        return FragmentPlacement.SLAVE;
    }

    /**
     * Load the message based on the provided UUID
     */
    private void loadMessage() {

        // Fetch message details using message UUID
        if (message != null) {
            // Without a message from the store nothing is fetched, and onActivityCreated shows the empty view.
            // onMessagesLoaded moves the result to the UI thread before it touches the adapter.
            api.fetchMessageDetail(message.getUuid(), this::onMessagesLoaded);
        }
    }

    /**
     * On messages loaded
     *
     * @param messages A list of messages
     */
    private void onMessagesLoaded(List<SocialMessage> messages) {

        // Update the message
        Util.runOnMainThread(() -> applyMessages(messages));
    }

    /**
     * Bind click listeners
     */
    private void bindClickListeners() {
        // Without a message the button is hidden by onActivityCreated and gets no listener.
        if (message != null) {
            attachButton.setOnClickListener(this::onSendClicked);
        }
    }

    /**
     * Add a comment to the message and send it to the backend
     * @param view The view
     */
    private void onSendClicked(View view) {

        // Get the comment text
        String content = messageInput.getText().toString();
        // Empty input shows a snackbar and adds nothing.
        if (TextUtils.isEmpty(content)) {
            IActionableAlertBuilder ab = AlertUtil.createSnackbarForView(view);
            ab.setMessageResource(R.string.L3);
            ab.show();
            return;
        }

        // Create and insert comment
        Comment comment = new Comment(UUID.randomUUID().toString(), content, "allowed", AttendeeApi.getInstance().getAttendeeUuid(), false, new Date(), false, message.getUuid(), true);
        message.addComment(comment);

        // Clear the input
        messageInput.setText("");

        // Save the message and refresh the list
        store.saveMessage(message, true, false);
        adapter.notifyDataSetChanged();
        messageList.scrollToPosition(adapter.getItemCount() - 1);

        // Close the keyboard
        Util.hideKeyboardForFragment(this);

        // Trigger update
        SocialMessageApi.getInstance().schedulePendingComments();
    }

    /**
     * Apply a set of messages to the different adapters
     *
     * @param messages A list of messages
     */
    private void applyMessages(List<SocialMessage> messages) {
        // An empty result or a null first element keeps the current message. Only the first
        // element is used.
        if (messages.isEmpty()) {
            return;
        }
        SocialMessage message = messages.get(0);
        if (message != null) {
            this.message = message;

            // Re-set active state of social feed adapter
            if (adapter != null) {
                // Update the actual message
                adapter.setSocialMessage(this.message);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Load messages from store
     */
    private void loadMessageFromArguments() {

        // Create the store
        this.store = new SocialMessageStore();

        // Get nav
        Nav args = getNav();
        // A missing nav or empty UUID leaves message null, which onActivityCreated turns into the empty view.
        if (args != null) {
            String uuid = args.getSerial();
            if (Util.isNotEmpty(uuid)) {
                this.message = store.getByUuid(uuid);
            }
        }
    }

    /**
     * ON create view
     *
     * @param inflater           The layout inflater
     * @param container          The view container
     * @param savedInstanceState A bundle of information
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.F0, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so the delete item is not added twice.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);

        // Only the author sees the delete option, checked by comparing attendee ids.
        if (message != null && message.getAttendeeSerial() == AttendeeApi.getInstance().getAttendeeId()) {

            // Add a delete option for the author's own message
            MenuItem item = menu.add(Menu.NONE, 13, Menu.NONE, R.string.y6);

            // Set menu icon
            Drawable icon = requireContext().getDrawable(R.drawable.M0);
            Theme.applyTint(getContext(), icon, R.color.g);
            item.setIcon(icon);

            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /**
     * Called when the fragment is created - do not load layout here
     *
     * @param savedInstanceState The state of the instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. loadMessageFromArguments sets the store and message, and api must be
        // assigned before loadMessage calls fetchMessageDetail on it.
        super.onCreate(savedInstanceState);

        // This fragment has menu options
        setHasOptionsMenu(true);

        // Load message
        loadMessageFromArguments();

        // KEep a reference to the API
        this.api = SocialMessageApi.getInstance();

        // Fetch details of the current message
        loadMessage();
    }

    /**
     * Called when the view is created - at this stage we can load the layout
     *
     * @param view               The view
     * @param savedInstanceState The state of the instance
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messageList = view.findViewById(R.id.u5);
        attachButton = view.findViewById(R.id.z);
        messageInput = view.findViewById(R.id.T0);

        emptyView = view.findViewById(R.id.Z0);
    }

    /**
     * Called once the view has been created, use this to setup the layout
     *
     * @param savedInstanceState The state of the instance
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (message != null) {

            // Add list of messages and init with model for this feed
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            messageList.setLayoutManager(layoutManager);
            messageList.setHasFixedSize(true);

            // Set up the adapter
            this.adapter = new SocialMessageAdapter(message, getActivity());
            messageList.setAdapter(adapter);

            // Setup click listeners
            bindClickListeners();
        } else {

            // Hide proper elements
            messageList.setVisibility(View.GONE);
            attachButton.setVisibility(View.GONE);
            messageInput.setVisibility(View.GONE);

            // Show proper empty view
            EmptyView.Builder emptyViewBuilder = EmptyView.Builder.of(emptyView);
            emptyViewBuilder.setTitleResource(R.string.H7);
            emptyViewBuilder.build();
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(0);
        }
    }

    /**
     * Release the API reference
     */
    @Override
    public void onDestroyView() {

        // loadMessage is only called from onCreate, so nothing in this class reads api after this.
        api = null;
        super.onDestroyView();
    }

    /**
     * Handle menu item selection
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // super.onOptionsItemSelected is called even after the dialog is posted, and its result is returned.
        if (item.getItemId() == 13 && message != null) {

            // Show a dialog with confirmation
            DeleteMessageDialog dialog = new DeleteMessageDialog();

            // Pass arguments
            Bundle args = new Bundle();
            // The UUID goes through the arguments, so the dialog keeps it when it is recreated
            // without this fragment.
            args.putString("arg_uuid", message.getUuid());
            dialog.setArguments(args);

            // Post the event
            BusProvider.post(new DialogPostWrapper(dialog, "delete_message"));


        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * This class wraps the confirmation dialog for deleting a message
     */
    public static class DeleteMessageDialog extends DialogFragment {


        /**
         * On create dialog
         *
         * @param savedInstanceState The state of the instance
         * @return The alert dialog
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(R.string.D7);

            // Deletes the message on "OK" selected, otherwise close
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> deleteMessage(dialog, which));
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
            return builder.create();
        }

        /**
         * Delete the message whose UUID was passed in the arguments
         */
        private void deleteMessage(DialogInterface dialog, int which) {
            // With no arguments nothing is deleted locally, but the back press and uploadDeletions
            // still run.
            Bundle args = getArguments();
            if (args != null) {
                String uuid = args.getString("arg_uuid");
                SocialMessageStore store = new SocialMessageStore();
                store.delete(uuid);
            }

            // Handle back press
            DualScreenUtils.handleBackPress(getActivity());

            // Remove message from the backend
            SocialMessageApi.getInstance().scheduleMessageDetailSync();
        }
    }
}
// end public class Private_Social_Network_Message_Fragment.java
