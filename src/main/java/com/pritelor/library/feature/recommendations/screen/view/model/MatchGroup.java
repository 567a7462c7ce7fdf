/*
 * Packs match view models into a group whose summed weights may not exceed a capacity of 4 for a
 * large group or 2 otherwise. Models go in one at a time through tryAdd. A false result leaves the
 * group unchanged.
 */
package com.pritelor.library.feature.recommendations.screen.view.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A match group.
 */
public class MatchGroup {

	private final List<MatchViewModel> items;

	private final int capacity;

	public MatchGroup(final boolean large) {
		items = new ArrayList<>();
		if (large) {
			capacity = 4;
		} else {
			capacity = 2;
		}
	}

	private int getTotalWeight() {
		int result = 0;
		for (MatchViewModel model : items) {
			result = result + model.getWeight();
		}
		return result;
	}

	public boolean tryAdd(final MatchViewModel model) {
		// The total is recomputed on each call; with capacity 4 holding two weight-2 tags, a third
		// weight-2 tag gives 6 > 4 and is refused.
		if (getTotalWeight() + model.getWeight() <= capacity) {
			items.add(model);
			return true;
		}
		return false;
	}

	public MatchViewModel getItem(int position) {
		return items.get(position);
	}

	public int getCapacity() {
		return capacity;
	}

	public int getItemCount() {
		return items.size();
	}
}
