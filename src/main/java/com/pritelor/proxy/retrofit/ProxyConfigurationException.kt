package com.pritelor.proxy.retrofit

/**
 * Thrown when an invalid configuration is detected.
 */
class ProxyConfigurationException(message: String) : RuntimeException(message)
