/*
 * Contract shared by the match items that MatchGroup packs by weight and that carry a data object
 * plus display text. The nested MatchType turns a text name into a match kind.
 */
package com.pritelor.library.feature.recommendations.screen.view.model;

import android.text.TextUtils;

import com.selbero.azimov.enums.DataObjectType;
import com.selbero.azimov.model.DataObject;

import java.util.Collection;
import java.util.Locale;

public interface MatchViewModel {

	/**
	 * What to match to.
	 */
	public enum MatchType {
		CELL, INVALID, TAG, EMPTY, TILE;

		public static MatchType fromString(final String name) {
			// Starting from INVALID makes null, empty and unknown names all end there, such as
			// "banner".
			MatchType result = INVALID;
			if (TextUtils.isEmpty(name)) return result;
			// Lower-casing with the root locale lets "TAG" and "Tag" both reach the "tag" case on
			// any device language; "phrase" is an alias for CELL.
			String formatted = name.toLowerCase(Locale.ROOT);
			switch (formatted) {
				case "tag":
					result = TAG;
					break;
				case "tile":
					result = TILE;
					break;
				case "cell":
				case "phrase":
					result = CELL;
					break;
				case "empty":
					result = EMPTY;
					break;
			}
			return result;
		}

	}

	DataObject getDataObject();

	MatchType getType();

	String getObjectId();

	/**
	 * The share of a MatchGroup's capacity this item uses when added.
	 */
	int getWeight();

	Collection<String> getTags();

	DataObjectType getDataObjectType();

	String getTitle();

	boolean isAvailable();

	String getSubtitle();
}
