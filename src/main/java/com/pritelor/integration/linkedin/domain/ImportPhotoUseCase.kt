/*
 * Requests only the two profile picture fields from LinkedInService and converts the returned
 * Person into an attendee extension map through asAttendeeExtensions.
 */
package com.pritelor.integration.linkedin.domain

import com.pritelor.integration.linkedin.data.LinkedInService
import com.pritelor.integration.linkedin.data.entities.Person
import io.reactivex.Single

open class ImportPhotoUseCase(
    private val linkedInService: LinkedInService
) {

    private val fieldNames = listOf("picture-url", "picture-urls::(original)")

    open fun importPhotoAttendeeExtensions(): Single<Map<String, String>> {
        return linkedInService
            .getProfile(fieldNames)
            .map(Person::asAttendeeExtensions)
    }

}
