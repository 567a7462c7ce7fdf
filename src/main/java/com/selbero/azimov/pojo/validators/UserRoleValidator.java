/*
 * Decides whether the current user's roles satisfy an object's access restriction text. The role
 * names are read once, at construction, from the user manager's current user; with no user the
 * list is empty, so only unrestricted objects pass. The restriction is tried in turn as a JSON
 * array, a JSON object of role keys set to 1, and a comma-separated list. A null object or an
 * empty restriction allows access.
 */
package com.selbero.azimov.pojo.validators;

import android.text.TextUtils;

import com.pritelor.core.model.Product;
import com.pritelor.core.user.Role;
import com.pritelor.core.user.User;
import com.pritelor.core.user.UserManager;
import com.selbero.azimov.interfaces.AccessRestrictionValidator;
import com.selbero.azimov.pojo.EventWithRestriction;
import com.selbero.azimov.util.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRoleValidator extends AccessRestrictionValidator {

    /**
     * A snapshot of the role names; a validator built before login keeps the empty list.
     */
    private final List<String> roleNames;

    @Deprecated
    public UserRoleValidator() {
        // Gets the user manager from the product's app components and delegates to the injecting
        // constructor.
        this(Product.getInstance().getAppComponent(UserManager.class));
    }

    public UserRoleValidator(UserManager userManager) {
        super();

        final User user = userManager.getCurrentUser();

        if (user == null) {
            roleNames = Collections.emptyList();
        } else {
            roleNames = user.getRoles()
                    .stream()
                    .map(Role::getName)
                    .collect(Collectors.toList());

        }
    }

    private boolean matchesRolesObject(JSONObject rolesObject) {

        // An empty object restricts nothing; otherwise a role must be a key whose optInt value is
        // exactly 1.
        if (rolesObject.length() == 0) {
            return true;
        }

        Iterator<String> iter = rolesObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            int value = rolesObject.optInt(key);
            if (value == 1 && roleNames.contains(key)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected boolean isAllowed(EventWithRestriction object) {

        if (object == null) {
            return true;
        }

        String restriction = object.getAccessRestriction();
        // in case of empty permissions, means all are allowed
        if (TextUtils.isEmpty(restriction)) {
            return true;
        }

        try {
            // The array form is tried first; when it parses, its verdict is final, so a
            // non-matching array denies access without trying the other forms.
            JSONArray roles = new JSONArray(restriction);

            int len = roles.length();
            if (len == 0) {
                return true;
            }

            for (int i = 0; i < len; i++) {
                String role = roles.getString(i);

                // Matching is case-sensitive here: ["admin"] does not match a role named "Admin",
                // although the comma form would.
                if (roleNames.contains(role)) {
                    return true;
                }
            }

            return false;

        } catch (JSONException e) {
            Log.verbose("UserRoleValidator", e.toString());
        }

        try {
            // The object form is reached only when the text is not an array; parsing failures of
            // both forms are logged at verbose level and then ignored.
            JSONObject roles = new JSONObject(restriction);
            return matchesRolesObject(roles);

        } catch (JSONException e) {
            Log.verbose("UserRoleValidator", e.toString());
        }

        // Example: for "admin, editor" with roles ["Editor"], the trimmed token "editor" matches
        // ignoring case, so access is allowed.
        String[] rawRoles = restriction.split(",");
        for (String rawRole : rawRoles) {
            for (String role : roleNames) {
                if (role.equalsIgnoreCase(rawRole.trim())) {
                    return true;
                }
            }
        }

        return false;
    }

}
