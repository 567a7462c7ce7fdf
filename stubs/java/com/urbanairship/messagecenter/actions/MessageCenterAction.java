/*
 * Stand-in for the Urban Airship SDK (com.urbanairship), which the Maven registry here does not serve.
 * Written from the project's callers only: the members they use, with plain in-process behaviour.
 */
package com.urbanairship.messagecenter.actions;

import com.urbanairship.actions.Action;
import com.urbanairship.actions.ActionArguments;
import com.urbanairship.actions.ActionResult;

/**
 * The default open-message-center action does nothing; apps override perform.
 */
public class MessageCenterAction extends Action {
    @Override
    public ActionResult perform(ActionArguments arguments) {
        return ActionResult.newEmptyResult();
    }
}
