/*
 * Shows user roles in a RecyclerView, with one RolesViewHolder row per Role. setRoles replaces the
 * list and redraws all rows. Until setRoles is called the list is empty and no rows appear.
 */
package com.selbero.azimov.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.user.Role;
import com.selbero.azimov.viewholders.RolesViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RolesAdapter extends RecyclerView.Adapter<RolesViewHolder> {

	private List<Role> roles = new ArrayList<>();

	private View inflateView(ViewGroup parent, int layoutId) {
		return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
	}

	@Override
	public void onBindViewHolder(@NonNull RolesViewHolder viewHolder, int i) {
		// Position i maps straight to roles[i], with no header offset.
		viewHolder.bindRole(roles.get(i));
	}

	@NonNull
	@Override
	public RolesViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
		return new RolesViewHolder(inflateView(viewGroup, RolesViewHolder.layoutResId));
	}

	public void setRoles(List<Role> roles) {
		this.roles = roles;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return roles.size();
	}
}
