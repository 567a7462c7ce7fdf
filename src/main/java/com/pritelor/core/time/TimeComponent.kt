/*
 * AppComponent contract exposing factories for display formatting and zone conversion, either of
 * which an implementation may leave null.
 */
package com.pritelor.core.time

import com.pritelor.core.AppComponent
import com.pritelor.core.time.formatter.EBDateTimeFormatterFactory
import com.pritelor.core.time.transformer.DateTimeTransformerFactory

interface TimeComponent : AppComponent {

    val formatterFactory: EBDateTimeFormatterFactory?

    val transformerFactory: DateTimeTransformerFactory?
}
