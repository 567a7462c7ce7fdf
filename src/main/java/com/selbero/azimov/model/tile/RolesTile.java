/*
 * Profile tile that shows the current user's role names as its title and is available only when
 * logged in. The constructor reads the roles once from the user manager, so the list and title
 * stay as they were when the tile was built. Clicking opens the roles path when there is at least
 * one role, and otherwise starts login preparation.
 */
package com.selbero.azimov.model.tile;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.Role;
import com.pritelor.core.user.User;
import com.pritelor.core.user.UserManager;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.listeners.EmptyOnFinishListener;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Action tile to show user roles
 */
public class RolesTile extends BaseTile {

    private final List<String> roles;

    public RolesTile(String pageName) {
        super(pageName);

        // Overrides the theme text color that BaseTile's constructor set, so it must run after
        // super.
        color = Controller.getInstance().getColor(R.color.my_profile_roles_tile_text);

        User currentUser = Product.getInstance().getAppComponent(UserManager.class).getCurrentUser();
        if (currentUser != null) {
            roles = currentUser.getRoles().stream().map(Role::getName).collect(Collectors.toList());
        } else {
            // A null user gives an empty list, which makes the summary fall back to the generic
            // title and makes clicks prompt login.
            roles = Collections.emptyList();
        }

        // Replaces the page name passed to super; for example, roles Speaker and Staff give the
        // title "Speaker, Staff".
        title = getRoleSummary();
    }

    private String getRoleSummary() {
        if (roles == null || roles.size() <= 0) {
            return SEMANTICS.myProfileRolesTileTitle();
        }

        StringBuilder sb = new StringBuilder();
        sb.append(roles.get(0));

        for (int i = 1; i < roles.size(); i++) {
            sb.append(", ");
            sb.append(roles.get(i));
        }

        return sb.toString();
    }

    @Override
    public boolean isAvailable(Context context) {
        return AttendeeApi.getInstance().isLoggedIn();
    }

    @Override
    public int getIconResId() {
        int iconResId = super.getIconResId();
        // A configured background name wins; 0 from BaseTile means none was set, so the built-in
        // roles icon is used.
        return iconResId != 0 ? iconResId : R.drawable.ic_my_profile_roles;
    }

    private void onRolesClicked(FragmentActivity activity, View view) {
        if (roles.size() > 0) {
            ReplaceInfoUtil.openNav(getNav());
        } else {
            AttendeeApi.getInstance().prepareLogin(activity, new EmptyOnFinishListener());
        }
    }

    @Override
    public View.OnClickListener getClickListener(FragmentActivity activity) {
        return (v) -> onRolesClicked(activity, v);
    }

    @Override
    public Nav getNav() {
        return Nav.forPath("/roles");
    }

    @Override
    protected String getBackgroundKey() {
        return "my_profile_roles_tile_bg_image";
    }
}
