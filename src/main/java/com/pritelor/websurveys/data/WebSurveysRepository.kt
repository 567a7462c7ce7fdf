/*
 * Exposes surveys as an RxJava Flowable that emits one WebSurvey per item.
 */
package com.pritelor.websurveys.data

import io.reactivex.Flowable

interface WebSurveysRepository {

    val surveys: Flowable<WebSurvey>


}
