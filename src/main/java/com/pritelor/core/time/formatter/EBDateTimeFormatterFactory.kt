/*
 * Produces EBDateTimeFormatter instances; construction and configuration are left to
 * implementations.
 */
package com.pritelor.core.time.formatter

interface EBDateTimeFormatterFactory {
    fun create(): EBDateTimeFormatter
}
