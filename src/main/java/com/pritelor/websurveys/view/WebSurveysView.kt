/*
 * Content-loading view whose content is the list of tab models, plus offline and login-required
 * states that take an image and texts.
 */
package com.pritelor.websurveys.view

import android.graphics.drawable.Drawable
import com.pritelor.core.interfaces.IMvpLceView

interface WebSurveysView : IMvpLceView<List<WebSurveysViewModel>> {
    fun showOffline(image: Drawable?, title: String?, subtitle: String?, buttonTitle: String?)
    fun showLoginRequired(image: Drawable?, title: String?, subtitle: String?, buttonTitle: String?)
}
