/*
 * Builds one rating row per event read from a cursor and pre-fills each rating from a stored list
 * of {eventId: rating} objects. Whenever any rating changes, the whole list is rewritten and
 * saved. setCursor must be called before bind, because bind consumes the cursor and then closes
 * it. Depending on CONFIG.isFeedbackUseScaleRating, each row gets either a ScaleRatingBar or an
 * inflated RatingBar. The ratingBar and scaleRatingBar fields keep only the last bar created.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.ViewUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AzimovIndexRatingRatingFeedbackView extends AbsAzimovFeedbackView {
	private RatingBar ratingBar;
	private ScaleRatingBar scaleRatingBar;
	/**
	 * Set by setCursor. bind reads rows from the cursor's current position and closes it
	 * afterwards.
	 */
	private Cursor cursor;

	public AzimovIndexRatingRatingFeedbackView(Context context) {
		super(context);
	}

	private static final String TAG = "AzimovIndexRatingRatingFeedbackView";

	/**
	 * Produces one single-key object per map entry, in HashMap iteration order, so the saved list
	 * has no stable order. For example {"12":"4","7":"2"} becomes [{"12":"4"},{"7":"2"}], in
	 * either order.
	 */
	private JSONArray toJsonArray(HashMap<String, String> ratings) {
		JSONArray array = new JSONArray();
		for (String key : ratings.keySet()) {
			JSONObject recObj = new JSONObject();
			try {
				recObj.put(key, ratings.get(key));
				array.put(recObj);
			} catch (JSONException e) {
				Log.verbose(TAG, e.getMessage());
			}
		}
		return array;
	}

	@Override
	public boolean isAnswered() {
		// Only the last bar created is checked, so with several events the result reflects the
		// last row alone. It is false when bind returned early and no bar exists.
		if (scaleRatingBar != null) {
			return scaleRatingBar.getRating() > 0;
		} else if (ratingBar != null) {
			return ratingBar.getRating() > 0.0;
		} else {
			return false;
		}
	}

	@Override
	public void bind(FeedbackQuestionObj q, FeedbackAnswer a, JSONArray answer) {
		// A null, closed or empty cursor makes bind return before super.bind, so nothing is added.
		// An open but empty cursor is closed here.
		if (this.cursor == null || this.cursor.isClosed()
			|| this.cursor.getCount() == 0) {
			if (this.cursor != null && !this.cursor.isClosed()) {
				this.cursor.close();
			}
			return;
		}

		super.bind(q, a, answer);

		// An empty array stands in for a null parameter so the loop below simply runs zero times.
		if (answer == null) {
			answer = new JSONArray();
		}
		final LayoutInflater inflater = LayoutInflater.from(getContext());

		boolean useScaleRating = CONFIG.isFeedbackUseScaleRating();

		// stored answers are a list of {eventId: rating} objects
		final HashMap<String, String> answerMap = new HashMap<String, String>();
		// An element that is not an object is logged and skipped. A later object with the same key
		// overwrites an earlier one in the map.
		for (int i = 0; i< answer.length(); i++) {
			try {
				JSONObject obj = answer.getJSONObject(i);
				Iterator<String> it = obj.keys();
				while (it.hasNext()) {
					String key = it.next();
					answerMap.put(key, obj.getString(key));
				}
			} catch (JSONException e) {
				Log.verbose(TAG, e.getMessage());
			}
		}

		// Column positions come from Index.projection, so the cursor must have been queried with
		// that projection.
		while (this.cursor.moveToNext()) {
            // The row's _id as a string is the map key; for example _id 42 becomes "42".
            final String eventId = Long.toString(cursor.getLong(Index.projection.indexOf("_id")));
			String title = cursor.getString(Index.projection.indexOf("event_type.name"));
			String subtitle = cursor.getString(Index.projection.indexOf("event_type.subtitle"));
			String iconUrl = cursor.getString(Index.projection.indexOf("event_type.picture_url"));

            ViewUtil.MakeRowItem row = ViewUtil.MakeRowItem.create(getContext(), title);
            row.setSubtitle(subtitle);
            row.setIconUrl(iconUrl);
            row.setIconRes(R.drawable.i1);

            View v  = row.build();
			v.findViewById(R.id.F0).setVisibility(View.GONE);


			addView(v);

			View ratingView;
			if (useScaleRating) {
				// Each row creates its own bar, constructed with 5, and overwrites the field.
				scaleRatingBar = new ScaleRatingBar(getContext(), 5);

				String storedRatingValue = answerMap.get(eventId);
				if (!TextUtils.isEmpty(storedRatingValue)) {
					scaleRatingBar.setRating(Integer.parseInt(storedRatingValue));
				}
				scaleRatingBar.setOnRatingChangeListener(new ScaleRatingBar.OnRatingChangedListener() {
					@Override
					public void onRatingChanged(int rating) {
					setErrorState(false);

					// Only this event's entry is updated, but the entire map is saved, so the
					// other events' ratings are kept.
					answerMap.put(eventId, Integer.toString(rating));
					AzimovIndexRatingRatingFeedbackView.this.answer.setAnswers(toJsonArray(answerMap));
					AzimovIndexRatingRatingFeedbackView.this.answer.save();

					notifyListeners(true, AzimovIndexRatingRatingFeedbackView.this.answer.getAnswers());
					}
				});

				ratingView = scaleRatingBar;
			} else {
				// The layout is inflated without attaching it; addView below adds it after the
				// title row.
				ratingView = inflater.inflate(R.layout.d1, this, false);
				this.ratingBar = ratingView.findViewById(R.id.v2);

				// Max 5 with step size 1 keeps user ratings to whole steps.
				this.ratingBar.setMax(5);
				this.ratingBar.setStepSize(1);

				String storedRatingValue = answerMap.get(eventId);
				if (!TextUtils.isEmpty(storedRatingValue)) {
					try {
						Float ratingValue = Float.parseFloat(storedRatingValue);
						this.ratingBar.setRating(ratingValue);
					} catch (NumberFormatException e) {
						Log.errorWithThrowable(TAG, "Invalid number", e);
                    }
				}

				this.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// Programmatic changes are ignored; only user changes update and save the
						// map.
						if (fromUser) {
							
							AzimovIndexRatingRatingFeedbackView.this.setErrorState(false);

							// Float.toString stores, for example, 4 as "4.0", which
							// Float.parseFloat reads back when the view is bound again.
							answerMap.put(eventId, Float.toString(rating));
							AzimovIndexRatingRatingFeedbackView.this.answer.setAnswers(toJsonArray(answerMap));
							AzimovIndexRatingRatingFeedbackView.this.answer.save();

							notifyListeners(true, AzimovIndexRatingRatingFeedbackView.this.answer.getAnswers());
						}
					}
				});
			}
			addView(ratingView);
		}
		// After this close the cursor cannot feed another bind; a fresh one must be passed to
		// setCursor first.
		cursor.close();
	}



	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}
}
