/*
 * Proxy app component whose release hook is a no-op, leaving nothing to clean up.
 */
package com.pritelor.proxy

class DefaultProxyAppComponent : ProxyAppComponent {
    override fun onRelease() {
    }
}
