/*
 * Validation subtype without a message, identified by class alone when it is caught.
 */
package com.pritelor.personaltimes.app.domain

class TimeTooLateException : PersonalTimeValidationException()
