/*
 * Placeholder match that stands in for another match. It reports the EMPTY type, the fixed id
 * "-1", an empty title, a null subtitle and a fresh empty tag list. It borrows the data object,
 * weight and object type from the wrapped match, so it takes the same share of a group's capacity.
 */
package com.pritelor.library.feature.recommendations.screen.view.model;

import com.selbero.azimov.enums.DataObjectType;
import com.selbero.azimov.model.DataObject;

import java.util.ArrayList;
import java.util.Collection;

public class MatchEmpty implements MatchViewModel {

	private MatchViewModel wrapped;

	public MatchEmpty(final MatchViewModel wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public DataObject getDataObject() {
		return wrapped.getDataObject();
	}

	@Override
	public MatchType getType() {
		return MatchType.EMPTY;
	}

	@Override
	public int getWeight() {
		return wrapped.getWeight();
	}

	@Override
	public boolean isAvailable() {
		// Always available, with no check on the wrapped object or its serial.
		return true;
	}

	@Override
	public Collection<String> getTags() {
		return new ArrayList<>();
	}

	@Override
	public String getTitle() {
		return "";
	}

	@Override
	public String getSubtitle() {
		return null;
	}

	@Override
	public DataObjectType getDataObjectType() {
		return this.wrapped.getDataObjectType();
	}

	@Override
	public String getObjectId() {
		return "-1";
	}
}
