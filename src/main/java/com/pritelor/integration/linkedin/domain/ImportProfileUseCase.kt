/*
 * Fetches the profile fields listed in Config and converts the returned Person into an attendee
 * extension map. Reading config.profileFields inside defer delays the read until subscription, so
 * each subscriber uses the value current at that moment.
 */
package com.pritelor.integration.linkedin.domain

import com.pritelor.integration.linkedin.Config
import com.pritelor.integration.linkedin.data.LinkedInService
import com.pritelor.integration.linkedin.data.entities.Person
import io.reactivex.Single

open class ImportProfileUseCase(
    private val config: Config,
    private val linkedInService: LinkedInService
) {

    open fun importProfileAttendeeExtensions(): Single<Map<String, String>> {
        return Single
            .defer { Single.just(config.profileFields) }
            .flatMap { profileFields ->
                linkedInService.getProfile(profileFields)
            }
            .map(Person::asAttendeeExtensions)
    }

}
