/*
 * Value holder for one personal time, in which every field is nullable and may be absent.
 */
package com.pritelor.personaltimes.app.domain

import java.util.Date

data class PersonalTimeDTO(
    val id: String?,
    val name: String?,
    val description: String?,
    val location: String?,
    val startTime: Date?,
    val endTime: Date?
)
