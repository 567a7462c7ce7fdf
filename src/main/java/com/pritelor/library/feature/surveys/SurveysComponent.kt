/*
 * Adds a surveys screen config to the generic screen component contract.
 */
package com.pritelor.library.feature.surveys

import com.pritelor.screen.ScreenComponent

interface SurveysComponent : ScreenComponent {
    val screenConfig: SurveyScreenConfig
}
