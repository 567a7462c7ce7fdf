/*
 * Offers two ways to add a game code: scanning a QR code or typing it. In the choice dialog,
 * option 0 opens the scanner if camera permission is held and otherwise only requests it. Option 1
 * opens a text box, and its confirmed text is passed to GameCodeHelper.addCode. The scanner is
 * opened by navigating to a barcode-scanner route on the main thread.
 */
package com.selbero.azimov.game

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.pritelor.config.SEMANTICS
import com.selbero.azimov.R
import com.selbero.azimov.helper.DangerousPermissionHelper
import com.selbero.azimov.pojo.Nav
import com.selbero.azimov.util.ReplaceInfoUtil

class GameCodeDialog {
    fun showCodeChoice(context: Context, cameraPermissionHelper: DangerousPermissionHelper, callingFragment: Fragment) {
        val options = arrayOf(SEMANTICS.actionsScanMethodPromptQrTitle(), SEMANTICS.loginScannerManual())
        val builder = AlertDialog.Builder(context)
        // The index follows the order of the options array: 0 is the QR entry and 1 the manual
        // entry.
        builder.setItems(options, DialogInterface.OnClickListener { _, which ->
            if (which == 0) {
                if (cameraPermissionHelper.hasPermission()) {
                    showCodeScanner()
                } else {
                    // This branch only requests permission and does not open the scanner.
                    cameraPermissionHelper.requestPermission(R.string.v3, callingFragment, 8)
                }
            } else if (which == 1) {
                showCodeEditBox(context)
            }
        })
        val dialog = builder.create()
        dialog.show()
    }

    fun showCodeEditBox(context: Context) {
        val inputBox = EditText(context)
        inputBox.hint = SEMANTICS.actionsScanMethodPromptManualHint()
        val builder = AlertDialog.Builder(context)
        builder.setTitle(SEMANTICS.actionsScanMethodPromptManualMessage())
        builder.setView(inputBox)
        builder.setPositiveButton(R.string.f5, DialogInterface.OnClickListener { dialog, _ ->
            val code = inputBox.text.toString()
            GameCodeHelper().addCode(code)
            dialog.dismiss()
        })
        builder.setNegativeButton(R.string.T1, null)
        builder.create().show()
    }

    fun showCodeScanner() {
        // Posting to the main looper lets this method be called from any thread. It also delays
        // the navigation until the current click handling has finished.
        Handler(Looper.getMainLooper()).post {
            val nav = Nav("/barcode_scanner")
            nav.setMessage(SEMANTICS.gameAddScanMessage())
            ReplaceInfoUtil.openNav(nav)
        }
    }
}
