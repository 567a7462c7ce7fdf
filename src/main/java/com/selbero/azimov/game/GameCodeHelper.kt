/*
 * Sends a game code to the server as a CODE action and reports the result in a long toast. When
 * the action succeeds, the tabs are fetched again. A non-empty message from the callback is always
 * shown; a generic error is shown only on failure without a message.
 */
package com.selbero.azimov.game

import com.pritelor.config.SEMANTICS
import com.selbero.azimov.R
import com.selbero.azimov.interfaces.OnFinishResultListener
import com.selbero.azimov.util.NetworkUtil
import com.selbero.azimov.util.alert.AlertUtil
import com.selbero.azimov.util.alert.IAlertBuilder

class GameCodeHelper {
    fun addCode(code: String) {
        val params = HashMap<String, Any?>()
        params["code"] = code
        // Being offline only triggers a warning; the action is still sent afterwards.
        if (!NetworkUtil.isNetworkAvailable()) {
            AlertUtil.createToast().setDuration(IAlertBuilder.Duration.LONG)
                    .setMessage(SEMANTICS.gameActionScannerOfflineAlertMessage()).show()
        }
        GameApi.getInstance().sendActionWithCallback(GameActionType.CODE, params, AddCodeCallback)
    }

    private object AddCodeCallback : OnFinishResultListener<String> {
        override fun onFinish(success: Boolean?, message: String?) {
            if (success == true) {
                GameApi.getInstance().fetchTabs()
            }
            if (!message.isNullOrEmpty()) {
                AlertUtil.createToast().setDuration(IAlertBuilder.Duration.LONG).setMessage(message).show()
            } else if (success == false) {
                AlertUtil.createToast().setDuration(IAlertBuilder.Duration.LONG)
                        .setMessageResource(R.string.s5)
                        .show()
            }
        }
    }
}
