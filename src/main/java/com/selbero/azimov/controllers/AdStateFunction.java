/*
 * Combines a Long with a Boolean by returning the Boolean unchanged and discarding the Long;
 * arguments of other types throw ClassCastException.
 */
package com.selbero.azimov.controllers;

import io.reactivex.functions.BiFunction;

public final class AdStateFunction implements BiFunction {
    public static final AdStateFunction INSTANCE = new AdStateFunction();

    private AdStateFunction() {
    }

    @Override
    public final Object apply(Object t, Object u) throws Exception {
        Long l = (Long) t;
        Boolean bool = (Boolean) u;
        return bool;
    }
}
