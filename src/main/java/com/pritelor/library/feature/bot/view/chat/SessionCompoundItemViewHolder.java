/*
 * View holder for session items. The constructor looks up three extra text views and styles each
 * one that exists with the theme's subtitle color, size and style. bind then lets the base holder
 * fill its own views before writing the session item's second title, time and second subtitle.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.view.View;
import android.widget.TextView;

import com.pritelor.library.feature.bot.R;

public class SessionCompoundItemViewHolder extends DefaultCompoundItemViewHolder {
	private final TextView titleView2;
	private final TextView timeView;
	private final TextView subtitleView2;

	public SessionCompoundItemViewHolder(View itemView, CompoundItemTheme theme) {
		super(itemView, theme);
		titleView2 = itemView.findViewById(R.id.title2);
		timeView = itemView.findViewById(R.id.time);
		subtitleView2 = itemView.findViewById(R.id.subtitle2);

		// Each lookup may return null when the inflated layout lacks that id, so styling is
		// skipped per view instead of failing.
		if (timeView != null) {
			timeView.setTextColor(theme.getSubtitleColor());
			timeView.setTextSize(theme.getSubtitleTextSize());
			timeView.setTypeface(timeView.getTypeface(), theme.getSubtitleStyle());
		}

		if (titleView2 != null) {
			titleView2.setTextColor(theme.getSubtitleColor());
			titleView2.setTextSize(theme.getSubtitleTextSize());
			titleView2.setTypeface(titleView2.getTypeface(), theme.getSubtitleStyle());
		}

		if (subtitleView2 != null) {
			subtitleView2.setTextColor(theme.getSubtitleColor());
			subtitleView2.setTextSize(theme.getSubtitleTextSize());
			subtitleView2.setTypeface(subtitleView2.getTypeface(), theme.getSubtitleStyle());
		}
	}

	@Override
	public void bind(CompoundItem item) {
		super.bind(item);

		// Other CompoundItem types get only the base binding from super.bind.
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
