package com.pritelor.personaltimes.app

import com.pritelor.personaltimes.app.data.DefaultGetPersonalTimesUseCase
import com.pritelor.personaltimes.app.domain.GetPersonalTimesUseCase

/**
 * The personal times of the signed-in attendee, read from the proxy (ProxyModule registers it).
 */
open class DefaultPersonalTimesAppComponent : PersonalTimesAppComponent {

    override val personalTimesUseCase: GetPersonalTimesUseCase by lazy { DefaultGetPersonalTimesUseCase() }

    override fun onRelease() {
    }
}
