package com.pritelor.proxy.websurvey

import com.pritelor.websurveys.WebSurveysComponent
import com.pritelor.websurveys.data.WebSurveysRepository

/**
 * The web surveys screen fed by the proxy; ProxyModule registers it as the WebSurveysComponent.
 */
class ProxyWebSurveyComponent : WebSurveysComponent {

    override val repository: WebSurveysRepository by lazy { ProxyWebSurveysRepository() }

    override val path: String
        get() = "/websurveys"
}
