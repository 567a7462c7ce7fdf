/*
 * Binds map-region rows from a cursor into a list layout and turns each row tap into a local
 * broadcast. bindView reads the row id, title and subtitle through MapRegion.projection, reads two
 * optional deep-map columns by name, and marks the row whose id equals
 * MapRegion.getCurrentSerial(). The click listener it installs broadcasts the region id and
 * deep-map values, then passes the tap on to the listener held by the base adapter.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selbero.azimov.R;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Projection;

public class MapRegionAdapter extends RowAdapter {

	public MapRegionAdapter(Context context, Cursor cursor, View.OnClickListener itemClickListener) {
		super(context, cursor, itemClickListener);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);

		// Columns are located by their position in MapRegion.projection, which assumes the cursor
		// was queried with that projection's column order.
		final long _id = cursor.getLong(MapRegion.projection.indexOf(BaseColumns._ID));

		int deep_map = 0;
		String deepMapCenter = "";
		// The deep-map columns may be absent. getColumnIndexOrThrow then throws, the exception is
		// only logged, and values read before it are kept, so such a row counts as a normal map
		// with an empty centre.
		try {
			int is_deep_index = cursor.getColumnIndexOrThrow("is_deep_map");
			if (is_deep_index > 0) {
				deep_map = cursor.getInt(is_deep_index);
				int deep_map_centre_index =
						cursor.getColumnIndexOrThrow("deep_map_centre_id");
				if (deep_map_centre_index >= 0) {
					deepMapCenter = cursor.getString(deep_map_centre_index);
				}
			}
		} catch (Exception e) {
			Log.verbose("MapRegionAdapter", "Error in bindView");
		}

		// Icon
		view.findViewById(R.id.B6).setVisibility(View.GONE);

		Projection projection = MapRegion.projection;

		// Title
		String title = cursor.getString(projection.indexOf("map_region.name"));
		TextView titleView = view.findViewById(R.id.N6);
		titleView.setText(title);

		// Description/subtitle
		String subtitle = cursor.getString(projection.indexOf("map_region.subtitle"));
		TextView descView = view.findViewById(R.id.i6);
		if (!TextUtils.isEmpty(subtitle)) {
			descView.setText(subtitle);
			descView.setVisibility(View.VISIBLE);
		} else {
			descView.setVisibility(View.GONE);
		}

		ImageView accessoryView = view.findViewById(R.id.Y);
		// Only the row whose id equals the current serial shows the accessory image; every other
		// row hides it.
		if (_id == MapRegion.getCurrentSerial()) {
			accessoryView.setVisibility(View.VISIBLE);
			accessoryView.setImageResource(R.drawable.s);
		} else {
			accessoryView.setVisibility(View.GONE);
		}

		// Set the click listener
		view.setOnClickListener(createClickListener(context, _id, deep_map == 1, deepMapCenter));

	}

	// Create a click listener that will notify the map for a refresh and then call the
	// adapter's click listener
	private View.OnClickListener createClickListener(
			final Context context, final long serial, final boolean isDeepMap,
			final String deepMapCenter) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A receiver of this action must read the extras under these same key strings.
				Intent refreshIntent = new Intent("com.selbero.azimov.fragments.MapExtended_F.REFRESH_DATA_INTENT");
				refreshIntent.putExtra("EXTRA_MAP_REGION_SERIAL", serial);
				refreshIntent.putExtra("extra_is_deep_map", isDeepMap);
				refreshIntent.putExtra("extra_deep_map_center", deepMapCenter);
				LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);

				clickListener.onClick(v);
			}
		};
	}

	@Override
	protected int getLayoutId(Cursor cursor) {
		return R.layout.E1;
	}

}
