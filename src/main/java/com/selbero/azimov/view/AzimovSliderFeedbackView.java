/*
 * Shows a feedback question as a seek bar with a label of the current value, and saves the value
 * when the user lets go of the thumb. The bar's progress runs from 0 to max − min, and min is
 * added back to get the value, so min is kept in a field for the callbacks. bind applies any
 * stored value before it attaches the listener. answered records whether a value was stored or
 * chosen, because a bar always has some progress.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.userData.FeedbackAnswer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A feedback question answered with a value on a slider, between the "min" and "max" of the
 * question's options (0 and 10 by default). The answer is [value].
 */
public class AzimovSliderFeedbackView extends AbsAzimovFeedbackView implements SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private TextView valueView;
    /**
     * Offset between the bar's progress and the shown value. It is set by bind and read by both
     * callbacks.
     */
    private int min = 0;
    private boolean answered = false;
    private Event event;

    public AzimovSliderFeedbackView(Context context) {
        super(context);
    }

    /**
     * The session the feedback is about
     */
    public void setEvent(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }

    @Override
    public boolean isAnswered() {
        return answered;
    }

    @Override
    public void bind(FeedbackQuestionObj q, FeedbackAnswer a, JSONArray answers) {
        super.bind(q, a, answers);

        JSONObject options = q.getOptionsJson();
        min = options != null ? options.optInt("min", 0) : 0;
        int max = options != null ? options.optInt("max", 10) : 10;
        // A max below min is raised to min, which leaves a bar with a single value.
        if (max < min) {
            max = min;
        }

        valueView = new AzimovTextView(getContext());
        addView(valueView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(getContext());
        // SeekBar progress starts at 0, so the range is shifted: min 1 and max 5 give progress 0
        // to 4, and progress 2 stands for the value 3.
        seekBar.setMax(max - min);
        addView(seekBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        answered = false;
        if (answers != null && answers.length() > 0) {
            // A first entry that is not a number reads as min. SeekBar clamps the progress to its
            // range, so a stored 12 with max 10 shows as 10.
            int value = answers.optInt(0, min);
            seekBar.setProgress(value - min);
            answered = true;
        }
        // The label stays empty until there is a value, so an unanswered question shows no number.
        valueView.setText(answered ? String.valueOf(min + seekBar.getProgress()) : "");
        // attached after the stored value is applied, so applying it does not save again
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This only updates the label while dragging; nothing is saved until onStopTrackingTouch.
        valueView.setText(String.valueOf(min + progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setErrorState(false);
        answered = true;
        JSONArray val = new JSONArray();
        // The saved value is the shifted progress, the same number the label shows.
        val.put(min + seekBar.getProgress());
        this.answer.setAnswers(val);
        this.answer.save();
        notifyListeners(true, this.answer.getAnswers());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
    }
}
