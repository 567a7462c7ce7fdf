/*
 * Error with a ready-to-show message, returned by DatabaseErrorTranslator.translate.
 */
package com.pritelor.database.error

class DisplayableDatabaseError(
    override val message: String,
    override val cause: Throwable?
) : Throwable()
