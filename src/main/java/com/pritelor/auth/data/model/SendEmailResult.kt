/*
 * Outcome of a login email request; requestThrottled marks an HTTP 429 reply.
 */
package com.pritelor.auth.data.model

data class SendEmailResult(val success: Boolean, val requestThrottled: Boolean = false)
