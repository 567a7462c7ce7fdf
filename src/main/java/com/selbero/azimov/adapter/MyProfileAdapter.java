/*
 * Feeds a grid RecyclerView with one profile header followed by a list of tiles. Adapter position
 * 0 is always the header, and each later position maps to tiles[position - 1]; this is why
 * getItemCount adds one and toTileIndex subtracts one. getItemViewType, onCreateViewHolder and the
 * span lookup all rely on that mapping. The header spans all spanCount columns, while each tile
 * spans what its getColumnSpan returns. The grid's layout manager must be given
 * getSpanSizeLookup() for these spans to take effect.
 */
package com.selbero.azimov.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.interfaces.ProfileTile;
import com.selbero.azimov.viewholders.BadgeTileViewHolder;
import com.selbero.azimov.viewholders.MyProfileViewHolder;
import com.selbero.azimov.viewholders.ProfileTileViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MyProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final int spanCount;
	private GridLayoutManager.SpanSizeLookup spanSizeLookup;
	private final FragmentActivity activity;
	/**
	 * Starts empty, so only the header row exists until setTiles is called.
	 */
	private List<ProfileTile> tiles = new ArrayList<>();

	public MyProfileAdapter(FragmentActivity context, int spanCount) {
		this.activity = context;
		this.spanSizeLookup = new ProfileSpanSizeLookup();
		this.spanCount = spanCount;
	}

	private View inflateView(ViewGroup viewGroup, int layoutResId) {
		return LayoutInflater
				.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false);
	}

	public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
		return spanSizeLookup;
	}

	@Override
	public int getItemCount() {
		// Example: three tiles give four rows, with the header at 0 and the tiles at 1 to 3.
		return tiles.size() + 1;
	}

	// View types: -1 is the profile header, 1 a badge tile, 0 a regular tile
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return -1;
		}

		return tiles.get(toTileIndex(position)).showsBadge() ? 1
														  : 0;
	}

	/**
	 * Replaces the whole list and redraws every row, including the header.
	 */
	public void setTiles(List<ProfileTile> tiles) {
		this.tiles = tiles;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
		// The header takes no tile and is only refreshed; any tile holder gets the tile at
		// position minus one.
		if (viewHolder instanceof MyProfileViewHolder) {
			((MyProfileViewHolder) viewHolder).refresh();
		} else if (viewHolder instanceof ProfileTileViewHolder) {
			((ProfileTileViewHolder) viewHolder).bind(tiles.get(toTileIndex(position)));
		}
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			@NonNull ViewGroup viewGroup, int viewType) {
		switch (viewType) {
			case -1:
				return new MyProfileViewHolder(activity,
						inflateView(viewGroup, MyProfileViewHolder.layoutResId));
			case 1:
				return new BadgeTileViewHolder(activity,
						inflateView(viewGroup, BadgeTileViewHolder.badgeLayoutResId));
		}
		// Any view type other than -1 and 1, which in practice is 0, gets the regular tile holder.
		return new ProfileTileViewHolder(activity,
				inflateView(viewGroup, ProfileTileViewHolder.layoutResId));
	}

	@Override
	public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
		// Tile holders are unbound as their view is recycled, releasing the tile they showed
		// before the view is reused.
		if (holder instanceof ProfileTileViewHolder) {
			((ProfileTileViewHolder) holder).unbind();
		}
	}

	private int toTileIndex(int position) {
		return position - 1;
	}

	private class ProfileSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
		@Override
		public int getSpanSize(int position) {
			// Example: with spanCount 3 the header takes all three columns, while a tile whose
			// getColumnSpan returns 1 fills one.
			return position == 0 ? MyProfileAdapter.this.spanCount
							   : tiles.get(toTileIndex(position)).getColumnSpan();
		}
	}
}
