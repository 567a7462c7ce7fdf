package com.pritelor.library.feature.bot.view.chat;

import android.view.View;
import android.widget.TextView;

import com.pritelor.library.feature.bot.R;

/**
 * View holder for session items. Layouts may omit the title2, time or subtitle2 views; missing
 * views are skipped when styling and binding.
 */
public class SessionCompoundItemViewHolder extends DefaultCompoundItemViewHolder {
	private final TextView titleView2;
	private final TextView timeView;
	private final TextView subtitleView2;

	public SessionCompoundItemViewHolder(View itemView, CompoundItemTheme theme) {
		super(itemView, theme);
		titleView2 = (TextView) itemView.findViewById(R.id.title2);
		timeView = (TextView) itemView.findViewById(R.id.time);
		subtitleView2 = (TextView) itemView.findViewById(R.id.subtitle2);

		// The extra views take the theme's text color, size and style.
		if (timeView != null) {
			timeView.setTextColor(theme.getTextColor());
			timeView.setTextSize(theme.getTextSize());
			// Keeps the view's current typeface and applies only the theme's style to it.
			timeView.setTypeface(timeView.getTypeface(), theme.getTypefaceStyle());
		}

		if (titleView2 != null) {
			titleView2.setTextColor(theme.getTextColor());
			titleView2.setTextSize(theme.getTextSize());
			titleView2.setTypeface(titleView2.getTypeface(), theme.getTypefaceStyle());
		}

		if (subtitleView2 != null) {
			subtitleView2.setTextColor(theme.getTextColor());
			subtitleView2.setTextSize(theme.getTextSize());
			subtitleView2.setTypeface(subtitleView2.getTypeface(), theme.getTypefaceStyle());
		}
	}

	@Override
	public void bind(CompoundItem item) {
		super.bind(item);

		// Other item types get only the base binding, so this holder can also show plain compound
		// items.
		if (item instanceof SessionCompoundItem) {
			if (titleView2 != null) {
				titleView2.setText(((SessionCompoundItem) item).getTitle2());
			}

			if (timeView != null) {
				timeView.setText(((SessionCompoundItem) item).getTime());
			}

			if (subtitleView2 != null) {
				subtitleView2.setText(((SessionCompoundItem) item).getSubtitle2());
			}
		}
	}
}
