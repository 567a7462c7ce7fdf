/*
 * Defines what the schedule app component exposes: semantics, config, the repository and the use
 * cases shared across screens. It also offers hooks to register or supply recommendation,
 * invite-session, temporal-item and extra-data sources. ScheduleAppComponentLazyInit registers a
 * data extension and action providers, then calls initialize, and only after that runs any
 * caller-supplied block.
 */
package com.pritelor.library.feature.schedule

import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.core.AppComponent
import com.pritelor.library.feature.schedule.actions.config.ActionConfigProvider
import com.pritelor.library.feature.schedule.api.data.InviteSessionsDataSource
import com.pritelor.library.feature.schedule.api.domain.AllTemporalItemsUseCase
import com.pritelor.library.feature.schedule.api.domain.ExtraDataSource
import com.pritelor.library.feature.schedule.api.domain.ExtraDataUseCase
import com.pritelor.library.feature.schedule.api.domain.PagesUseCase
import com.pritelor.library.feature.schedule.api.domain.ScheduleRecommendationsUseCase
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.data.ScheduleRepository
import com.pritelor.library.feature.schedule.data_extensions.DataExtensionsRegistry
import com.pritelor.library.feature.schedule.domain.AllDaysUseCase
import com.pritelor.library.feature.schedule.domain.AuthUseCase
import com.pritelor.library.feature.schedule.domain.DefaultFilteredSessionsUseCase
import com.pritelor.library.feature.schedule.domain.TemporalItemsUseCase
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics

interface ScheduleAppComponent : AppComponent {

    fun registerRecommendationsUseCase(recommendationsUseCase: ScheduleRecommendationsUseCase)

    fun registerInviteSessionsDataSource(dataSource: InviteSessionsDataSource)
    
    val dataExtensionsRegistry: DataExtensionsRegistry
    
    val semantics: ScheduleSemantics
    
    /**
     * The use case is passed as a function that creates it, not as a ready instance.
     */
    fun setTemporalItemsUseCaseProvider(provider: () -> TemporalItemsUseCase)
    
    /**
     * Like the temporal-items hook above, this takes a function that supplies the data source, not
     * an instance.
     */
    fun setExtraDataSourceProvider(provider: () -> ExtraDataSource)

    /**
     * Callers invoke this function to get the current set of predicates.
     */
    val actionActivePredicatesProvider: () -> Set<ActionActivePredicate>
    
    val extraDataUseCase: ExtraDataUseCase

    val config: ScheduleConfig

    val repository: ScheduleRepository

    val allDaysUseCase: AllDaysUseCase

    val allTemporalItemsUseCase: AllTemporalItemsUseCase

    val actionConfigProvider: ActionConfigProvider

    /**
     * ScheduleAppComponentLazyInit calls this after registering the session-status data extension
     * and the four action providers, and before the user block.
     */
    fun initialize()

    val authUseCase: AuthUseCase
    
    val pagesUseCase: PagesUseCase
    
    val actionsUseCase: ActionsUseCase<TemporalScheduleItem>
    
    val filteredSessionsUseCase: DefaultFilteredSessionsUseCase
}
