package com.selbero.azimov.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.user.Role;
import com.selbero.azimov.R;

/**
 * The layout holder for a role in a list of roles
 */
public class RolesViewHolder extends RecyclerView.ViewHolder {

    public static final int layoutResId = R.layout.c2;

    // the role view
    private final TextView roleView;

    /**
     * Constructor
     *
     * @param view The layout view
     */
    public RolesViewHolder(View view) {
        super(view);

        // The role name is shown in this text view.
        roleView = view.findViewById(R.id.N6);
    }

    /**
     * Bind the given role
     *
     * @param role The role
     */
    public void bindRole(Role role) {
        // role must not be null; its name is shown exactly as returned.
        roleView.setText(role.getName());
    }
}
