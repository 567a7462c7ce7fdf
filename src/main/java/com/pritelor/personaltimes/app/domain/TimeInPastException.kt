/*
 * Another message-less validation subtype, identified only by its class.
 */
package com.pritelor.personaltimes.app.domain

class TimeInPastException : PersonalTimeValidationException()
