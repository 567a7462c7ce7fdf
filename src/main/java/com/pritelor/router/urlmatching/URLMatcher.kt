package com.pritelor.router.urlmatching

import java.net.URI

/**
 * URL matches are used by the screen router to see if a url matches a route
 * They should return matched true or false but can also pull out params from the URL
 */
interface URLMatcher {

    fun match(url: URI): URLMatcherResult

    /**
     * An empty companion lets extension functions be declared on URLMatcher.Companion.
     */
    companion object

}
