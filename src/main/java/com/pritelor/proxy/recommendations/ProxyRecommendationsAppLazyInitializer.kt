package com.pritelor.proxy.recommendations

import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent
import com.pritelor.library.feature.recommendations.app.RecommendationsAppLazyInitializer

/**
 *  LazyInitializer that registers the proxy recommendations API.
 *
 */

class ProxyRecommendationsAppLazyInitializer : RecommendationsAppLazyInitializer() {

  /**
   * Base setup runs first; this API is then registered under the key "proxy".
   */
  override fun initialize(component: RecommendationsAppComponent) {
    super.initialize(component)

    // register any new implementation of API for this component
    component.apiRegistry
        .register("proxy", ProxyRecommendationsApi())
  }

}
