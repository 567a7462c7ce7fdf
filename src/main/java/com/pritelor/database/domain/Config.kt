/*
 * Retention period as a Duration and in milliseconds; DatabaseCleanupUseCase defaults to
 * retention.
 */
package com.pritelor.database.domain

import java.time.Duration

interface Config {
    val retention: Duration
    val retentionMillis: Long
}
