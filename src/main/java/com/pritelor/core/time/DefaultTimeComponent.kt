/*
 * Provides the default formatter and transformer factories, each built lazily on first access and
 * then reused by every later read.
 */
package com.pritelor.core.time

import com.pritelor.core.time.formatter.DefaultEBDateTimeFormatterFactory
import com.pritelor.core.time.transformer.DefaultDateTimeTransformerFactory

open class DefaultTimeComponent : TimeComponent {

    override val formatterFactory: DefaultEBDateTimeFormatterFactory by lazy { DefaultEBDateTimeFormatterFactory() }
    override val transformerFactory: DefaultDateTimeTransformerFactory by lazy { DefaultDateTimeTransformerFactory() }
}
