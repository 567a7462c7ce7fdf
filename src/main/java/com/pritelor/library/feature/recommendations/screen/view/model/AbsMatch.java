/*
 * Base for match view models that wrap a DataObject: it supplies the id, title, subtitle, tags and
 * object type from the wrapped object, and subclasses supply the match type and weight. Equality
 * and hashing both rest on the pair of match type and object id. As a result, two instances of the
 * same class wrapping objects with the same serial count as one item. The tags list starts empty
 * here and subclasses fill it.
 */
package com.pritelor.library.feature.recommendations.screen.view.model;

import android.text.TextUtils;

import com.selbero.azimov.enums.DataObjectType;
import com.selbero.azimov.model.DataObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

public abstract class AbsMatch implements MatchViewModel {

	protected DataObject dataObject = null;

	/**
	 * getTags returns this list itself, so whatever a subclass adds, such as in its constructor,
	 * is what callers see.
	 */
	protected final ArrayList<String> tags;

	public AbsMatch(final DataObject obj) {
		this.dataObject = obj;
		tags = new ArrayList<>();
	}

	@Override
	public DataObject getDataObject() {
		return dataObject;
	}

	@Override
	public String getObjectId() {
		return "" + dataObject.getSerial();
	}


	@Override
	public abstract MatchType getType();

	@Override
	public boolean isAvailable() {
		// Available only when the subclass type is not INVALID and a data object with a serial is
		// present; the type is checked first.
		return MatchType.INVALID != getType() && null != dataObject && dataObject.hasSerial();
	}

	@Override
	public String getSubtitle() {
		String storedUrl = dataObject.getUrl();
		// A null or empty URL falls back to the description, so a subtitle is shown either way.
		if (TextUtils.isEmpty(storedUrl)) {
			return this.dataObject.getDescription();
		}
		return storedUrl;
	}

	@Override
	public boolean equals(final Object other) {
		boolean result = false;
		// Requires the exact same runtime class, so a tag match and a tile match over the same
		// object are never equal even though their ids agree.
		if (other != null && this.getClass().equals(other.getClass())) {
			MatchViewModel otherDeal = (MatchViewModel) other;
			result = getType().equals(otherDeal.getType()) && otherDeal.getObjectId().equals(getObjectId());
		}
		return result;
	}

	@Override
	public int hashCode() {
		int hash = 17;
		// Folds the id hash into 17 and then mixes in the type with factor 31, using the same two
		// values that equals compares.
		hash = hash + getObjectId().hashCode();
		hash = hash * 31 + getType().hashCode();
		return hash;
	}

	@Override
	public Collection<String> getTags() {
		return tags;
	}

	@Override
	public String getTitle() {
		return dataObject.name();
	}

	@Override
	public DataObjectType getDataObjectType() {
		// Upper-casing with the root locale keeps the enum lookup independent of the device
		// language; a name with no matching constant makes valueOf throw IllegalArgumentException.
		return DataObjectType.valueOf(dataObject.getTypeName().toUpperCase(Locale.ROOT));
	}
}
