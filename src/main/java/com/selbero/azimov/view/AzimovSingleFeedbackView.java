/*
 * Shows a feedback question as a radio group with one button per choice, and saves the chosen
 * choice's key as the answer. bind builds the buttons, checks the one whose key is stored, and
 * only then attaches this view as the listener. Each later change writes a one-key array to the
 * answer, saves it and notifies listeners.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A feedback question answered with exactly one of its choices (radio buttons). The choices are
 * the question's option "choices" ({"key", "name"} objects or plain strings); the answer is [key].
 */
public class AzimovSingleFeedbackView extends AbsAzimovFeedbackView implements RadioGroup.OnCheckedChangeListener {

    /**
     * Built anew by each bind and null before the first one, which is why isAnswered and
     * setEnabled check it.
     */
    private RadioGroup group;

    public AzimovSingleFeedbackView(Context context) {
        super(context);
    }

    @Override
    public boolean isAnswered() {
        // RadioGroup reports -1 when no button is checked.
        return group != null && group.getCheckedRadioButtonId() != -1;
    }

    @Override
    public void bind(FeedbackQuestionObj q, FeedbackAnswer a, JSONArray answers) {
        super.bind(q, a, answers);

        group = new RadioGroup(getContext());
        JSONObject options = q.getOptionsJson();
        JSONArray choices = options != null ? options.optJSONArray("choices") : null;
        if (choices != null) {
            for (int i = 0; i < choices.length(); i++) {
                JSONObject co = choices.optJSONObject(i);
                // An object entry gives its "key" and "name"; any other entry is read as a string
                // used for both, so a plain choice "Yes" is shown as Yes and stored as Yes.
                String key = co != null ? co.optString("key") : choices.optString(i);
                String name = co != null ? co.optString("name") : key;
                RadioButton rb = new AzimovRadioButton(getContext());
                // RadioGroup checks buttons by id, so each button needs its own id for group.check
                // here and for findViewById in onCheckedChanged.
                rb.setId(View.generateViewId());
                rb.setTag(key);
                rb.setText(name);
                group.addView(rb);
                // The listener is not attached yet, so this check does not save. If several keys
                // match, the group keeps only the last one checked.
                if (JSONUtil.containsString(key, answers)) {
                    group.check(rb.getId());
                }
            }
        }
        addView(group);
        // attached after the stored answer is checked, so restoring it does not save again
        group.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        View checked = radioGroup.findViewById(checkedId);
        // A cleared group reports -1, which finds no view, so nothing is saved.
        if (checked == null) {
            return;
        }
        setErrorState(false);
        JSONArray val = new JSONArray();
        // The tag holds the key set in bind, so the saved answer is the key and not the shown
        // name.
        val.put(checked.getTag().toString());
        this.answer.setAnswers(val);
        this.answer.save();
        notifyListeners(true, this.answer.getAnswers());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (group != null) {
            // Enabling a ViewGroup does not pass down to its children, so each button is set on
            // its own.
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setEnabled(enabled);
            }
        }
    }
}
