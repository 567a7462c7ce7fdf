/*
 * Supplies DateTimeTransformer instances that convert Date ranges into ZonedDateTimes.
 */
package com.pritelor.core.time.transformer

interface DateTimeTransformerFactory {
    fun create(): DateTimeTransformer
}
