package com.selbero.azimov.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.FeedbackValidationController;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.interfaces.IFeedbackView;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.FeedbackQuestionSet;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.model.userData.FeedbackAnswers;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FeedbackSyncApi;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IActionableAlertBuilder;
import com.selbero.azimov.util.alert.IAlertBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A view group holding the feedback questions of a question set.
 */
public class FeedbackViewGroup extends LinearLayout implements IFeedbackView.FeedbackChangeListener {

    /**
     * Holds the questions layout and then the submit button (or the skip/submit row);
     * rebuildLayout replaces it.
     */
    private LinearLayout contentLayout;


    /**
     * Set when a stored answer is already synchronised or when the login notice replaces the
     * questions. It hides the legend under a login requirement and lets addSubmitButton hide the
     * button.
     */
    private boolean requiredFound;
    /**
     * Makes initForData a no-op after the first build; it is cleared only before the rebuild that
     * follows a successful submit.
     */
    private boolean initialized;
    private int questionSetId;

    private String dataId;
    private String dataType;
    private FeedbackQuestionSet questionSet;

    private Button submitButton;
    private AzimovButton skipButton;
    private FragmentActivity activity;

    private JSONObject formConfig;
    private DataObject dataObject;

    /**
     * Keyed by question serial, and holds only questions that produced a view, so questions
     * without a view are never validated.
     */
    private Map<Long, IFeedbackView> viewsByQuestionId = new HashMap<>();

    /**
     * One entry per question built before any login notice, including questions whose view could
     * not be created. It is replaced by the controller's answers when multi-set validation is on.
     */
    private ArrayList<FeedbackAnswer> answers = new ArrayList<>();
    /**
     * Raw stored answer for this data object. ["0"] offers the skip button, and ["-1"] (set by
     * skip) makes the skip button the one that shows progress.
     */
    private String savedAnswers;


    private LinearLayout questionsLayout;


    /**
     * Limits the login prompt from onFeedbackChanged to one per instance; it is never reset.
     */
    private boolean attendeeRequested;
    private final FeedbackValidationController validationController;

    public FeedbackViewGroup(FragmentActivity activity, FeedbackValidationController validationController, JSONObject formConfig) {
        super(activity);
        this.activity = activity;
        this.formConfig = formConfig;
        this.validationController = validationController;
        this.setOrientation(LinearLayout.VERTICAL);
        // contentLayout must exist before initForData builds questions into it.
        rebuildLayout();
    }

    /**
     * Creates a slider view
     *
     * @param answer           The existing answer
     * @param question         The question
     * @param previousAnswers The previous answers
     * @return The created view
     */
    private IFeedbackView createSliderView(FeedbackAnswer answer, FeedbackQuestionObj question,
                                           JSONArray previousAnswers) {
        AzimovSliderFeedbackView questionView = new AzimovSliderFeedbackView(activity);
        // The slider gets the event only for Event data objects; it must be set before bind.
        if (this.dataObject instanceof Event) {
            questionView.setEvent((Event) this.dataObject);
        }
        questionView.bind(question, answer, previousAnswers);
        questionView.addChangeListener(this);
        questionsLayout.addView(questionView, getChildLayoutParams());
        return questionView;
    }

    /**
     * Creates a dropdown view
     * @param answer The existing answer
     * @param question The question
     * @param previousAnswers The previous answers
     * @return The created view
     */
    private IFeedbackView createDropdownView(FeedbackAnswer answer, FeedbackQuestionObj question,
                                             JSONArray previousAnswers) {
        // Create the view
        AzimovSpinnerFeedbackView questionView = new AzimovSpinnerFeedbackView(getContext());
        questionView.bind(question, answer, previousAnswers);
        questionView.addChangeListener(this);
        // Add to layout
        questionsLayout.addView(questionView, getChildLayoutParams());
        return questionView;
    }

    /**
     * Adds a submit button
     */
    private void addSubmitButton() {
        // An empty question set gets neither a submit nor a skip button.
        if (questionSet.getQuestions().size() <= 0) {
            //no questions found in the feedback form.
            return;
        }

        // Create the submit button
        submitButton = new AzimovButton(activity, Typeface.DEFAULT_BOLD);
        submitButton.setBackgroundResource(R.drawable.i);
        submitButton.setTextColor(ContextCompat.getColor(getContext(), R.color.v));
        submitButton.setTextSize(16);
        // Sets the label; subclasses may override it to change the text.
        setSubmitButton(submitButton);
        final LayoutParams buttonParams = getChildLayoutParams();
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;

        // Set the on click listener to submit answers
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < questionsLayout.getChildCount(); i++) {
                    View topView = questionsLayout.findViewById(R.id.l1);
                    if (topView != null) {
                        topView.clearFocus();
                    }
                }
                Util.hideSoftInput(FeedbackViewGroup.this.activity,v.getWindowToken());
                // With multi-set validation the controller validates and calls back; otherwise
                // only this view's required questions are checked.
                if (CONFIG.isFeedbackMultiSetValidationEnabled()) {
                    updateValidity();
                } else {
                    handleValidation(validateAll());
                }
            }
        });

        // Add the button view(s) according to the user's original answer.
        if (savedAnswers != null && savedAnswers.equals("[\"0\"]") && CONFIG.isFeedbackEnableDidNotAttendButton()) {
            LinearLayout buttonLayout = new LinearLayout(activity);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

            // Zero width with weight 1 gives skip and submit equal halves of the row.
            LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);

            skipButton = new AzimovButton(activity, Typeface.DEFAULT_BOLD);
            skipButton.setText(R.string.M4);
            skipButton.setBackgroundResource(R.drawable.i);
            skipButton.setTextColor(ContextCompat.getColor(getContext(), R.color.v));
            skipButton.setTextSize(16);

            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records a "no" under this question set with question serial -1 and saves it
                    // before submitting.
                    FeedbackAnswer didNotAttendAnswer = new FeedbackAnswer(dataId, dataType, questionSetId, -1L);
                    // Must be set before submitAnswers. That way submitAnswers skips writing the
                    // "yes" answer and disables the skip button instead of submit.
                    savedAnswers = "[\"-1\"]";
                    didNotAttendAnswer.setAnswerNo();
                    didNotAttendAnswer.save();
                    submitAnswers();
                    BusProvider.post(new FeedbackAnswers.OnRequiredFeedbackChanged());
                }
            });

            buttonLayout.addView(skipButton, params);
            buttonLayout.addView(submitButton, params);
            contentLayout.addView(buttonLayout, buttonParams);
        } else {
            contentLayout.addView(submitButton, buttonParams);
        }

        // Only the submit button is hidden; a skip button in the row stays visible.
        if (hasRequiredQuestions()) {
            // Hide the submit button while the sync api is not available
            FeedbackSyncApi feedbackApi = Product.getInstance().createFeedbackSyncApi();
            if (!feedbackApi.isAvailable()) {
                submitButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates a text view
     *
     * @param answer           The existing answer
     * @param question         The question
     * @param previousAnswers The previous answers
     * @return The created view
     */
    private IFeedbackView createTextView(FeedbackAnswer answer, FeedbackQuestionObj question,
                                         JSONArray previousAnswers) {
        AzimovTextFeedbackView questionView = new AzimovTextFeedbackView(activity);
        questionView.addChangeListener(this);
        questionView.bind(question, answer, previousAnswers);
        questionsLayout.addView(questionView);
        return questionView;
    }

    /**
     * Creates a yes/no view
     *
     * @param answer           The existing answer
     * @param question         The question
     * @param previousAnswers The previous answers
     * @return The created view
     */
    private IFeedbackView createYesNoView(FeedbackAnswer answer, FeedbackQuestionObj question,
                                          JSONArray previousAnswers) {
        AzimovYesNoFeedbackView questionView = new AzimovYesNoFeedbackView(activity);
        questionView.bind(question, answer, previousAnswers);
        questionView.addChangeListener(this);
        questionsLayout.addView(questionView, getChildLayoutParams());
        return questionView;
    }

    /**
     * Resets any feedback that was pending (i.e. filled out as an anonymous user)
     */
    private void resetPendingFeedback() {
        FeedbackSyncApi feedbackApi = Product.getInstance().createFeedbackSyncApi();
        // Does nothing when syncing is impossible, and syncs only once logged in. The sync is
        // fire-and-forget, with no callback.
        if (!feedbackApi.canSync()) {
            return;
        }
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        if (attendeeApi.isLoggedIn()) {
            Product.getInstance().createFeedbackSyncApi().sync(null);
            BusProvider.post(new FeedbackAnswers.OnFeedbackChanged());
        }
    }

    /**
     * Validates all the views
     *
     * @param views The views to validate
     * @return True if all views were valid
     */
    private boolean validateViews(Map<Long, IFeedbackView> views) {
        // Does not stop at the first failure, so every unanswered required view is highlighted. An
        // empty map counts as valid.
        boolean valid = true;
        for (IFeedbackView view : views.values()) {
            if (view.isAnswerValid() && !view.isAnswered()) {
                valid = false;
                view.setErrorState(true);
            }
        }
        return valid;
    }

    /**
     * Rebuilds the layout
     */
    private void rebuildLayout() {
        // Also drops the footer legend, which is added directly to this view rather than to
        // contentLayout.
        removeAllViews();
        LinearLayout headerView = new LinearLayout(this.getContext());
        headerView.setId(R.id.z2);
        addView(headerView);

        contentLayout = new LinearLayout(this.getContext());
        contentLayout.setId(R.id.e0);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout);
    }


    /**
     * Submits the answers through the feedback sync api
     */
    private void submitAnswers() {
        // With no stored answer, or a stored ["0"], a "yes" is saved with set id -1 and question
        // -1. This differs from the skip answer, which keeps questionSetId.
        if (savedAnswers == null || savedAnswers.equals("[\"0\"]")) {
            FeedbackAnswer didAttendAnswer = new FeedbackAnswer(dataId, dataType, -1, -1L);
            didAttendAnswer.setAnswerYes();
            didAttendAnswer.save();
            BusProvider.post(new FeedbackAnswers.OnRequiredFeedbackChanged());
        }

        final Button activeButton = ((savedAnswers != null && savedAnswers.equals("[\"-1\"]")) ? skipButton : submitButton);
        // Disabled until the sync callback re-enables it, which blocks repeated submits.
        activeButton.setEnabled(false);
        activeButton.setText(R.string.ba);

		if (CONFIG.isActionsFeedbackActionEnabled()) {
            GameApi.getInstance().sendObjectAction(GameActionType.ADD_FEEDBACK, this.dataObject);

        }

        final FeedbackSyncApi syncApi = Product.getInstance().createFeedbackSyncApi();

        // Replaces the list this view built, so getAnswers returns the controller's collection
        // afterwards.
        if (CONFIG.isFeedbackMultiSetValidationEnabled()){
            answers = validationController.collectAnswers();
        }

        // The sync api is configured for this data id and question set before the partial sync
        // starts.
        syncApi.onEventRemoved(this.dataId);
        syncApi.onEventChanged(this.questionSetId);
        syncApi.setAnswers(answers);
        syncApi.setFullSync(false);

        syncApi.sync(new OnFinishListener() {
            @Override
            public void onFinish(Boolean success) {
                // The callback may arrive off the main thread, so both branches post their UI work
                // to it.
                if (success) {
                    Util.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            String confirmationMessage = null;
                            // optString returns "" for a missing key, so an absent confirmation
                            // text falls back to the semantic body.
                            if (FeedbackViewGroup.this.formConfig != null) {
                                confirmationMessage = FeedbackViewGroup.this.formConfig.optString("submitted_confirmation_text");
                            }
                            // Grab the semantic
                            String message = (TextUtils.isEmpty(confirmationMessage) ? SEMANTICS.feedbackSubmitSuccessBody() : confirmationMessage);
                            IAlertBuilder alert = AlertUtil.createSnackbarForView(FeedbackViewGroup.this);
                            // A snackbar may not be available for this view; a toast is used
                            // instead.
                            if (alert == null) {
                                alert = AlertUtil.createToast();
                            }
                            alert.setMessage(message).setDuration(IAlertBuilder.Duration.SHORT).show();

                            // UI changes are skipped once the activity is finishing; the
                            // FeedbackSent event is still posted.
                            if (activity != null && !activity.isFinishing()) {
                                // When the sync api is no longer available, the form is rebuilt
                                // from scratch. initialized is cleared so initForData does not
                                // return early. This path reads dataObject, so it relies on
                                // loadDataObject having been used.
                                if (!syncApi.isAvailable()) {
                                    // Rebuild submit button and question builder
                                    submitButton.setVisibility(View.GONE);
                                    questionsLayout.setVisibility(View.GONE);
                                    rebuildLayout();
                                    initialized = false;
                                    initForData(Long.toString(dataObject.getSerial()), dataObject.getTypeCode(), questionSetId);
                                } else {
                                    submitButton.setEnabled(true);
                                    // After a successful submission, update the submit button text.
                                    submitButton.setText(R.string.aa);
                                }
                                if (skipButton != null) {
                                    skipButton.setVisibility(View.GONE);
                                }
                            }
                            BusProvider.post(new FeedbackSyncApi.FeedbackSent());
                        }
                    });
                } else {
                    Util.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The error message is shown only for partial syncs.
                            if (!Product.getInstance().createFeedbackSyncApi().isFullSync()) {
                                String message = SEMANTICS.feedbackFavsSyncErrorMessage();
                                IAlertBuilder alert = AlertUtil.createSnackbarForView(FeedbackViewGroup.this);
                                if (alert == null) {
                                    alert = AlertUtil.createToast();
                                }
                                alert.setMessage(message).setDuration(IAlertBuilder.Duration.SHORT).show();
                            }

                            if (activity != null && !activity.isFinishing()) {
                                // Make the button work again
                                Button workingButton = null;
                                // Restores the label that matches whichever button was disabled in
                                // submitAnswers.
                                if (savedAnswers != null && savedAnswers.equals("[\"-1\"]")) {
                                    workingButton = skipButton;
                                    workingButton.setText(R.string.M4);
                                } else {
                                    workingButton = submitButton;
                                    workingButton.setText(R.string.aa);
                                }
                                workingButton.setEnabled(true);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Confirms and submits the answers
     */
    private void confirmAndSubmit() {
        FeedbackSyncApi feedbackApi = Product.getInstance().createFeedbackSyncApi();
        // Confirmation is asked only when the sync api reports it was cancelled; otherwise
        // submission is immediate.
        if (feedbackApi.isCancelled()) {
            showSubmitDialog();
        } else {
            submitAnswers();
        }
    }

    /**
     * Shows the submit confirmation dialog
     */
    private void showSubmitDialog() {
        // The negative button has no listener and only dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.B4)
                .setMessage(R.string.A4)
                .setNegativeButton(R.string.T1, null)
                .setPositiveButton(R.string.c7, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitAnswers();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Create a button view
     *
     * @param answer           The existing answers
     * @param question         The question
     * @param previousAnswers The previous answers
     * @return The button view
     */
    private IFeedbackView createButtonView(FeedbackAnswer answer, FeedbackQuestionObj question,
                                           JSONArray previousAnswers) {
        AzimovButtonFeedbackView questionView = new AzimovButtonFeedbackView(activity);
        questionView.bind(question, answer, previousAnswers);
        questionView.addChangeListener(this);
        // Unlike the other question views, this one is full width with no side margins.
        questionsLayout.addView(questionView, new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        return questionView;
    }

    /**
     * createEventLinkView
     *
     * @param answer           The answer
     * @param question         The question
     * @param previousAnswers The previous answers
     * @return The event link view
     */
    private IFeedbackView createEventLinkView(FeedbackAnswer answer, FeedbackQuestionObj question,
                                              JSONArray previousAnswers) {
        // Get the types
        Cursor cursor = null;
        // Only Event data objects have types; for anything else no view is created.
        if (this.dataObject instanceof Event) {
            Event event = (Event) dataObject;
            cursor = event.getTypesLoader(getContext()).loadInBackground();
        }
        // An empty cursor is closed here. A non-empty cursor is handed to the view and is not
        // closed by this method.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            // No types for this event
            return null;
        }
        // Create the view
        AzimovIndexRatingRatingFeedbackView questionView = new AzimovIndexRatingRatingFeedbackView(activity);
        questionView.setCursor(cursor);
        questionView.bind(question, answer, previousAnswers);
        questionView.addChangeListener(this);
        questionsLayout.addView(questionView, getChildLayoutParams());
        return questionView;
    }

    /**
     * Creates a multiple choice view
     *
     * @param answer           The existing answer
     * @param question         The question
     * @param previousAnswers The previous answers
     * @return The created view
     */
    private IFeedbackView createMultiView(FeedbackAnswer answer, FeedbackQuestionObj question,
                                          JSONArray previousAnswers) {
        AzimovMultiFeedbackView questionView = new AzimovMultiFeedbackView(activity);
        questionView.bind(question, answer, previousAnswers);
        questionView.addChangeListener(this);
        questionsLayout.addView(questionView, getChildLayoutParams());
        return questionView;
    }

    /**
     * Creates a rating view
     *
     * @param answer           The existing answer
     * @param question         The question
     * @param previousAnswers The previous answers
     * @return The created view
     */
    private IFeedbackView createRatingView(FeedbackAnswer answer, FeedbackQuestionObj question,
                                           JSONArray previousAnswers) {
        AzimovRatingFeedbackView questionView = new AzimovRatingFeedbackView(activity);
        questionView.bind(question, answer, previousAnswers);
        questionView.addChangeListener(this);
        questionsLayout.addView(questionView, getChildLayoutParams());
        return questionView;
    }

    /**
     * Creates a footer text item
     */
    private void addFooterText() {
        if (!CONFIG.isFeedbackShowRequiredLegend()) {
            return;
        }
        TextView footerView = new AzimovTextView(activity);
        footerView.setText(SEMANTICS.feedbackRequiredLegend());
        footerView.setTextColor(ContextCompat.getColor(getContext(), R.color.row_title_textColor));

        // Add padding
        int paddingDp = 5;
        int paddingPx = Util.dpToPx(paddingDp);
        footerView.setPadding(paddingPx, 0, 0, 0);
        // Added to this view after contentLayout, so the legend sits below the submit button.
        this.addView(footerView, getChildLayoutParams());

    }

    /**
     * Creates a scale rating view.
     *
     * @param answer           The existing answer
     * @param question         The question
     * @param previousAnswers The previous answers
     * @return The created view
     */
    private IFeedbackView createScaleRatingView(FeedbackAnswer answer, FeedbackQuestionObj question,
                                                JSONArray previousAnswers) {
        AzimovScaleRatingFeedbackView questionView = new AzimovScaleRatingFeedbackView(activity);
        questionView.bind(question, answer, previousAnswers);
        questionView.addChangeListener(this);
        questionsLayout.addView(questionView, getChildLayoutParams());
        return questionView;
    }

    /**
     * Creates a single choice view
     *
     * @param answer           The existing answer
     * @param question         The question
     * @param previousAnswers The previous answers
     * @return The created view
     */
    private IFeedbackView createSingleView(FeedbackAnswer answer, FeedbackQuestionObj question,
                                           JSONArray previousAnswers) {
        AzimovSingleFeedbackView questionView = new AzimovSingleFeedbackView(activity);
        questionView.bind(question, answer, previousAnswers);
        questionView.addChangeListener(this);
        questionsLayout.addView(questionView, getChildLayoutParams());
        return questionView;
    }

    protected boolean hasRequiredQuestions() {
        return this.requiredFound;
    }


    /**
     * Initialises the view for a particular data object
     *
     * @param object        The data object
     * @param questionSetId The question set id
     */
    public void loadDataObject(DataObject object, int questionSetId) {
        // Must be set before initForData, because the slider and event-link views read dataObject
        // while building.
        this.dataObject = object;
        initForData(Long.toString(dataObject.getSerial()), dataObject.getTypeCode(), questionSetId);
    }

    /**
     * Initialises the view for a particular row and question set
     *
     * @param dataId    The identifier the answers are associated with
     * @param dataCode  The unique type code for the data object type that the answer is associated with
     * @param setId     The id of the question set
     */
    public void initForData(String dataId, String dataCode, int setId) {
        // A second call does nothing until initialized is reset, even with different ids.
        if (initialized) {
            // Don't initialize multiple times
            return;
        }

        // Set data type and id
        this.dataId = dataId;
        this.dataType = dataCode;

        // Get the existing set of answers
        this.savedAnswers = FeedbackAnswers.getAnswer(this.dataId, this.dataType);

        // Create the question set
        this.questionSetId = setId;
        this.questionSet = new FeedbackQuestionSet(this.questionSetId);

        // Build the questions
        buildQuestions();

        // Show the legend unless answers are locked behind a login
        if (!requiredFound || !Product.getInstance().createFeedbackSyncApi().requiresLogin()) {
            // Check if any questions are mandatory
            for (FeedbackQuestionObj question : questionSet.getQuestions()) {
                if (question.isRequired()) {
                    addFooterText();
                    break;
                }
            }
        }

        // Add the submission button
        if (shouldShowSubmit()) {
            addSubmitButton();
        }
        // Set last, so a failure while building leaves the view re-initialisable.
        this.initialized = true;
    }

    /**
     * Determines if we should show the final submit button
     *
     * @return True if we show the submit
     */
    protected boolean shouldShowSubmit() {
        FeedbackSyncApi syncApi = Product.getInstance().createFeedbackSyncApi();
        boolean canSync = syncApi.canSync();
        // For example, when sync is possible, there is no description question and the config is
        // off, the button is not shown. A nonzero hide_submit_btn hides it in every case.
        boolean showButton = !canSync || this.questionSet.hasDescriptionQuestion() || CONFIG.isFeedbackShowSubmitButton();
        boolean hideButton = formConfig != null && formConfig.optInt("hide_submit_btn", 0) != 0;
        return showButton && !hideButton;
    }

    /**
     * Handles the validation of the feedback view. If all questions are valid, the answers are submitted.
     *
     * @param isValid whether or not the questions are all valid.
     */
    public void handleValidation(boolean isValid) {
        // Checks run in order: required answers, then network, then login, then submit.
        if (!isValid) {
            IActionableAlertBuilder alert = AlertUtil.createSnackbarForView(this);
            alert.setMessage(SEMANTICS.feedbackRequiredAlertMessage());
            alert.setDuration(IAlertBuilder.Duration.SHORT);
            alert.show();
        } else if (!NetworkUtil.isNetworkAvailable()) {
            IActionableAlertBuilder alert = AlertUtil.createSnackbarForView(this);
            alert.setMessageResource(R.string.D4);
            alert.setDuration(IAlertBuilder.Duration.SHORT);
            alert.show();
        } else if (!AttendeeApi.getInstance().isLoggedIn()) {
            // Submission continues after login regardless of the active flag. Unknown and denied
            // outcomes leave the form unchanged.
            AttendeeApi.getInstance().login(activity, new AttendeeApi.OnAttendeeActivatedListener() {
                @Override
                public void onActivated(boolean active) {
                    // Continue on the main thread
                    Util.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            confirmAndSubmit();
                        }
                    });
                }

                @Override
                public void onUnknown() {
                }

                @Override
                public void onDenied() {
                }
            });
        } else {
            confirmAndSubmit();
        }
    }

    /**
     * Validates all views
     *
     * @return True if valid
     */
    public boolean validateAll() {
        return validateViews(viewsByQuestionId);
    }


    /**
     * Hands this view group to the validation controller
     */
    public void updateValidity() {
        validationController.updateValidity(this);
    }

    /**
     * Listens when an answer has changed
     *
     * @param changed Did the answer change
     * @param answers The new list of answers
     */
    @Override
    public void onFeedbackChanged(boolean changed, JSONArray answers) {
        // Changes reported with changed=false, as when buildQuestions primes child views, never
        // trigger a login.
        if (changed) {
            AttendeeApi attendeeApi = AttendeeApi.getInstance();
            if (attendeeApi.isLoggedIn()) {
                resetPendingFeedback();
            } else {
                // Only the first change while logged out prompts for login.
                if (attendeeRequested) {
                    return;
                }
                attendeeRequested = true;
                attendeeApi.login(this.activity, new AttendeeApi.OnAttendeeActivatedListener() {
                    @Override
                    public void onActivated(boolean active) {
                        resetPendingFeedback();
                    }

                    @Override
                    public void onUnknown() {
                    }

                    @Override
                    public void onDenied() {
                    }
                });
            }
        }
    }

    public ArrayList<FeedbackAnswer> getAnswers() {
        return answers;
    }

    protected LayoutParams getChildLayoutParams() {
        LayoutParams params = new LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Add a small margin
        int marginPx = Util.dpToPx(8);
        int left = params.leftMargin + marginPx;
        int top = params.topMargin;
        int right = params.rightMargin + marginPx;
        int bottom = params.bottomMargin;
        params.setMargins(left, top, right, bottom);
        return params;
    }


    protected void buildQuestions() {
        // Create the questions
        questionsLayout = new LinearLayout(activity);
        questionsLayout.setOrientation(LinearLayout.VERTICAL);
        Map<Long, JSONArray> answersByQuestion = new HashMap<Long, JSONArray>();

        // Bind the questions
        for (FeedbackQuestionObj question : questionSet.getQuestions()) {


            // Locate the existing answer
            FeedbackAnswer answer = new FeedbackAnswer(dataId, dataType, questionSet.getSetId(), question.getSerial());

            // Stop at a synchronised answer when a login is required
            if (answer.isSynchronised() && Product.getInstance().createFeedbackSyncApi().requiresLogin()) {
                // Show a notice in place of the remaining questions
                View infoView = inflate(activity, R.layout.X, null);
                ((TextView)infoView.findViewById(R.id.q1)).setText(R.string.K4);
                questionsLayout.addView(infoView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ));
                requiredFound = true;
                break;
            }

            // Added before the view is created, so questions with no view still contribute an
            // answer.
            answers.add(answer);

            // Load the answer
            JSONArray previousAnswers = new JSONArray();
            String data = answer.loadAnswer();
            // Empty stored data leaves previousAnswers empty. Malformed JSON is logged, leaves it
            // empty and keeps the question out of answersByQuestion. Either way it is still passed
            // to the view.
            if (!TextUtils.isEmpty(data)) {
                try {
                    previousAnswers = new JSONArray(data);
                    answersByQuestion.put(question.getSerial(), previousAnswers);
                } catch (JSONException e) {
                    Log.verbose("FeedbackViewGroup", e.getMessage());
                }
                // Only questions with stored data can mark the set as synchronised.
                requiredFound |= answer.isSynchronised();
            }

            IFeedbackView createdView = null;

            // Create questions
            FeedbackQuestionObj.FeedbackQuestionType type = question.getType();
            // A null or unhandled type yields no view, but the answer is still collected.
            if (type != null) {

                switch (type) {
                    case NUMBER:
                        if (CONFIG.isFeedbackUseScaleRating()) {
                            createdView = createScaleRatingView(answer, question, previousAnswers);
                        } else {
                            createdView = createRatingView(answer, question, previousAnswers);
                        }
                        break;
                    case DESCRIPTION:
                        createdView = createTextView(answer, question, previousAnswers);
                        break;
                    case YESNO:
                        createdView = createYesNoView(answer, question, previousAnswers);
                        break;
                    case SLIDER:
                        createdView = createSliderView(answer, question, previousAnswers);
                        break;
                    case SINGLE:
                        createdView = createSingleView(answer, question, previousAnswers);
                        break;
                    case MULTI:
                        createdView = createMultiView(answer, question, previousAnswers);
                        break;
                    case EVENT_TYPE_LINK:
                        createdView = createEventLinkView(answer, question, previousAnswers);
                        break;
                    case BUTTON:
                        createdView = createButtonView(answer, question, previousAnswers);
                        break;
                    case DROPDOWN:
                        createdView = createDropdownView(answer, question, previousAnswers);
                        break;
                    default:
                        break;
                }
            }

            // Store the created view
            if (createdView != null) {
                viewsByQuestionId.put(question.getSerial(), createdView);
            }

            // Allow descendents to do stuff when questions are added
            onQuestionsAdded(questionsLayout);
        }

        // Setup parent/child listeners
        for (FeedbackQuestionObj question : questionSet.getQuestions()) {

            // A parent serial of zero or below means the question has no parent.
            if (question == null || question.getParentSerial() <= 0) {
                continue;
            }
            IFeedbackView parentView = viewsByQuestionId.get((long) question.getParentSerial());
            if (parentView == null) {
                continue;
            }
            IFeedbackView childView = viewsByQuestionId.get(question.getSerial());
            if (childView == null) {
                continue;
            }
            // Points the parent's change listener at the child's, so the child reacts to the
            // parent's answers. It then primes the child with the parent's stored answers, which
            // are null when there are none.
            parentView.addChangeListener(childView.getFeedbackChangeListener());
            JSONArray answers = answersByQuestion.get((long) question.getParentSerial());
            childView.getFeedbackChangeListener().onFeedbackChanged(false, answers);
        }

        // Add the questions layout
        this.contentLayout.addView(questionsLayout, getChildLayoutParams());
    }

    /**
     * Sets the text of the submit button; subclasses may override it.
     */
    protected void setSubmitButton(Button button) {
        button.setText(this.getResources().getString(R.string.aa));
    }

    /**
     * Override to allow descendents to manipulate questions
     * once each question has been added
     */
    protected void onQuestionsAdded(ViewGroup questionsLayout) {
    }
}
