/*
 * Stand-in for the Urban Airship SDK (com.urbanairship), which the Maven registry here does not serve.
 * Written from the project's callers only: the members they use, with plain in-process behaviour.
 */
package com.urbanairship.actions;

/**
 * The default deep link action hands the value back unchanged; apps override perform.
 */
public class DeepLinkAction extends Action {
    @Override
    public ActionResult perform(ActionArguments arguments) {
        return ActionResult.newResult(arguments.getValue());
    }
}
