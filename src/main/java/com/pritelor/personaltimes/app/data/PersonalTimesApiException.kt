/*
 * Exception for personal-times API failures, carrying an optional reason as its message.
 */
package com.pritelor.personaltimes.app.data

class PersonalTimesApiException(reason: String? = null) : Exception(reason)
