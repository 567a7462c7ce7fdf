/*
 * Inflates a star rating bar for a feedback question, restores the first stored value into it and
 * saves each user change as a one-element array. isAnswered reads ratingBar, which bind creates,
 * so bind must run first.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import com.selbero.azimov.R;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public class AzimovRatingFeedbackView extends AbsAzimovFeedbackView implements
		RatingBar.OnRatingBarChangeListener {

	private RatingBar ratingBar;

	public AzimovRatingFeedbackView(Context context) {
		super(context);
	}

	@Override
	public boolean isAnswered() {
		return this.ratingBar.getRating() > 0;
	}

	@Override
	public void bind(FeedbackQuestionObj q, FeedbackAnswer a, JSONArray answer) {
		super.bind(q, a, answer);

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflating with this as root attaches the layout, so v is this view and findViewById
		// searches all of its children.
		View v = inflater.inflate(R.layout.d1, this);

		this.ratingBar = v.findViewById(R.id.v2);

		this.ratingBar.setMax(5);
		this.ratingBar.setStepSize(1);
		if (answer != null && answer.length() > 0) {
			try {
				try {
					// getDouble accepts numbers or numeric strings; anything else throws
					// JSONException, which is logged and leaves the bar at zero.
					double rating = answer.getDouble(0);
					this.ratingBar.setRating((float) rating);
				} catch (JSONException e) {
					Log.verbose("AzimovScaleRatingFeedbackView",
							e.getMessage());
				}
			} catch (NumberFormatException e) {
				Log.verboseWithThrowable("AzimovScaleRatingFeedbackView", "Can't parse float.",
						e);
			}
		}
		this.ratingBar.setOnRatingBarChangeListener(this);
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		setErrorState(false);

		// A zero rating is raised to 1, so a saved answer is never 0. The setRating call calls
		// this listener again with fromUser false.
		if (rating == 0) {
			rating = 1;
			ratingBar.setRating(1);
		}

		if (fromUser) {
			try {
				JSONArray val = new JSONArray();
				// JSONArray.put(double) throws JSONException for NaN or infinite values, and that
				// is what the catch below handles.
				val.put(rating);
				this.answer.setAnswers(val);
				this.answer.save();

				notifyListeners(true, this.answer.getAnswers());
			} catch (JSONException e) {
				Log.verboseWithThrowable("AzimovScaleRatingFeedbackView", "JSON ERROR",
						e);
			}
		}
	}

}
