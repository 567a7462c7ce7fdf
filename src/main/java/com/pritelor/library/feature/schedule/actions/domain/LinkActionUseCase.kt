/*
 * Wraps a link action in a single-item Observable, as a copy whose opening flag is flipped.
 */
package com.pritelor.library.feature.schedule.actions.domain

import com.pritelor.actions.api.ActionInvokeUseCase
import com.pritelor.library.feature.schedule.actions.data.LinkActionModel
import io.reactivex.Observable

class LinkActionUseCase : ActionInvokeUseCase<LinkActionModel> {

	override fun invoke(action: LinkActionModel): Observable<LinkActionModel> {
		return Observable.just( action.copy( isOpening = !action.isOpening ) )
	}
}
