/*
 * Stand-in for the Urban Airship SDK (com.urbanairship), which the Maven registry here does not serve.
 * Written from the project's callers only: the members they use, with plain in-process behaviour.
 */
package com.urbanairship.actions;

public abstract class Action {
    public abstract ActionResult perform(ActionArguments arguments);

    public final ActionResult run(ActionArguments arguments) {
        return perform(arguments);
    }
}
