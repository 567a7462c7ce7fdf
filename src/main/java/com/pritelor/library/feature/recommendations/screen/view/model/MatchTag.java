/*
 * Match for a data object found through tags: it copies the matched tags into the inherited list
 * and reports TAG with a fixed weight of 2, which fills a small group alone.
 */
package com.pritelor.library.feature.recommendations.screen.view.model;

import com.selbero.azimov.model.DataObject;

import java.util.List;

public class MatchTag extends AbsMatch {

	public MatchTag(final DataObject dataObject, final List<String> matchedTags) {
		super(dataObject);
		tags.addAll(matchedTags);
	}

	@Override
	public MatchType getType() {
		return MatchType.TAG;
	}

	@Override
	public int getWeight() {
		int characterWeight = 2;
		return characterWeight;
	}

}
