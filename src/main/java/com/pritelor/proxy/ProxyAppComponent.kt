/*
 * Marker contract under which the proxy module registers its app component, adding no members.
 */
package com.pritelor.proxy

import com.pritelor.core.AppComponent

interface ProxyAppComponent : AppComponent
