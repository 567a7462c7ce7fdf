/*
 * Singleton id, so the login card matches itself across list updates.
 */
package com.pritelor.library.feature.today.view

internal object LoginCardId
