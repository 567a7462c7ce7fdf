package com.pritelor.library.feature.recommendations.screen.view.model;

import android.graphics.Color;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.TopFilter;

/**
 * A single data object as a tile.
 */
public class MatchTile extends AbsMatch {

	private String label = "";
	private int weight;

	public MatchTile(final DataObject dataObject, final String label) {
		super(dataObject);
		this.label = label;
		// Read from the theme, defaulting to 1. At that default a small group fits two tiles and a
		// large group fits four.
		weight = Theme.getIntOrResource("matches_tile_weight", 1);
	}

	@Override
	public int getWeight() {
		return weight;
	}

	@Override
	public MatchType getType() {
		return MatchType.TILE;
	}

	/**
	 * An event takes the color of its top filter, if that filter has one; otherwise transparent.
	 *
	 * @return color
	 */
	public int getColor() {
		// Fully transparent, used for non-events and for filters without a color.
		int parsedColor = Color.parseColor("#00000000");
		if (dataObject instanceof Event) {
			int topFilter = ((Event) dataObject).getTopFilterRef();
			int color = (new TopFilter(topFilter)).getColor();
			// -1 means the filter has no color. Opaque white as ARGB is also -1, so it falls back
			// to transparent too.
			if (color != -1) {
				parsedColor = color;
			}
		}
		return parsedColor;
	}

	public String getLabel() {
		return label;
	}

}
