/*
 * Shows the LinkedIn login dialog from an activity, then reports through the component's login
 * manager whether the result was a success and closes the activity.
 */
package com.pritelor.integration.linkedin.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.pritelor.integration.linkedin.LinkedInComponent
import com.pritelor.integration.linkedin.auth.LinkedInAuthenticationRequest
import com.pritelor.integration.linkedin.auth.LoginResult

class LinkedInDialogActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val component =
            Product.getInstance().getAppComponent<LinkedInComponent>(LinkedInComponent::class)

        LinkedInAuthenticationRequest(component).showLoginDialog(this) { result ->
            component.loginManager.publishStatus(result is LoginResult.Success)

            // The activity finishes only from this callback, so it stays alive for as long as the
            // dialog is open.
            finish()
        }
    }
}
