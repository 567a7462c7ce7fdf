package com.pritelor.router.urlmatching

/**
 * A result of running a URLMatcher's match method
 */
data class URLMatcherResult(
    /** If the url matched or not - true, false **/
    val matched: Boolean,
    /** We can also extract params from a URL to use in the scene lauched **/
    val params: Map<String, Any>
)
