/*
 * Adds a ScaleRatingBar constructed with 5 for a feedback question, restores the first stored
 * answer as an integer, and saves every rating change as the array [rating]. isAnswered reads the
 * bar created in bind, so bind must run first.
 */
package com.selbero.azimov.view;

import android.content.Context;

import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Feedback view using a ScaleRatingBar.
 * 
 */
public class AzimovScaleRatingFeedbackView extends AbsAzimovFeedbackView
		implements ScaleRatingBar.OnRatingChangedListener {

	private ScaleRatingBar scaleRatingBar;

	public AzimovScaleRatingFeedbackView(Context context) {
		super(context);
	}

	@Override
	public boolean isAnswered() {
		return this.scaleRatingBar.getRating() > 0;
	}

	@Override
	public void onRatingChanged(int rating) {
		setErrorState(false);

		JSONArray val = new JSONArray();
		val.put(rating);
		this.answer.setAnswers(val);
		this.answer.save();

		notifyListeners(true, this.answer.getAnswers());
	}

	@Override
	public void bind(FeedbackQuestionObj q, FeedbackAnswer a, JSONArray answer) {
		super.bind(q, a, answer);

		this.scaleRatingBar = new ScaleRatingBar(getContext(), 5);

		addView(this.scaleRatingBar);

		if (answer != null && answer.length() > 0) {
			try {
				try {
					// getInt truncates numeric values, so a stored 4.0 restores as 4. A
					// non-numeric value is logged and leaves the bar unset.
					int rating = answer.getInt(0);
					this.scaleRatingBar.setRating(rating);
				} catch (JSONException e) {
					Log.verbose("AzimovScaleRatingFeedbackView",
							e.getMessage());
				}
			} catch (NumberFormatException e) {
				Log.verboseWithThrowable("AzimovScaleRatingFeedbackView", "Can't parse int.",
						e);
			}
		}
		// The listener is attached only after restoring, so the setRating call above cannot reach
		// onRatingChanged here and cause a save.
		this.scaleRatingBar.setOnRatingChangeListener(this);
	}

}
