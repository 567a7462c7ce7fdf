/*
 * Shows one checkbox per configured choice and keeps the set of checked keys, saving it as the
 * answer on every change. bind reads the min and max limits and the choices from the question
 * options, and restores checks from the stored answer. onCheckedChanged enforces the maximum by
 * unchecking any box that would exceed it.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.util.JSONUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Multi Choice Feedback view.
 * 
 */
public class AzimovMultiFeedbackView extends AbsAzimovFeedbackView implements
		CompoundButton.OnCheckedChangeListener {

	private JSONArray choices = new JSONArray();
	/**
	 * Keys of the checked boxes. The set's iteration order decides the order of the saved array.
	 */
	private Set<String> selectedKeys = new HashSet<String>();
	private int maxChoices;
	private int minChoices;

	public AzimovMultiFeedbackView(Context context) {
		super(context);
	}

	@Override
	public boolean isAnswered() {
		// min and max default to -1: with no min any count passes, and a max of -1 means no upper
		// limit. For example, min 1 and max 3 accept 1 to 3 checked boxes.
		return this.selectedKeys.size() >= this.minChoices
				&& (-1 == this.maxChoices || this.selectedKeys.size() <= this.maxChoices);
	}

	@Override
	public void bind(FeedbackQuestionObj q, FeedbackAnswer a, JSONArray answer) {
		super.bind(q, a, answer);

		JSONObject options = q.getOptionsJson();

		this.maxChoices = options.optInt("max", -1);
		this.minChoices = options.optInt("min", -1);

		this.choices = options.optJSONArray("choices");
		this.selectedKeys = new HashSet<String>();
		if (this.choices != null) {
			int l = this.choices.length();
			for (int i = 0; i < l; i++) {
				JSONObject co = this.choices.optJSONObject(i);
				String name = null;
				String key = null;
				if (co != null) {
					key = co.optString("key");
					name = co.optString("name");
				} else {
					// Plain string entries serve as both the key and the label.
					key = this.choices.optString(i);
					name = key;
				}

				CheckBox cb = new AzimovCheckBox(getContext());
				cb.setTag(key);
				cb.setText(name);
				// Restored boxes are checked before the listener is attached, so restoring them
				// does not save or notify.
				if (JSONUtil.containsString(key, answer)) {
					cb.setChecked(true);
					this.selectedKeys.add(key);
				}
				cb.setOnCheckedChangeListener(this);
				addView(cb);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		setErrorState(false);

		// The key is removed first so the count below leaves this box out. For example, with max 2
		// and two others checked, 2+1 > 2, so the box is unchecked again.
		this.selectedKeys.remove(buttonView.getTag().toString());

		if (this.maxChoices > 0
				&& this.selectedKeys.size() + (isChecked ? 1 : 0) > this.maxChoices) {
			// setChecked(false) calls this method again with isChecked false; that call removes
			// the key and saves the unchanged set.
			buttonView.setChecked(false);
			return;
		}

		if (isChecked) {
			this.selectedKeys.add(buttonView.getTag().toString());
		}

		JSONArray val = new JSONArray();
		if (!this.selectedKeys.isEmpty()) {
			for (String tag : this.selectedKeys) {
				val.put(tag);
			}
		}

		this.answer.setAnswers(val);
		this.answer.save();

		notifyListeners(true, this.answer.getAnswers());
	}

}
