/*
 * Personal-time validation failure with no message or state, distinguished only by type.
 */
package com.pritelor.personaltimes.app.domain

class ConflictException : PersonalTimeValidationException()
