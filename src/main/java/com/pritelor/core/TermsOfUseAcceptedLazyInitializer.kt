package com.pritelor.core

/**
 * A [LazyInitializer] that the product runs only once the terms of use are accepted (or need no
 * acceptance), instead of at app start.
 */
abstract class TermsOfUseAcceptedLazyInitializer<T : Component> : LazyInitializer<T>()
