/*
 * Wraps another temporal items use case and decorates each emitted list. Extra data is added
 * first, then actions, and both are applied as Rx transformers through compose.
 */
package com.pritelor.library.feature.schedule.domain

import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.library.feature.schedule.api.domain.AllTemporalItemsUseCase
import com.pritelor.library.feature.schedule.api.domain.ExtraDataUseCase
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem

import io.reactivex.Observable

class DecoratedTemporalItemsUseCase(
  private val allTemporalItemsUseCase: AllTemporalItemsUseCase,
  private val allExtraDataUseCase: ExtraDataUseCase,
  private val actionsUseCaseProvider: () -> ActionsUseCase<TemporalScheduleItem>
) : AllTemporalItemsUseCase {
  /**
   * The provider is invoked on every observeItems call, so each returned stream may get its own
   * actions use case.
   */
  override fun observeItems(): Observable<List<TemporalScheduleItem>> =
      allTemporalItemsUseCase.observeItems()
          .compose(allExtraDataUseCase)
          .compose(actionsUseCaseProvider.invoke())
}
