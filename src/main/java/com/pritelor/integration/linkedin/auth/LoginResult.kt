/*
 * Outcomes of a LinkedIn login: Success holds the person and saved account, Error an optional
 * message and cause, and Retry and Cancelled hold nothing.
 */
package com.pritelor.integration.linkedin.auth

import com.pritelor.integration.linkedin.data.LinkedInAccount
import com.pritelor.integration.linkedin.data.entities.Person

sealed class LoginResult {
  data class Success(val person: Person, val account: LinkedInAccount) :
      LoginResult()

  data class Error(val message: String? = null, val reason: Throwable? = null) :
      LoginResult()

  object Retry : LoginResult()
  object Cancelled : LoginResult()
}
