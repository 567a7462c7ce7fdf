/*
 * Empty marker type; ProxyHeaderInterceptor implements it so it can be passed to
 * InterceptableApiRequest.
 */
package com.pritelor.proxy.data

interface ApiRequestInterceptor
