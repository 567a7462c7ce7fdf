/*
 * Outcome of validating one field: either valid, or invalid with a message.
 */
package com.pritelor.auth.domain.model

sealed class InputValidationResult {
    object Valid : InputValidationResult()
    data class Invalid(val validationMessage: String) : InputValidationResult()
}
