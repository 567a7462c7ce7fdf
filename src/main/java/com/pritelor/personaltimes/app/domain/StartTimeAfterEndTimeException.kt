/*
 * Marker validation failure with no fields, distinguished only by its type.
 */
package com.pritelor.personaltimes.app.domain

class StartTimeAfterEndTimeException : PersonalTimeValidationException()
