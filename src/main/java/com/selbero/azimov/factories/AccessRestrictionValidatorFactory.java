package com.selbero.azimov.factories;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.interfaces.AccessRestrictionValidator;
import com.selbero.azimov.pojo.validators.UserPermissionValidator;
import com.selbero.azimov.pojo.validators.UserRoleValidator;

/**
 * Creates the validator of the events' access restrictions: by the user's roles when the event
 * restricts by role, else by the user's permissions.
 */
public final class AccessRestrictionValidatorFactory {

    private AccessRestrictionValidatorFactory() {
    }

    public static AccessRestrictionValidator create() {
        if (CONFIG.isAccessRestrictionUserRolesEnabled()) {
            return new UserRoleValidator();
        }
        return new UserPermissionValidator();
    }
}
