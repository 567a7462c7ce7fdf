package com.pritelor.proxy.websurvey.navigation

import com.pritelor.core.navigation.NavigationComponent

/**
 * The navigation component that ProxyModule registers in place of the default one, so the app's
 * menu is built while the proxy's web surveys screen is part of the product.
 */
class ProxySurveysNavigationComponent : NavigationComponent()
