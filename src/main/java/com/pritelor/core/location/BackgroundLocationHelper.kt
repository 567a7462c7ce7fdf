/*
 * Requests location permissions for a fragment and reports whether location can be used now. On R
 * and later, fine location is requested first, and background location only once fine is fully
 * granted; on Q both go in a single request; below Q only fine location is requested. enable
 * starts the flow, and the host passes permission results to onRequestPermissionsResult, which on
 * R reruns the two-step check so the background request follows a full fine grant. A
 * PARTIAL_GRANTED result shows the only-in-use toast and still counts as usable.
 */
package com.pritelor.core.location

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.TargetApi
import android.os.Build

import androidx.fragment.app.Fragment

import com.selbero.azimov.helper.DangerousPermissionHelper
import com.selbero.azimov.util.alert.AlertUtil
import com.selbero.azimov.util.alert.IAlertBuilder

/**
 * Requests location permissions; from Android R on, background location is asked for in a second step.
 */
class BackgroundLocationHelper(
    private val fineRequestCode: Int,
    requestRationale: String,
    requestBackgroundRationale: String,
    requestXRationale: String,
    onlyInUseError: String,
) {

    /**
     * Shifting left doubles the code, so 3 gives 6; with 0 both codes match and
     * onRequestPermissionsResult takes the fine branch.
     */
    private val backgroundRequestCode = fineRequestCode shl 1
    private var permissionHelper :DangerousPermissionHelper
    /**
     * Set only on R and later; every read sits behind an R check, since reading it unset throws.
     */
    private lateinit var backgroundPermissionHelper : DangerousPermissionHelper
    private val rationale : String
    private val backgroundRationale : String
    private val onlyInUseMessage : String

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            rationale = requestRationale
            permissionHelper = DangerousPermissionHelper(ACCESS_FINE_LOCATION)
            backgroundPermissionHelper = DangerousPermissionHelper(ACCESS_BACKGROUND_LOCATION)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A single Q request asks for background too, so its rationale uses the background
            // wording.
            rationale = requestBackgroundRationale
            permissionHelper = DangerousPermissionHelper(ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION)
        } else {
            rationale = requestRationale
            permissionHelper = DangerousPermissionHelper(ACCESS_FINE_LOCATION)
        }
        // Format string whose placeholder is filled with the system label for the background
        // option when the R background request is made.
        backgroundRationale = requestXRationale
        onlyInUseMessage = onlyInUseError
    }

    /**
     * Returns false when the fine location request was just started; a pending background request
     * on R still returns true because fine location is already held.
     */
    fun enable(fragment : Fragment) : Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            enableTwoStep(fragment)
        } else {
            enableOneStep(fragment)
        }
    }

    /**
     * Below R, a partial fine result warns with a toast but is treated as enough.
     */
    private fun enableOneStep(fragment: Fragment): Boolean {
        return selectByFineLocation(
            whenAllGranted = {
                true
            },
            whenPartialGranted = {
                AlertUtil.createToast()
                        .setMessage(onlyInUseMessage)
                        .setDuration(IAlertBuilder.Duration.LONG)
                        .show()
                true
            },
            whenDenied = {
                permissionHelper.requestPermission(rationale, fragment, fineRequestCode)
                false
            }
        )
    }


    /**
     * Only a full fine grant moves on to background location; a partial fine grant stops with the
     * toast, so background is never asked for on top of it.
     */
    @TargetApi(Build.VERSION_CODES.R)
    private fun enableTwoStep(fragment: Fragment): Boolean {
        return selectByFineLocation(
            whenAllGranted = {
                selectByBackgroundPermission(
                    whenAllGranted = {
                        true
                    },
                    whenPartialGranted = {
                        true
                    },
                    whenDenied = {
                        backgroundPermissionHelper
                            .requestPermission(
                                String.format(
                                    backgroundRationale,
                                    fragment
                                        .requireContext()
                                        .packageManager
                                        .getBackgroundPermissionOptionLabel()
                                ),
                                fragment,
                                backgroundRequestCode
                            )
                        hasFineLocation()
                    }
                )
            },
            whenPartialGranted = {
                AlertUtil.createToast()
                    .setMessage(onlyInUseMessage)
                    .setDuration(IAlertBuilder.Duration.LONG)
                    .show()
                true
            },
            whenDenied = {
                permissionHelper.requestPermission(rationale, fragment, fineRequestCode)
                false
            }
        )
    }

    /**
     * Selects one lambda in the when and invokes it through the trailing call; the Q and lower
     * branches check through permissionHelper because the background helper exists only on R.
     */
    private fun <T> selectByBackgroundPermission(whenAllGranted: () -> T, whenPartialGranted: () -> T, whenDenied: () -> T) : T {
        val result = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                backgroundPermissionHelper.checkPermission(ACCESS_BACKGROUND_LOCATION)
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                permissionHelper.checkPermission(ACCESS_BACKGROUND_LOCATION)
            }
            else -> {
                permissionHelper.checkPermission(ACCESS_FINE_LOCATION)
            }
        }
        return when (result) {
            DangerousPermissionHelper.PermissionResult.ALL_GRANTED -> {
                whenAllGranted
            }
            DangerousPermissionHelper.PermissionResult.PARTIAL_GRANTED -> {
                whenPartialGranted
            }
            DangerousPermissionHelper.PermissionResult.DENIED -> {
                whenDenied
            }
        }()
    }

    private fun <T> selectByFineLocation(whenAllGranted: () -> T, whenPartialGranted: () -> T, whenDenied: () -> T) : T {
        val result = permissionHelper.checkPermission(ACCESS_FINE_LOCATION)
        return when(result) {
            DangerousPermissionHelper.PermissionResult.ALL_GRANTED -> {
                whenAllGranted()
            }
            DangerousPermissionHelper.PermissionResult.PARTIAL_GRANTED -> {
                whenPartialGranted()
            }
            DangerousPermissionHelper.PermissionResult.DENIED -> {
                whenDenied()
            }
        }
    }

    /**
     * Counts PARTIAL_GRANTED as held; any result other than the two granted ones gives false.
     */
    fun hasFineLocation() : Boolean {
        val result = permissionHelper.checkPermission(ACCESS_FINE_LOCATION)
        return when(result) {
            DangerousPermissionHelper.PermissionResult
                .PARTIAL_GRANTED, DangerousPermissionHelper.PermissionResult
                .ALL_GRANTED -> {
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Returns null for request codes this helper did not issue, so the caller can handle them
     * elsewhere; the background code is claimed only on R.
     */
    fun onRequestPermissionsResult(fragment: Fragment, requestCode: Int, grantResults: IntArray) : Boolean? {
        val grant = if (requestCode == fineRequestCode) {
            ACCESS_FINE_LOCATION
        } else if (requestCode == backgroundRequestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ACCESS_BACKGROUND_LOCATION
        } else {
            return null
        }
        // Both codes are checked through permissionHelper, with grant naming which permission to
        // look for in grantResults.
        return when (permissionHelper.checkGrantResults(grantResults, grant)) {
            DangerousPermissionHelper.PermissionResult.ALL_GRANTED -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Reruns the two-step flow: after a fine grant it may start the background
                    // request, and after a background grant it returns true.
                    enableTwoStep(fragment)
                } else {
                    true
                }
            }
            DangerousPermissionHelper.PermissionResult.PARTIAL_GRANTED -> {
                AlertUtil.createToast()
                    .setMessage(onlyInUseMessage)
                    .setDuration(IAlertBuilder.Duration.LONG)
                    .show()
                true
            }
            DangerousPermissionHelper.PermissionResult.DENIED -> {
                // A denied background request leaves fine location held, so true is returned and
                // handleDenied is skipped; only a lost fine permission reaches it.
                val fineLocationKept = hasFineLocation()
                if (fineLocationKept == false) {
                    permissionHelper.handleDenied(grantResults, fragment.requireActivity())
                }
                fineLocationKept
            }
        }
    }

}
