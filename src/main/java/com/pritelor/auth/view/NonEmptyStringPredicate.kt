/*
 * Passes strings with at least one character; empty strings are dropped.
 */
package com.pritelor.auth.view

import io.reactivex.functions.Predicate

internal object NonEmptyStringPredicate : Predicate<String> {
    override fun test(it: String) = it.isNotEmpty()
}
