/*
 * Stand-in for the Urban Airship SDK (com.urbanairship), which the Maven registry here does not serve.
 * Written from the project's callers only: the members they use, with plain in-process behaviour.
 */
package com.urbanairship.actions;

public class ActionResult {
    private final ActionValue value;

    private ActionResult(ActionValue value) {
        this.value = value;
    }

    public static ActionResult newEmptyResult() {
        return new ActionResult(null);
    }

    public static ActionResult newResult(ActionValue value) {
        return new ActionResult(value);
    }

    public ActionValue getValue() {
        return value;
    }
}
