/*
 * Contract for an app component that exposes the use case supplying personal-time records.
 */
package com.pritelor.personaltimes.app

import com.pritelor.core.AppComponent
import com.pritelor.personaltimes.app.domain.GetPersonalTimesUseCase

interface PersonalTimesAppComponent : AppComponent {

    val personalTimesUseCase: GetPersonalTimesUseCase
}
