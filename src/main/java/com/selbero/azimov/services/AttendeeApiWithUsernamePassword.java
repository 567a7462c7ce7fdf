package com.selbero.azimov.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.screen.createaccount.PasswordConfirmPassword;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.google.android.material.textfield.TextInputLayout;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.fragments.AttendeeScanCodeDialog_F;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.message.EbApiEndpoint;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.DebugUtil;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IAlertBuilder;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Version of the attendee api that logs in via username / password fields.
 * <p/>
 * NB: the username / password are saved after a successful login so that a later
 * login can be performed automatically.
 */
public class AttendeeApiWithUsernamePassword extends AttendeeApi {

    /** indicates whether a login attempt was started from the login dialog */
    protected static boolean loginCompleted = false;

    /** indicates the finish listen to call */
    protected OnFinishListener finishListener;

    /**
     * Helper method to return a trimmed version of the text in <strong>et</strong>.
     * <p/>
     * If <strong>et</strong> is null, an empty string will be returned.
     *
     * @param et The {@link EditText}
     * @return The trimmed text
     */
    protected String getTrimmedText(EditText et) {

        if (et == null) {
            return "";
        }

        return et.getText().toString().trim();
    }

    /**
     * Performs same function as {@link #getTrimmedText(EditText)} but from an attached view.
     * <p/>
     * Subclasses may override this to include EditText's embedded within additional fragments.
     *
     * @param mainView The root view
     * @param et The {@link EditText}
     * @return The trimmed text
     */
    protected String getTrimmedTextFrom(View mainView, EditText et) {

        if (et == null) {
            return "";
        }

        return et.getText().toString().trim();
    }

    /**
     * Start the login rest call, show progress dialog and notify result
     *
     * @param ctx The {@link android.app.Activity}
     * @param mainView The {@link View}
     * @param emailInputLayout The layout holding the email field
     * @param passwordInputLayout The layout holding the password field
     * @param finishListener The {@link com.selbero.azimov.interfaces.OnFinishListener}
     */
    protected void attemptLogin(
            final FragmentActivity ctx,
            final View mainView,
            final TextInputLayout emailInputLayout,
            final TextInputLayout passwordInputLayout,
            final OnFinishListener finishListener) {

        // check there's a connection
        if (!NetworkUtil.isNetworkAvailable()) {
            return;
        }

        final String email = getTrimmedTextFrom(mainView, emailInputLayout.getEditText());
        final String password = getTrimmedText(passwordInputLayout.getEditText());

        if (validateFields(mainView, emailInputLayout, passwordInputLayout, email, password)) {

            // show the progress dialog to the user
            final DialogFragment progressDialog = DialogController.createProgressDialog(
                    ctx.getString(R.string.account_signing_in), 0);
            progressDialog.show(ctx.getSupportFragmentManager(), null);

            syncLogin(ctx, email, password, result -> {

                // stop the progress dialog
                Util.runOnMainThread(() -> {
                    if (progressDialog.isResumed() && !ctx.isFinishing()) {
                        progressDialog.dismiss();
                    }
                });

                finishListener.onFinish(result);
            });

        } else {
            loginCompleted = false;
        }
    }

    /**
     * Validate the entered fields and return whether they are valid.
     *
     * @param mainView The {@link View} containing the fields
     * @param emailInputLayout The layout holding the email field
     * @param passwordInputLayout The layout holding the password field
     * @param email The email address
     * @param password The password
     * @return True if the fields are valid
     */
    protected boolean validateFields(
            final View mainView,
            final TextInputLayout emailInputLayout,
            final TextInputLayout passwordInputLayout,
            final String email,
            final String password) {

        boolean valid = true;

        // reset errors
        emailInputLayout.setErrorEnabled(false);
        passwordInputLayout.setErrorEnabled(false);

        // check for a valid email address
        if (TextUtils.isEmpty(email)) {
            emailInputLayout.setError(SEMANTICS.loginErrorMandatoryUsername());
            valid = false;
        }

        // check for a valid password
        if (TextUtils.isEmpty(password)) {
            passwordInputLayout.setError(SEMANTICS.loginErrorMandatoryPassword());
            valid = false;
        }
        return valid;
    }

    /**
     * Perform the actual login
     *
     * @param ctx The {@link android.content.Context}
     * @param email The email address of the user
     * @param password The password of the user
     * @param finishListener The {@link com.selbero.azimov.interfaces.OnFinishListener}
     */
    protected void syncLogin(final Context ctx, final String email, final String password,
            final OnFinishListener finishListener) {

        // make the call to the server
        SyncLoginRequest.login(ctx, email, password, new SyncLoginRequest.OnSyncLoginRequest() {

            @Override
            public void onDone() {

                AlertUtil.createToast().setMessage(SEMANTICS.loginErrorGenericMessage())
                        .setDuration(IAlertBuilder.Duration.LONG).show();

                finishListener.onFinish(false);
            }

            @Override
            public void onResult(boolean success, int errorCode) {

                if (success) {
                    saveCredentials(email, password);
                }

                finishListener.onFinish(success);
            }
        });
    }

    /**
     * Sends the create-account form's fields (by their keys; the password once) to the backend,
     * then signs in with the new account's email and password.
     */
    @Override
    public void onCreateAccountFields(Collection<CreateAccountField> fields,
            final OnFinishListener onActivationClick) {
        final JSONObject body = new JSONObject();
        String email = "";
        String password = "";
        try {
            for (CreateAccountField field : fields) {
                Object value = field.getValue();
                if (value instanceof PasswordConfirmPassword) {
                    value = password = ((PasswordConfirmPassword) value).getPassword();
                } else if (field.getType() == CreateAccountField.Type.email) {
                    email = String.valueOf(value);
                }
                body.put(field.getKey(), value);
            }
        } catch (JSONException e) {
            onActivationClick.onFinish(false);
            return;
        }
        final String user = email;
        final String pass = password;
        ThreadManager.getInstance().execute(new HttpRequest() {
            @Override
            public String getDefaultUrl() {
                return EbApiEndpoint.create_account.getUrl();
            }

            @Override
            protected Object buildRequestBody() {
                return body.toString();
            }

            @Override
            protected boolean prepareHeaders(HttpURLConnection connection) throws java.io.IOException {
                super.prepareHeaders(connection);
                connection.setRequestProperty("Content-Type", "application/json");
                return false;
            }

            @Override
            protected void onRequestComplete(boolean success) {
                if (success) {
                    Util.runOnMainThread(() -> syncLogin(Controller.getAppContext(), user, pass, onActivationClick));
                } else {
                    String message = getErrorMessage();
                    try {
                        message = new JSONObject(message).getString("message");
                    } catch (JSONException e) {
                        message = SEMANTICS.loginErrorGenericMessage();
                    }
                    AlertUtil.createToast().setMessage(message).setDuration(IAlertBuilder.Duration.LONG).show();
                    onActivationClick.onFinish(false);
                }
            }
        });
    }

    /**
     * Clear saved credentials and logout.
     */
    @Override
    public void clearCredentials() {

        Preference pref = Sync.getActivePreference();
        pref.remove2("Sync_username");
        pref.remove2("Sync_password");
    }

    /**
     * Persist the user credentials in Sync.
     *
     * @param email The email address of the user
     * @param password The password of the user
     */
    private void saveCredentials(final String email, final String password) {
        Preference pref = Sync.getActivePreference();
        pref.putString2("Sync_username", email);
        pref.putString2("Sync_password", password);
    }

    /**
     * Pass an empty social profile result to the listener
     */
    @Override
    protected void startSocialProfileSync(final Activity ctx, final OnFinishListener listener) {

        final Map<String, String> retMap = Collections.emptyMap();
        createSocialProfileListener(ctx, listener).onProfileFetched(retMap);
    }

    /**
     * Perform an auto login (if possible)
     */
    @Override
    public boolean tryAutoLogin(OnFinishListener finishListener, boolean notifyOnFailure) {

        Preference pref = Sync.getActivePreference();

        if (pref.contains2("Sync_username") && pref.contains2("Sync_password")) {

            final Context appContext = Controller.getAppContext();

            final String userName = pref.getString2("Sync_username", "");
            final String password = pref.getString2("Sync_password", "");

            syncLogin(appContext, userName, password, finishListener);

            return true;
        }

        if (finishListener != null && notifyOnFailure) {
            finishListener.onFinish(false);
        }

        return false;
    }

    /**
     * Create the login view
     *
     * @param inflater The {@link android.view.LayoutInflater} to use
     * @return The view to use
     */
    public View createView(final LayoutInflater inflater, final ViewGroup container) {
        return inflater.inflate(R.layout.login_dialog, container, false);
    }

    /**
     * Build and return the list of account help actions that should be provided.
     *
     * @return List of actions
     */
    protected List<AccountHelpAction> buildHelpActions() {

        // build a list of available actions
        final List<AccountHelpAction> actions = new ArrayList<AccountHelpAction>();
        final AccountHelpConfiguration helpConfig = new AccountHelpConfiguration();

        // forgot password
        if (helpConfig.isResetEnabled()) {
            final AccountHelpAction helpAction = new AccountHelpAction(
                    SEMANTICS.loginDialogForgotPasswordText(), helpConfig.getResetUrl(syncKey));

            // open the url in an external browser if configured
            helpAction.setExternal(CONFIG.isPasswordRecoveryOpenExternal());
            actions.add(helpAction);
        }

        // support via email
        if (helpConfig.hasContactUrl()) {
            final AccountHelpEmailAction helpAction = new AccountHelpEmailAction(
                    SEMANTICS.loginDialogSupportText(), helpConfig.getContactUrl());
            actions.add(helpAction);
        }

        // sign up for an account
        if (helpConfig.hasHelpUrl()) {
            final AccountHelpAction helpAction = new AccountHelpAction(
                    SEMANTICS.loginDialogSignUpText(), helpConfig.getHelpUrl());

            // open the url in an external browser if configured
            helpAction.setExternal(CONFIG.isSignupOpenExternal());
            actions.add(helpAction);
        }

        // login without a password?
        if (helpConfig.isSupportEnabled()) {
            final AccountHelpPasswordlessAction helpAction = new AccountHelpPasswordlessAction(
                    SEMANTICS.accountHelpActionPasswordlessLoginButton(), null);
            actions.add(helpAction);
        }

        return actions;
    }

    /**
     * Class representing an action to perform when help clicked.
     */
    protected static class AccountHelpAction {

        // the title to display
        protected final String title;

        // the value to operate on
        protected final String value;

        // indicates if this action uses an external web browser
        private boolean external;

        /**
         * Construct a new {@link AccountHelpAction}.
         *
         * @param title
         * @param value
         */
        public AccountHelpAction(final String title, final String value) {
            this.title = title;
            this.value = value;
        }

        /**
         * Perform the action.
         * <p/>
         * The base {@link AccountHelpAction} opens the {@link #value} url.
         *
         * @param ctx The {@link android.app.Activity}
         */
        public void perform(final FragmentActivity ctx) {

            final Util.OpenWebSite openWebsite = Util.OpenWebSite.forUrl(ctx, value);
            if (external) {
                openWebsite.openExternally();
            } else {
                openWebsite.asDialog();
            }

            openWebsite.fullScreen();
            openWebsite.open();
        }

        /**
         * Return the title
         */
        public String getTitle() {
            return title;
        }

        /**
         * Set whether to use an external web browser or not
         *
         * @param external
         */
        public void setExternal(final boolean external) {
            this.external = external;
        }

    }

    /**
     * {@link AccountHelpAction} that opens a referenced url via an email intent.
     */
    protected static class AccountHelpEmailAction extends AccountHelpAction {

        /**
         * Construct a new {@link AccountHelpEmailAction}.
         *
         * @param title
         * @param value
         */
        public AccountHelpEmailAction(String title, String value) {
            super(title, value);
        }

        /**
         * Perform the action.
         *
         * @param ctx The {@link android.app.Activity}
         */
        @Override
        public void perform(final FragmentActivity ctx) {
            Util.sendEmail(ctx, new String[] { value }, null, null, null, null);
        }

    }

    /**
     * {@link AccountHelpAction} that prompts the user to enter their username and passes it to the
     * webservice in order to accept a magic link email sent to them.
     */
    protected static class AccountHelpPasswordlessAction extends AccountHelpAction {

        /**
         * Construct a new {@link AccountHelpPasswordlessAction}.
         *
         * @param title
         * @param value
         */
        public AccountHelpPasswordlessAction(String title, String value) {
            super(title, value);
        }

        /**
         * Perform the action.
         * <p/>
         * Show a dialog prompting the user for their email address so we can send them a link
         * allowing them to log in.
         *
         * @param ctx The {@link android.app.Activity}
         */
        @Override
        public void perform(final FragmentActivity ctx) {

            final View view = LayoutInflater.from(ctx)
                    .inflate(R.layout.dialog_passwordless_login, null);

            // use a weak ref to prevent leaks.
            final WeakReference<View> weakView = new WeakReference<View>(view);

            final DialogInterface.OnClickListener buttonClickListener = (dialog, which) -> onPasswordDialogClick(weakView, dialog, which);

            // create and show the dialog
            new AlertDialog.Builder(ctx).setTitle(R.string.fragment_login_edittext_title)
                    .setView(view).setNegativeButton(R.string.cancel, buttonClickListener)
                    .setPositiveButton(R.string.send_magic_link, buttonClickListener).show();
        }

        /**
         * Helper method to handle a click on the dialog's buttons.
         *
         * @param weakView {@link WeakReference} to the {@link View} containing the edit text.
         * @param dialog The masked {@link DialogInterface}.
         * @param which Positive (ok = {@link DialogInterface#BUTTON_POSITIVE}) or negative (cancel = {@link DialogInterface#BUTTON_NEGATIVE}) button.
         */
        private void onPasswordDialogClick(
                final WeakReference<View> weakView, final DialogInterface dialog,
                final int which) {

            final View v = weakView.get();

            if (Dialog.BUTTON_POSITIVE == which && v != null) {

                final EditText emailEt = v.findViewById(R.id.passwordless_email);

                if (emailEt != null) {
                    final String email = emailEt.getText().toString();
                    sendMagicLink(email);
                }
            }

            dialog.dismiss();
        }

        /**
         * Call the webservice endpoint to send the magic link.
         * <p/>
         * Display a progress spinner until the call completes.
         *
         * @param email The email to send the magic link to.
         */
        private void sendMagicLink(final String email) {

            // save the email address for later use.
            Sync.getCurrentPreference().putString2("Sync_passwordless_email", email);

            // set the request's parameters.
            final Map<String, Object> params = new HashMap<String, Object>();
            params.put("email", email);

            final DialogFragment progressDialog = DialogController.showDefaultProgressDialog();

            // create and send the web service request
            final ApiRequest magicLinkRequest = EbApiRequest.create(EbApiEndpoint.magic_link);
            magicLinkRequest.withParams(params);
            magicLinkRequest.asJson();

            magicLinkRequest.onJsonObject((success, request, response) -> {

                progressDialog.dismiss();

                // Show a toast with appropriate message based on whether the webservice returned an error or not.
                final IAlertBuilder alertBuilder = AlertUtil.createToast()
                        .setDuration(IAlertBuilder.Duration.LONG);

                if (success) {
                    alertBuilder.setMessage(SEMANTICS.accountHelpActionPasswordlessLoginSent());
                } else {
                    alertBuilder.setMessageResource(R.string.error_passwordless_magic_link);
                }

                alertBuilder.show();
            });

            magicLinkRequest.schedule();
        }
    }

    /**
     * Login dialog fragment that displays the login view
     */
    public static class LoginDialogFragment extends DialogFragment {

        // reference to the login view
        View loginView;

        /**
         * Return buttons to use
         */
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {

            final FragmentActivity ctx = getActivity();

            if (ctx == null) {
                return super.onCreateDialog(savedInstanceState);
            }

            final AttendeeApiWithUsernamePassword loginApi = (AttendeeApiWithUsernamePassword) AttendeeApi
                    .getInstance();
            final LayoutInflater inflater = LayoutInflater.from(ctx);
            loginView = loginApi.createView(inflater, null);

            // get a context from the action bar if available, otherwise just use the activity if there
            // was no compat action bar available
            final Context dialogContext;
            if (ctx instanceof AppCompatActivity) {

                final AppCompatActivity compatMain = (AppCompatActivity) ctx;
                final ActionBar actionBar = compatMain.getSupportActionBar();

                if (actionBar != null) {
                    dialogContext = actionBar.getThemedContext();
                } else {
                    dialogContext = ctx;
                }
            } else {
                dialogContext = ctx;
            }

            loginApi.setupView(ctx, loginView, result -> onLoginResult(loginApi, result));

            final AlertDialog dialog = new AlertDialog.Builder(dialogContext).setCancelable(true)
                    .setView(loginView).create();

            dialog.setOnCancelListener(
                    dialog1 -> loginApi.getFinishListener().onFinish(null));

            return dialog;
        }

        /**
         * Dismiss dialog on success
         *
         * @param loginApi The {@link AttendeeApiWithUsernamePassword}
         * @param result The result of the login attempt
         */
        private void onLoginResult(AttendeeApiWithUsernamePassword loginApi, Boolean result) {

            if (result != null && result) {
                dismiss();
            }

            OnFinishListener listener = loginApi.getFinishListener();

            if (listener != null) {
                listener.onFinish(result);
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {

            super.onDismiss(dialog);

            final Preference s = Prefs.getDefault();
            s.remove2("pref_scanner_code");

            if (!loginCompleted) {

                final AttendeeApiWithUsernamePassword loginApi = (AttendeeApiWithUsernamePassword) AttendeeApi
                        .getInstance();

                final OnFinishListener listener = loginApi.getFinishListener();

                if (listener != null) {
                    listener.onFinish(null);
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            final AttendeeApiWithUsernamePassword loginApi = (AttendeeApiWithUsernamePassword) AttendeeApi
                    .getInstance();

            loginApi.prefillScannedCode(loginView);

            if (loginApi.isLoggedIn()) {
                dismiss();
            }
        }

        public void show(FragmentManager manager, String tag) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Fill the password or the email field with a scanned code, when the login scanner is enabled
     */
    protected void prefillScannedCode(final View loginView) {

        if (!CONFIG.isEnableLoginScanner() && !CONFIG.isLoginScannerScanPassword()) {
            return;
        }

        final Preference pref = Prefs.getDefault();
        final String code = pref.getString2("pref_scanner_code", "");

        if (TextUtils.isEmpty(code)) {
            return;
        }

        final TextInputLayout passwordInputLayout = (TextInputLayout) loginView
                .findViewById(R.id.login_password_layout);

        final TextInputLayout emailInputLayout = (TextInputLayout) loginView
                .findViewById(R.id.login_username_layout);

        final EditText passwordEditText = passwordInputLayout.getEditText();
        final EditText emailEditText = emailInputLayout.getEditText();

        if (passwordEditText != null && CONFIG.isLoginScannerScanPassword()) {
            passwordEditText.setText(code);
        } else if (emailEditText != null) {
            emailEditText.setText(code);
        }
    }

    /**
     * Setup and populate the login view
     */
    public void setupView(final FragmentActivity ctx, final View loginView,
            final OnFinishListener finishListen) {

        // set the title
        final TextView title = loginView.findViewById(R.id.login_title);
        title.setText(SEMANTICS.loginTitle());

        final TextInputLayout emailInputLayout = loginView.findViewById(R.id.login_username_layout);

        final TextInputLayout passwordInputLayout = (TextInputLayout) loginView
                .findViewById(R.id.login_password_layout);

        final EditText emailEditText = emailInputLayout.getEditText();
        final EditText passwordEditText = passwordInputLayout.getEditText();

        if (DebugUtil.isDebug()) {

            final Context appContext = Controller.getAppContext();

            final String connectEmail = appContext.getString(R.string.connect_debug_email);
            final String connectPassword = appContext.getString(R.string.connect_debug_password);

            if (emailEditText != null && Util.isNotEmpty(connectEmail)) {
                emailEditText.setText(connectEmail);
            }

            if (passwordEditText != null && Util.isNotEmpty(connectPassword)) {
                passwordEditText.setText(connectPassword);
            }

        }

        // editor action on the password edit text triggers the login
        if (passwordEditText != null) {

            // allow the password text to be visible if configured
            if (CONFIG.isShowPasswordInputText()) {
                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            passwordEditText.setOnEditorActionListener((v, id, event) -> handleEditorAction(ctx, loginView,
                    emailInputLayout, passwordInputLayout, finishListen, v, id, event));
        }

        // Set hints in code, instead of layout XML.
        emailInputLayout.setHint(SEMANTICS.loginHintUsername());
        passwordInputLayout.setHint(SEMANTICS.loginHintPassword());

        final Button helpButton = loginView.findViewById(R.id.account_help_button);
        final List<AccountHelpAction> helpActions = buildHelpActions();

        // setup the help button
        if (helpActions.size() > 1) {
            helpButton.setText(SEMANTICS.loginDialogAccountHelpText().toUpperCase());
            helpButton
                    .setOnClickListener(v -> showHelpChoices(ctx, helpActions));
        } else if (helpActions.size() == 1) {
            final AccountHelpAction helpAction = helpActions.get(0);
            helpButton.setText(helpAction.getTitle().toUpperCase());
            helpButton.setOnClickListener(v -> runHelpAction(ctx, helpAction, v));
        } else {
            helpButton.setVisibility(View.GONE);
        }

        final Button loginButton = loginView.findViewById(R.id.login_button);
        loginButton.setOnClickListener(v -> loginFromView(ctx, loginView,
                emailInputLayout, passwordInputLayout, finishListen, v));

        this.prefillScannedCode(loginView);

        final Button scanBarCode = loginView.findViewById(R.id.scan_code_button);

        if (CONFIG.isEnableLoginScanner() || CONFIG.isLoginScannerScanPassword()) {

            scanBarCode.setText(SEMANTICS.loginMethodScanner());
            scanBarCode.setVisibility(View.VISIBLE);

            scanBarCode.setOnClickListener(v -> {

                FragmentTransaction ft = ctx.getSupportFragmentManager().beginTransaction();

                Fragment prev = ctx.getSupportFragmentManager().findFragmentByTag("login");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Create and show the dialog.
                DialogFragment f = new AttendeeScanCodeDialog_F();
                f.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style
                        .Theme_Black_NoTitleBar_Fullscreen);
                f.show(ft, "login");
            });
        } else {
            scanBarCode.setVisibility(View.GONE);
        }

        // without a help button, lay the remaining buttons out side by side
        if (helpButton.getVisibility() == View.GONE) {
            final LinearLayout linearLayout = loginView.findViewById(R.id.login_buttons_layout);

            ViewGroup.LayoutParams params = scanBarCode.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            scanBarCode.setLayoutParams(params);

            params = loginButton.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            loginButton.setLayoutParams(params);

            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    /**
     * Show the various choices for requesting login help
     *
     * @param ctx The current {@link android.app.Activity}
     * @param helpActions The list of available {@link AccountHelpAction}
     */
    private void showHelpChoices(final FragmentActivity ctx, final List<AccountHelpAction> helpActions) {

        // we use a simple list alert dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.accounthelp_dialog_title);

        final List<String> helpActionTitles = new ArrayList<String>(3);

        for (AccountHelpAction a : helpActions) {
            helpActionTitles.add(a.getTitle());
        }

        DialogInterface.OnClickListener listener = (dialog, which) -> onHelpItemSelected(helpActions,
                ctx, dialog, which);
        builder.setItems(helpActionTitles.toArray(new String[helpActionTitles.size()]), listener);

        builder.setNegativeButton(R.string.cancel, null);

        final AlertDialog helpDialog = builder.create();
        helpDialog.show();
    }

    /**
     * Run the selected help item
     *
     * @param helpActions The list of help actions
     * @param ctx The {@link android.app.Activity}
     * @param dialog The masked {@link android.content.DialogInterface}
     * @param which The action selected
     */
    private void onHelpItemSelected(final List<AccountHelpAction> helpActions, final FragmentActivity ctx,
            DialogInterface dialog, int which) {
        performHelpAction(ctx, helpActions.get(which));
    }

    /**
     * Run the specified help action
     *
     * @param ctx The {@link android.app.Activity}
     * @param act The {@link AccountHelpAction} to run
     * @param view The {@link View}
     */
    private void runHelpAction(final FragmentActivity ctx, final AccountHelpAction act, View view) {
        performHelpAction(ctx, act);
    }

    /**
     * Perform the specified help action
     *
     * @param ctx The {@link android.app.Activity}
     * @param helpAction The {@link AccountHelpAction} to run
     */
    protected void performHelpAction(final FragmentActivity ctx, final AccountHelpAction helpAction) {
        helpAction.perform(ctx);
    }

    /**
     * Login button was clicked
     *
     * @param ctx The {@link android.app.Activity}
     * @param loginView The {@link View} containing the login fields
     * @param emailInput The {@link com.google.android.material.textfield.TextInputLayout} containing the email field
     * @param passwordInput The {@link  com.google.android.material.textfield.TextInputLayout} containing the password field
     * @param finishListen The listener to notify on completion
     * @param v The {@link View} of the clicked button
     */
    private void loginFromButton(final FragmentActivity ctx, final View loginView,
            final TextInputLayout emailInput, final TextInputLayout passwordInput,
            final OnFinishListener finishListen, View v) {

        loginCompleted = true;

        attemptLogin(ctx, loginView, emailInput, passwordInput, finishListen);
    }

    /**
     * Called from an {@link android.widget.TextView.OnEditorActionListener}.
     *
     * @param ctx The {@link FragmentActivity}.
     * @param loginView The root view.
     * @param emailInput The email view holder.
     * @param passwordInput The password view holder.
     * @param finishListen The {@link OnFinishListener}.
     * @param v The {@link TextView}.
     * @param id The action id.
     * @param event The optional event.
     * @return always false, the event is not consumed.
     */
    private boolean handleEditorAction(
            final FragmentActivity ctx,
            final View loginView,
            final TextInputLayout emailInput,
            final TextInputLayout passwordInput,
            final OnFinishListener finishListen,
            @SuppressWarnings("unused") final TextView v,
            final int id,
            KeyEvent event) {

        boolean handled = false;

        if (id == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN)) {
            loginCompleted = true;
            attemptLogin(ctx, loginView, emailInput, passwordInput, finishListen);
        }

        return handled;
    }

    /**
     * Return the {@link OnFinishListener} so subclasses can access it
     */
    public OnFinishListener getFinishListener() {
        return finishListener;
    }

    public void loginFromView(final FragmentActivity ctx, final View loginView,
            final TextInputLayout emailInput, final TextInputLayout passwordInput,
            final OnFinishListener finishListen, final View v) {

        loginFromButton(ctx, loginView, emailInput, passwordInput, finishListen, v);

    }

    /**
     * Start the login flow
     *
     * @param finishListener The {@link OnFinishListener} to notify on completion
     */
    @Override
    public void startLoginFlow(final FragmentActivity ctx, final OnFinishListener finishListener) {

        // login automatically if the user has all the credentials
        if (!tryAutoLogin(finishListener, false)) {

            this.finishListener = finishListener;

            Util.runOnMainThread(() -> {
                loginCompleted = false;
                LoginDialogFragment frag = new LoginDialogFragment();
                frag.show(ctx.getSupportFragmentManager(), "login");
            });
        }
    }
}
