/*
 * Decides whether the user's permissions allow access to an object, by matching them against the
 * object's access restriction text. The permission names are copied into a set once, at
 * construction, so later permission changes do not reach an existing validator. An empty
 * restriction allows access. A JSON object allows access when any of its keys equal to 1 names a
 * held permission. A JSON array allows access when it is empty or lists a held permission. Any
 * other text is read as a comma-separated list that is compared without regard to case.
 */
package com.selbero.azimov.pojo.validators;

import android.text.TextUtils;

import com.selbero.azimov.interfaces.AccessRestrictionValidator;
import com.selbero.azimov.pojo.EventWithRestriction;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserPermissionValidator extends AccessRestrictionValidator {

    /**
     * A HashSet copy of the permissions, giving constant-time contains checks; matches in the JSON
     * paths are exact and case-sensitive.
     */
    private final Set<String> userNames = new HashSet<>(Sync.getUserPermissions());

    public UserPermissionValidator() {
        super();
    }

    private boolean matchesArray(JSONArray array) throws JSONException {
        int len = array.length();

        // An empty array restricts nothing, so it allows everyone, the same as an empty string.
        if (len == 0) {
            return true;
        }

        for (int i = 0; i < len; i++) {
            String role = array.getString(i);

            if (userNames.contains(role)) {
                return true;
            }

        }

        return false;
    }

    private boolean matchesObject(JSONObject object) {

        // Example: an empty object allows access; for {"admin":1,"guest":0} with permissions
        // {"guest"}, guest carries 0, so access is denied.
        if (object.length() == 0) {
            return true;
        }

        Iterator<String> iter = object.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            // optInt gives 0 for a missing or non-numeric value, so only an explicit 1 grants
            // access.
            int value = object.optInt(key);
            if (value == 1 && userNames.contains(key)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected boolean isAllowed(EventWithRestriction object) {
        String restriction = object.getAccessRestriction();
        // in case of empty permissions, means all are allowed
        if (TextUtils.isEmpty(restriction)) {
            return true;
        }

        try {

            // nextValue parses one value; strings, numbers and other literals pass both instanceof
            // checks and fall through to the comma-separated path.
            Object result = new JSONTokener(restriction).nextValue();

            if(result instanceof JSONObject) {
                return matchesObject((JSONObject) result);
            }

            if(result instanceof  JSONArray) {
                return matchesArray((JSONArray) result);
            }

        } catch (JSONException e) {
            // Text that is not valid JSON is expected here, so the error is only logged and the
            // comma path is tried.
            Log.verbose("SimpleValidator", e.toString());
        }

        // Example: for "Staff, speaker" with permissions {"staff"}, the token "Staff" is trimmed
        // and matches ignoring case, so access is allowed.
        String[] rawRoles = restriction.split(",");
        for (String rawRole : rawRoles) {
            for (String role : userNames) {
                if (role.equalsIgnoreCase(rawRole.trim())) {
                    return true;
                }
            }
        }

        // A last exact comparison of the whole restriction string against the permission names.
        return userNames.contains(restriction);
    }

}
