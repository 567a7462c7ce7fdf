package com.selbero.azimov.util;

import java.util.Date;

/**
 * Interface for creating date instances.
 *
 * @see DateUtil
 */
public interface DateFactory {

    /**
     * Get the current date time
     *
     * @return the current date time
     */
    Date now();
}
