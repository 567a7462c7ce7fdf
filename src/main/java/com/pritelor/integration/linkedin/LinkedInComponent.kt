/*
 * Wires the LinkedIn integration together and exposes its collaborators as open, overridable
 * properties. Most getters build a new instance on every read. loginManager and linkedInService
 * are created once per component through lazy delegates, so every consumer shares one login state
 * and one service. The separate AccountManager instances still agree because each one reads the
 * same global preferences.
 */
package com.pritelor.integration.linkedin

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.model.Product
import com.pritelor.integration.linkedin.data.DefaultLinkedInV2Service
import com.pritelor.integration.linkedin.data.LinkedInService
import com.pritelor.integration.linkedin.data.auth.LinkedInOAuthSettings
import com.pritelor.integration.linkedin.domain.ImportPhotoUseCase
import com.pritelor.integration.linkedin.domain.ImportProfileUseCase
import com.pritelor.integration.linkedin.view.LinkedInDialogActivity
import com.github.scribejava.apis.LinkedInApi20
import com.github.scribejava.core.builder.ServiceBuilder
import com.github.scribejava.core.oauth.OAuth20Service
import com.selbero.azimov.model.PrefsGlobal
import com.selbero.azimov.pojo.Nav

open class LinkedInComponent(private val context: Context, product: Product) : AppComponent {

    /**
     * Maps the "/login_linkedin" route that LoginManager.login opens to the dialog activity, so
     * this must run before any login is requested.
     */
    override fun onRelease() {
        Nav.register("/login_linkedin", LinkedInDialogActivity::class.java.name)
    }

    open val config: Config
        get() = Config()

    open val oAuthSettings: LinkedInOAuthSettings
        get() = LinkedInOAuthSettings(config)

    open val accountManager: AccountManager
        get() = AccountManager(
            { PrefsGlobal.getInstance() }
        )

    /**
     * Built on first access from whatever accountManager returns at that moment, then reused.
     */
    private val loginManagerLazy = lazy {
        LoginManager(accountManager)
    }
    open val loginManager: LoginManager
        get() = loginManagerLazy.value

    open fun createOAuthService(): OAuth20Service {
        val serviceBuilder = ServiceBuilder(oAuthSettings.apiKey)
        // The secret is only set when it is present and not blank
        oAuthSettings.apiSecret?.run {
            takeIf {
                isNotBlank()
            }
        }?.let {
            serviceBuilder.apiSecret(it)
        }
        // The scope string comes from the OAuth settings, which are built from config on each
        // access.
        return serviceBuilder.callback(oAuthSettings.successUrl)
            .defaultScope(oAuthSettings.configValue)
            .build(object : LinkedInApi20() {
                // the sign-in page and the token exchange live beside the profile API (linkedin_service_base_url)
                override fun getAuthorizationBaseUrl() = context.getString(R.string.linkedin_service_base_url) + "oauth/v2/authorization"
                override fun getAccessTokenEndpoint() = context.getString(R.string.linkedin_service_base_url) + "oauth/v2/accessToken"
            })
    }

    /**
     * Created once on first use. It receives the shared loginManager, a new OAuth service, fresh
     * config and account manager instances, and the same base URL that the OAuth endpoints use.
     */
    private val linkedInServiceLazy = lazy {
        DefaultLinkedInV2Service(
            config,
            createOAuthService(),
            loginManager,
            accountManager,
            baseUrl = context.getString(R.string.linkedin_service_base_url)
        )
    }
    open val linkedInService: LinkedInService
        get() = linkedInServiceLazy.value

    open val importPhotoUseCase: ImportPhotoUseCase
        get() = ImportPhotoUseCase(linkedInService)

    open val importProfileUseCase: ImportProfileUseCase
        get() = ImportProfileUseCase(config, linkedInService)

    open fun createImportHelper(): LinkedInImportHelper {
        return LinkedInImportHelper(this)
    }

}
