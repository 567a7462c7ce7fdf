/*
 * Sends LinkedIn requests on this attendee API to a fresh import helper from the LinkedIn
 * component, and passes every other network to the base class. Logging in with LinkedIn imports a
 * photo. Linking LinkedIn and profile sync both import the profile.
 */
package com.pritelor.integration.linkedin.auth

import android.app.Activity
import com.pritelor.integration.linkedin.LinkedInComponent
import com.selbero.azimov.interfaces.OnFinishListener
import com.selbero.azimov.services.AttendeeApiWithLoginV2
import com.selbero.azimov.services.SocialNetwork

class AttendeeApiWithLoginV2AndLinkedInImport(
  private val linkedInComponent: LinkedInComponent
) : AttendeeApiWithLoginV2() {

  override fun loginWithNetwork(
    activity: Activity,
    source: SocialNetwork,
    onFinishListener: OnFinishListener
  ) {
    // The match is on the network's string form, so only a value whose toString is exactly
    // "linkedin" goes to the helper.
    when (source.toString()) {
      "linkedin" -> linkedInComponent.createImportHelper()
          .importPhoto(this, activity, onFinishListener)
      else -> super.loginWithNetwork(activity, source, onFinishListener)
    }
  }

  override fun startSocialProfileSync(activity: Activity, onFinishListener: OnFinishListener) {
    linkedInComponent.createImportHelper().importProfile(this, activity, onFinishListener)
  }

  override fun linkNetwork(activity: Activity, network: SocialNetwork?, onFinishListener: OnFinishListener) {
    // network may be null; null.toString() gives "null", which reaches the base implementation.
    when (network.toString()) {
      "linkedin" -> startSocialProfileSync(activity, onFinishListener)
      else -> super.linkNetwork(activity, network, onFinishListener)
    }
  }
}
