/*
 * Shows a free-text feedback question and saves what the user types after a pause. bind inflates
 * the layout, prefills the field from the first stored answer, then attaches a watcher. On each
 * edit the watcher clears the error state and compares the trimmed text with the saved answer. A
 * difference schedules a save two seconds later on the ThreadManager scheduler and disposes any
 * earlier pending save; a return to the saved value cancels it. The save writes a one-element JSON
 * array into the answer, persists it and notifies listeners. isAnswered reads the field set in
 * bind, so bind must run first.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.selbero.azimov.R;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.JSONUtil;
import com.selbero.azimov.util.Util;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * A derivation of {@link AbsAzimovFeedbackView} to show as a text feedback view from resource
 */
public class AzimovTextFeedbackView extends AbsAzimovFeedbackView {

    private EditText answerField;
    /**
     * Handle of the one delayed save still waiting; it is shared across edits so that only the
     * most recent edit's save survives.
     */
    private Disposable pendingSave;

    /**
     * Constructor.
     *
     * @param context the View context instance.
     */
    public AzimovTextFeedbackView(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAnswered() {
        // Checks the raw, untrimmed text, so a field holding only spaces counts as answered here
        // even though afterTextChanged treats it as empty.
        return !TextUtils.isEmpty(answerField.getText().toString());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bind(FeedbackQuestionObj question, FeedbackAnswer answer, JSONArray existingAnswers) {
        super.bind(question, answer, existingAnswers);
        LayoutInflater.from(getContext()).inflate(R.layout.W, this);

        answerField = findViewById(R.id.l1);
        answerField.setHint(question.getHint());
        // The prefill runs before the watcher is added, so restoring a stored answer does not
        // schedule a save.
        final String existingAnswer = JSONUtil.firstString(existingAnswers);
        if (Util.isNotEmpty(existingAnswer)) {
            answerField.setText(existingAnswer);
        }
        answerField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setErrorState(false);

                final String previousAnswer = answer.loadAnswer();
                // Trimming and mapping empty text to null lets blank input compare equal to an
                // absent saved answer; TextUtils.equals treats two nulls as equal.
                String newAnswer = s == null ? "" : s.toString().trim();
                if (newAnswer.length() == 0) {
                    newAnswer = null;
                }
                if (!TextUtils.equals(previousAnswer, newAnswer)) {
                    final String answer = newAnswer;
                    // Save the answer once the user stops typing (2s since the last change)
                    if (pendingSave != null) {
                        pendingSave.dispose();
                    }
                    // Example: edits at 0s and 1s dispose the first task, so a single save runs at
                    // about 3s. The save runs on whatever thread this scheduler uses.
                    pendingSave = ThreadManager.getInstance().getScheduler().schedule(() -> saveAnswer(answer),
                            2, TimeUnit.SECONDS);
                } else if (pendingSave != null) {
                    // The text matches the saved answer again, so the waiting save is dropped.
                    pendingSave.dispose();
                    pendingSave = null;
                }
            }

            private void saveAnswer(String answerValue) {

                // A fresh array replaces the stored answers rather than adding to them.
                final JSONArray answersArray = new JSONArray();
                answersArray.put(answerValue);
                answer.setAnswers(answersArray);
                answer.save();

                notifyListeners(true, answer.getAnswers());
            }
        });
    }
}
