package com.pritelor.library.feature.schedule.api.domain.model

/**
 * The key that a grouper gives to a run of schedule items (a day, TBA, ...).
 */
interface SessionGroup
