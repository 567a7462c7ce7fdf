package com.selbero.azimov.interfaces;

import com.selbero.azimov.enums.DataObjectStatus;
import com.selbero.azimov.pojo.EventWithRestriction;

/**
 * Decides from an event's access restriction whether the current user may use it.
 */
public abstract class AccessRestrictionValidator {

    /**
     * Whether the user may use the event.
     */
    protected abstract boolean isAllowed(EventWithRestriction object);

    /**
     * The access status of the event: enabled when allowed, disabled otherwise.
     */
    public DataObjectStatus getStatus(EventWithRestriction object) {
        return isAllowed(object) ? DataObjectStatus.enabled : DataObjectStatus.disabled;
    }
}
