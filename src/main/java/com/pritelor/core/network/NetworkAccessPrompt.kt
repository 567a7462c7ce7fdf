/*
 * Turns a NetworkAccess.Result into a choice for the user, shown either as an AlertDialog or as an
 * indefinite snackbar. Each error case offers to retry with a widened copy of the request: NoWifi
 * switches the type to CELLULAR, while IsRoaming and IsMetered add permits. The caller receives
 * that copy through its callback and can check it again. The dialog also offers device network
 * settings and cancellation. A Success result shows no UI and passes its request straight to the
 * callback. Semantics supplies the texts, and a subclass can change them.
 */
package com.pritelor.core.network

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.pritelor.config.SEMANTICS
import com.selbero.azimov.R
import com.selbero.azimov.util.alert.AlertUtil
import com.selbero.azimov.util.alert.IAlertBuilder

/**
 * Helper to prompt for Network access.
 *
 * @param activity to display dialog from.
 * @param semantics labels and messages used by the prompt.
 */
class NetworkAccessPrompt @JvmOverloads constructor(
    private val activity: Activity,
    private val semantics: Semantics = Semantics(activity)
) {

    /**
     * Prompts the user with a dialog to resolve a failed [NetworkAccess.Result].
     *
     * @see NetworkAccess.Request
     */
    fun showDialog(
        result: NetworkAccess.Result,
        continuation: (NetworkAccess.Request) -> Unit,
        cancellation: () -> Unit
    ) {
        // openSettings only builds a launcher lambda here; the settings screen opens only when a
        // settings button is tapped.
        openSettings(activity).let { openSettings ->

            AlertDialog.Builder(activity).also { dialog ->

                dialog.setTitle(SEMANTICS.dialogNetworkDownloadTitle())

                // Each branch sets the message and buttons; show() is called only after the when,
                // so the Success branch has to return early.
                when (result) {
                    is NetworkAccess.Result.Error.NoWifi -> {

                        // Accepting keeps the permits and changes only the transport:
                        // Request(WIFI, {}) becomes Request(CELLULAR, {}). On a metered cellular
                        // network, a new check of that request still fails as IsMetered and leads
                        // to a second prompt.
                        dialog.setMessage(semantics.allowCellularLabel)

                        // Download
                        dialog.setPositiveButton(
                            semantics.downloadLabel,
                            DialogInterface.OnClickListener { _, _ ->
                                continuation(result.request.copy(type = NetworkAccess.Type.CELLULAR))
                            })

                        dialog.setNegativeButton(
                            semantics.settingsLabel, DialogInterface.OnClickListener { _, _ ->
                                openSettings()
                            })

                        dialog.setNeutralButton(
                            semantics.cancelLabel, DialogInterface.OnClickListener { _, _ ->
                                cancellation()
                            })
                    }

                    is NetworkAccess.Result.Error.IsRoaming -> {

                        // Accepting adds only Roaming, and check tests roaming before metering, so
                        // a roaming network that is also metered fails next as IsMetered.
                        dialog.setMessage(semantics.allowRoamingLabel)

                        // Roaming.
                        dialog.setPositiveButton(
                            R.string.download, { _: DialogInterface?, _: Int ->
                                continuation(
                                    result.request.copy(
                                        permitted = result.request.permitted + NetworkAccess.Permit.Roaming
                                    )
                                )
                            }
                        )

                        dialog.setNegativeButton(
                            R.string.settings, DialogInterface.OnClickListener { _, _ ->
                                openSettings()
                            })

                        dialog.setNeutralButton(
                            R.string.cancel, DialogInterface.OnClickListener { _, _ ->
                                cancellation()
                            })
                    }

                    is NetworkAccess.Result.Error.IsMetered -> {

                        // Set plus returns a new set, so the original request is unchanged:
                        // {Roaming} becomes {Roaming, Metered}, and adding a permit already
                        // present leaves the set the same.
                        dialog.setMessage(semantics.allowMeteredLabel)

                        // Download
                        dialog.setPositiveButton(
                            semantics.downloadLabel,
                            DialogInterface.OnClickListener { _, _ ->
                                continuation(
                                    result.request.copy(
                                        permitted = result.request.permitted + NetworkAccess.Permit.Metered
                                    )
                                )
                            }
                        )

                        dialog.setNegativeButton(
                            semantics.settingsLabel, DialogInterface.OnClickListener { _, _ ->
                                openSettings()
                            })

                        dialog.setNeutralButton(
                            semantics.cancelLabel, DialogInterface.OnClickListener { _, _ ->
                                cancellation()
                            })
                    }

                    is NetworkAccess.Result.Success -> {
                        // The continuation runs synchronously, and return leaves showDialog before
                        // any dialog is shown.
                        continuation(result.request); return
                    }
                }

                // Back press or an outside touch also reports cancellation; the settings button
                // calls neither callback.
                dialog.setOnCancelListener { cancellation() }

                dialog.show()
            }
        }
    }

    /**
     * Snackbar form of showDialog: one action retries with a widened request, and the INDEFINITE
     * duration keeps the bar up until it is dismissed. There is no cancel callback.
     */
    fun showSnackbar(view: View, result: NetworkAccess.Result, callback: (NetworkAccess.Request) -> Unit) {

        openSettings(activity).let { openSettings ->

            AlertUtil.createSnackbarForView(view).also { bar ->
                bar.setDuration(IAlertBuilder.Duration.INDEFINITE)

                when (result) {
                    is NetworkAccess.Result.Error.NoWifi -> {

                        bar.setMessage(semantics.allowCellularLabel)

                        // Download
                        bar.setActionText(
                            semantics.downloadLabel, View.OnClickListener { _ ->
                                callback(result.request.copy(type = NetworkAccess.Type.CELLULAR))
                            }
                        )
                    }

                    is NetworkAccess.Result.Error.IsRoaming -> {
                        // Unlike the dialog, accepting here grants both Roaming and Metered, so {}
                        // becomes {Roaming, Metered} and a roaming, metered network passes check
                        // in one step.
                        bar.setMessage(semantics.allowRoamingLabel)
                        // Roaming.
                        bar.setActionText(
                            semantics.downloadLabel, View.OnClickListener { _ ->
                                callback(
                                    result.request.copy(
                                        permitted = result.request.permitted +
                                            NetworkAccess.Permit.Roaming + NetworkAccess.Permit.Metered
                                    )
                                )
                            }
                        )
                    }

                    is NetworkAccess.Result.Error.IsMetered -> {

                        bar.setMessage(semantics.allowMeteredLabel)

                        // Download
                        bar.setActionText(
                            semantics.downloadLabel, View.OnClickListener { _ ->
                                callback(
                                    result.request.copy(
                                        permitted = result.request.permitted + NetworkAccess.Permit.Metered
                                    )
                                )
                            }
                        )
                    }

                    is NetworkAccess.Result.Success -> {
                        // The callback runs at once, and return skips bar.show(), so no snackbar
                        // appears.
                        callback(result.request); return
                    }
                }

                bar.show()
            }
        }
    }

    /**
     * Returns a launcher instead of opening settings right away. On Android 10 (Q) and later it
     * opens the internet connectivity panel; earlier versions get the Wi-Fi settings screen.
     * Request code 3771 is passed to startActivityForResult, so the activity's onActivityResult
     * receives it when the user returns.
     */
    private fun openSettings(activity: Activity): () -> Unit = {
        activity.startActivityForResult(
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ->
                    Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY)
                else -> Intent(Settings.ACTION_WIFI_SETTINGS)
            },
            3771
        )
    }

    /**
     * Network upload/download prompting semantics. Extendable.
     */
    open class Semantics(private val context: Context) {

        /**
         * Label of the button that opens device settings.
         */
        open val settingsLabel: String = context.getString(R.string.settings)

        /**
         * Label of the button that accepts the upload/download.
         */
        open val downloadLabel: String = context.getString(R.string.download)

        /**
         * Cancel upload/download.
         */
        open val cancelLabel: String = context.getString(R.string.cancel)

        /**
         * Message shown when there is no network.
         */
        open val noNetworkMessage: String = context.getString(R.string.J6)

        /**
         * Message shown when there is no cellular network.
         */
        open val noCellularMessage: String = context.getString(R.string.I6)

        /**
         * Message asking to allow cellular data.
         */
        open val allowCellularLabel: String = context.getString(R.string.F6)

        /**
         * Message asking to allow a metered network.
         */
        open val allowMeteredLabel: String = context.getString(R.string.G6)

        /**
         * Message asking to allow roaming.
         */
        open val allowRoamingLabel: String = context.getString(R.string.H6)
    }
}
