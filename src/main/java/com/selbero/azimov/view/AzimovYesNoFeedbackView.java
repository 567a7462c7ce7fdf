/*
 * Shows a yes/no feedback question as two radio buttons. bind inflates the layout and restores a
 * stored "0" or "1" by checking the matching button. It then labels both buttons from SEMANTICS
 * and registers this view as their listener. Because restoring happens before the listeners are
 * set, it does not save again. Selecting a button stores "1" for yes or "0" for no as a
 * one-element JSON array, saves it and notifies listeners.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.util.JSONUtil;
import com.selbero.azimov.util.Util;

import org.json.JSONArray;

/**
 * A derivation of {@link AbsAzimovFeedbackView} to show two radio buttons for yes/no questions
 */
public class AzimovYesNoFeedbackView extends AbsAzimovFeedbackView implements
CompoundButton.OnCheckedChangeListener {

    /**
     * This field shadows the inherited answer; code in this class reaches the FeedbackAnswer
     * through super.answer.
     */
    private RadioGroup answer;
    private RadioButton optionNo;
    private RadioButton optionYes;

    /**
     * Constructor.
     *
     * @param context the View context instance.
     */
    public AzimovYesNoFeedbackView(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAnswered() {
        // getCheckedRadioButtonId returns -1 while neither button is checked.
        return answer.getCheckedRadioButtonId() != -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bind(FeedbackQuestionObj question, FeedbackAnswer answer, JSONArray existingAnswers) {
        super.bind(question, answer, existingAnswers);
        LayoutInflater.from(getContext()).inflate(R.layout.Y, this);

        this.answer = findViewById(R.id.h8);
        final String existingAnswer = JSONUtil.firstString(existingAnswers);
        if (Util.isNotEmpty(existingAnswer)) {
            // Any stored value other than "0" or "1" leaves both buttons unchecked.
            if (existingAnswer.equals("0")) {
                this.answer.check(R.id.m1);
            } else if (existingAnswer.equals("1")) {
                this.answer.check(R.id.r1);
            }
        }
        optionNo = this.answer.findViewById(R.id.m1);
        optionNo.setText(SEMANTICS.feedbackCellNoButton());
        optionNo.setOnCheckedChangeListener(this);
        optionYes = this.answer.findViewById(R.id.r1);
        optionYes.setText(SEMANTICS.feedbackCellYesButton());
        optionYes.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switching buttons also reports the button being unchecked; only the checked one is
        // handled, so each selection saves once.
        if (isChecked) {
            setErrorState(false);
            final String newAnswer;
            // Any button other than optionYes maps to "0".
            if (buttonView.equals(optionYes)) {
                newAnswer = "1";
            } else {
                newAnswer = "0";
            }
            final JSONArray answers = new JSONArray();
            answers.put(newAnswer);
            super.answer.setAnswers(answers);
            super.answer.save();

            notifyListeners(true, super.answer.getAnswers());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // optionNo and optionYes are assigned in bind, so this must not be called before bind.
        super.setEnabled(enabled);
        optionNo.setEnabled(enabled);
        optionYes.setEnabled(enabled);
    }
}
