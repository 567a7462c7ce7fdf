/*
 * Two-step contract: bind a row's view first, then pass it its extra-data map.
 */
package com.pritelor.library.feature.schedule.view.widget.extra

import android.view.View

interface ExtraDataBinding {

    fun bindItemView(view: View)

    fun bindData(data: Map<String, Any>?)
}
