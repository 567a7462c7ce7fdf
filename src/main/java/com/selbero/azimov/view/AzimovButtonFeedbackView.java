/*
 * Renders a feedback question as one tappable row. Tapping it stores the answer [1], saves it and
 * notifies listeners. When the question options carry a submitted_message, the tap also switches
 * the row into a disabled "submitted" state. isAnswered counts the question as answered only when
 * the first stored value reads "1".
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.FeedbackQuestionObj;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Azimov Button Feedback View
 * 
 */
public class AzimovButtonFeedbackView extends AbsAzimovFeedbackView {

	public AzimovButtonFeedbackView(Context context) {
		super(context);
	}

	@Override
	public boolean isAnswered() {
		JSONArray answers = answer.getAnswers();
		// optString(0) returns the stored value as text, so the numeric 1 that the click handler
		// puts also matches "1".
		return answers != null && "1".equals(answers.optString(0));
	}

	@Override
	public void bind(FeedbackQuestionObj q, FeedbackAnswer a, JSONArray answer) {
		super.bind(q, a, answer);

		final JSONObject options = question.getOptionsJson();

		ViewUtil.MakeRowItem row = ViewUtil.MakeRowItem
				.create(getContext(), question.getTitle());

		Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(getContext());
		builder.setResource(R.drawable.X);
		// The icon key comes from the option "android_icon" and falls back to "ic_info".
		builder.addKey(options.optString("android_icon", "ic_info"));
		row.setIcon(builder.build());
		row.setLayoutRes(R.layout.D1);

		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The saved answer is always the one-element array [1], which is exactly what
				// isAnswered checks for.
				JSONArray val = new JSONArray();
				val.put(1);
				AzimovButtonFeedbackView.this.answer.setAnswers(val);
				AzimovButtonFeedbackView.this.answer.save();

				notifyListeners(true,
						AzimovButtonFeedbackView.this.answer.getAnswers());
				showSubmittedMessage(v, options);
			}
		});

		View v = row.build();
		v.findViewById(R.id.k1).setVisibility(View.GONE);
		v.findViewById(R.id.F0).setVisibility(View.GONE);

		// Here answer is the JSONArray parameter, which shadows the field. Any non-empty stored
		// answer shows the submitted state as soon as the row is bound.
		if (answer != null && answer.length() > 0) {
			showSubmittedMessage(v, options);
		}

		addView(v);
	}

	private void showSubmittedMessage(View v, JSONObject options) {
		String text = options.optString("submitted_message");
		// When submitted_message is absent or empty nothing changes and the row stays clickable,
		// so each further tap saves [1] again and notifies listeners again.
		if (!TextUtils.isEmpty(text)) {
			((TextView) v.findViewById(R.id.N6)).setText(text);

			String iconName = options.optString("submitted_android_icon",
					"ic_tick");
			ImageView iv = v.findViewById(R.id.B6);
			Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(getContext());
			builder.setResource(R.drawable.L0);
			builder.addKey(iconName);
			iv.setImageDrawable(builder.build());

			// Disabling the row, dropping its listener and making it unclickable stops any further
			// submissions from the UI.
			v.setEnabled(false);
			v.setOnClickListener(null);
			v.setClickable(false);
		}
	}

	@Override
	protected void initView() {

	}
}
