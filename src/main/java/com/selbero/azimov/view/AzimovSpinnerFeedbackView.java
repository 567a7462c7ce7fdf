/*
 * Shows a feedback question as a drop-down whose first row is the hint and stands for no answer,
 * and saves the key of the chosen row. bind fills the keys list and the adapter's names in step,
 * so a row position indexes both, selects the row of the stored answer, and then attaches the
 * listener. onItemSelected saves only when the chosen key differs from selectedKey, which bind and
 * each save keep current.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A feedback question answered with one choice of a drop-down list. The choices are the
 * question's option "choices" ({"key", "name"} objects or plain strings); the answer is [key].
 */
public class AzimovSpinnerFeedbackView extends AbsAzimovFeedbackView implements AdapterView.OnItemSelectedListener {

    private Spinner spinner;
    /**
     * Parallel to the adapter rows: keys.get(position) is the key of row position, and index 0
     * holds null for the hint row.
     */
    private final List<String> keys = new ArrayList<>();
    /**
     * Key of the row now chosen, or null for the hint row. onItemSelected compares against it to
     * skip repeats.
     */
    private String selectedKey;

    public AzimovSpinnerFeedbackView(Context context) {
        super(context);
    }

    @Override
    public boolean isAnswered() {
        return selectedKey != null;
    }

    @Override
    public void bind(FeedbackQuestionObj q, FeedbackAnswer a, JSONArray answers) {
        super.bind(q, a, answers);

        // Cleared because bind may run again on this view; stale keys would shift every row's key.
        keys.clear();
        selectedKey = null;
        List<String> names = new ArrayList<>();
        // the first row stands for "no answer"
        keys.add(null);
        // A question without a hint still gets an empty first row, so the row positions stay one
        // ahead of the choice indexes.
        names.add(q.getHint() != null ? q.getHint() : "");

        int selected = 0;
        JSONObject options = q.getOptionsJson();
        JSONArray choices = options != null ? options.optJSONArray("choices") : null;
        if (choices != null) {
            for (int i = 0; i < choices.length(); i++) {
                JSONObject co = choices.optJSONObject(i);
                // An object entry gives its "key" and "name"; any other entry is used as a string
                // for both.
                String key = co != null ? co.optString("key") : choices.optString(i);
                String name = co != null ? co.optString("name") : key;
                keys.add(key);
                names.add(name);
                if (JSONUtil.containsString(key, answers)) {
                    // The row index is the new key's index in keys, one more than i because of the
                    // hint row: the choice at i = 0 is row 1. If several keys match, the last one
                    // wins.
                    selected = keys.size() - 1;
                    selectedKey = key;
                }
            }
        }

        spinner = new Spinner(getContext());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The false turns off the selection animation. The listener is attached after this line.
        spinner.setSelection(selected, false);
        addView(spinner, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String key = keys.get(position);
        // A report of the row already chosen, such as the one set in bind, returns here without
        // saving again.
        if (key == null ? selectedKey == null : key.equals(selectedKey)) {
            return;
        }
        setErrorState(false);
        selectedKey = key;
        JSONArray val = new JSONArray();
        // Choosing the hint row saves an empty array, which clears the answer, and isAnswered
        // becomes false.
        if (key != null) {
            val.put(key);
        }
        this.answer.setAnswers(val);
        this.answer.save();
        notifyListeners(true, this.answer.getAnswers());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (spinner != null) {
            spinner.setEnabled(enabled);
        }
    }
}
