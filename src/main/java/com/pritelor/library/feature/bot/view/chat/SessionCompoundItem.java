/*
 * Chat list item that adds a second title, a time and a second subtitle to the base compound
 * item's fields. The view holder in this package reads them through the getters, and equality and
 * hashing fold these three strings into the base class's result.
 */
package com.pritelor.library.feature.bot.view.chat;

import android.net.Uri;

public class SessionCompoundItem extends CompoundItem {

	private String title2;
	private String time;
	private String subtitle2;

	public SessionCompoundItem(String title,
							   String subtitle,
							   Uri imageUri,
							   int iconRes,
							   Uri actionUri,
							   String title2,
							   String time,
							   String subtitle2) {
		super(title, subtitle, imageUri, iconRes, actionUri);
		this.title2 = title2;
		this.time = time;
		this.subtitle2 = subtitle2;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Exact class comparison means a subclass instance never equals a SessionCompoundItem,
		// which keeps equals symmetric.
		if (o == null || SessionCompoundItem.class != o.getClass()) return false;

		if (!super.equals(o)) return false;

		SessionCompoundItem that = (SessionCompoundItem) o;

		return title2.equals(that.title2) && time.equals(that.time) && subtitle2.equals(that.subtitle2);
	}

	public String getTitle2() {
		return title2;
	}

	public String getSubtitle2() {
		return subtitle2;
	}

	public String getTime() {
		return time;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();

		result = 31 * result + title2.hashCode();

		result = 31 * result + time.hashCode();

		result = 31 * result + subtitle2.hashCode();

		return result;
	}
}
