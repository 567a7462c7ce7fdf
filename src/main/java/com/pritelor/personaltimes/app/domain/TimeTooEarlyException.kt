/*
 * Field-less validation subtype, caught through its abstract base or by its own type.
 */
package com.pritelor.personaltimes.app.domain

class TimeTooEarlyException : PersonalTimeValidationException()
