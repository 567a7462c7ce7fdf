package com.pritelor.proxy.websurvey.navigation

import com.pritelor.core.navigation.NavigationComponent
import com.selbero.azimov.services.AttendeeApi
import com.squareup.otto.Subscribe

/**
 * The navigation component that ProxyModule registers in place of the default one, so the app's
 * menu is built while the proxy's web surveys screen is part of the product. The bus finds only the
 * subscriptions a class declares itself, so the menu's login and logout rebuilds are declared here too.
 */
class ProxySurveysNavigationComponent : NavigationComponent() {

    @Subscribe
    fun onLogin(login: AttendeeApi.OnAttendeeLogin) = onAttendeeLogin(login)

    @Subscribe
    fun onLogout(logout: AttendeeApi.OnAttendeeLogout) = onAttendeeLogout(logout)
}
