/*
 * Unchecked base type, so catching it catches every subclass of personal-time validation failure.
 */
package com.pritelor.personaltimes.app.domain

abstract class PersonalTimeValidationException : RuntimeException()
