/*
 * Wires the schedule feature for one Product and reaches sibling components through
 * product.getAppComponent. Most members are getters that build a new object on every read,
 * including config, semantics, repository and the use cases, so each caller gets its own instance.
 * Data starts at the SQLCipher database observable and goes into DefaultScheduleRepository. From
 * there it flows through the temporal-item use cases and extra-data sources, which are decorated
 * with actions, into the session filter and the page use cases. Other components extend it by
 * registering a recommendations use case, an invite data source and more temporal-item and
 * extra-data providers, and each registration only shows up in objects built after it.
 * initialize() registers the session filter with the shared filter registry.
 */
package com.pritelor.library.feature.schedule

import com.pritelor.actions.ActionComponent
import com.pritelor.actions.api.ActionActivePredicate
import com.pritelor.actions.integration.domain.ActionsUseCase
import com.pritelor.core.model.Product
import com.pritelor.core.util.getAppComponent
import com.pritelor.library.feature.weakLazy
import com.pritelor.library.feature.filters.FiltersAppComponent
import com.pritelor.library.feature.recommendations.HighlightedSessionsExtraDataSource
import com.pritelor.library.feature.schedule.actions.config.ActionConfigProvider
import com.pritelor.library.feature.schedule.actions.config.DefaultActionConfigProvider
import com.pritelor.library.feature.schedule.api.data.InviteSessionsDataSource
import com.pritelor.library.feature.schedule.api.domain.AllTemporalItemsUseCase
import com.pritelor.library.feature.schedule.api.domain.ExtraDataSource
import com.pritelor.library.feature.schedule.api.domain.ExtraDataUseCase
import com.pritelor.library.feature.schedule.api.domain.PageUseCase
import com.pritelor.library.feature.schedule.api.domain.PagesUseCase
import com.pritelor.library.feature.schedule.api.domain.ScheduleRecommendationsUseCase
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.config.DefaultPageUseCaseProvider
import com.pritelor.library.feature.schedule.config.DefaultScheduleConfig
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.data.DefaultScheduleRepository
import com.pritelor.library.feature.schedule.data.ScheduleRepository
import com.pritelor.library.feature.schedule.data.local.DefaultLocalDataSource
import com.pritelor.library.feature.schedule.data.local.ScheduleDatabaseSource
import com.pritelor.library.feature.schedule.data_extensions.DataExtensionsRegistry
import com.pritelor.library.feature.schedule.data_extensions.DefaultDataExtensionsRegistry
import com.pritelor.library.feature.schedule.domain.AllDaysUseCase
import com.pritelor.library.feature.schedule.domain.AllSessionCategoriesUseCase
import com.pritelor.library.feature.schedule.domain.AllSessionUseCase
import com.pritelor.library.feature.schedule.domain.AllVenueCategoriesUseCase
import com.pritelor.library.feature.schedule.domain.AuthUseCase
import com.pritelor.library.feature.schedule.domain.DataExtensionExtraDataSource
import com.pritelor.library.feature.schedule.domain.DecoratedTemporalItemsUseCase
import com.pritelor.library.feature.schedule.domain.DefaultAllDaysUseCase
import com.pritelor.library.feature.schedule.domain.DefaultAllTemporalItemsUseCase
import com.pritelor.library.feature.schedule.domain.DefaultAuthUseCase
import com.pritelor.library.feature.schedule.domain.DefaultExtraDataUseCase
import com.pritelor.library.feature.schedule.domain.DefaultFeaturedSessionsUseCase
import com.pritelor.library.feature.schedule.domain.DefaultFilteredSessionsUseCase
import com.pritelor.library.feature.schedule.domain.DefaultPagesUseCase
import com.pritelor.library.feature.schedule.domain.DefaultScheduleListFilter
import com.pritelor.library.feature.schedule.domain.FeaturedSessionsUseCase
import com.pritelor.library.feature.schedule.domain.InviteSessionUseCase
import com.pritelor.library.feature.schedule.domain.MyAgendaPageUseCase
import com.pritelor.library.feature.schedule.domain.MyAgendaScheduleListFilter
import com.pritelor.library.feature.schedule.domain.PrivateSessionUseCase
import com.pritelor.library.feature.schedule.domain.ScheduleGapListAugmenter
import com.pritelor.library.feature.schedule.domain.ScheduleInviteSessionTransformer
import com.pritelor.library.feature.schedule.domain.ScheduleListGrouperByDay
import com.pritelor.library.feature.schedule.domain.SchedulePageUseCase
import com.pritelor.library.feature.schedule.domain.SchedulePrivateSessionTransformer
import com.pritelor.library.feature.schedule.domain.ScheduleSessionTransformer
import com.pritelor.library.feature.schedule.domain.TemporalItemsUseCase
import com.pritelor.library.feature.schedule.filters.ScheduleFilterSemantics
import com.pritelor.library.feature.schedule.filters.SessionFiltersUseCase
import com.pritelor.library.feature.schedule.semantics.DefaultScheduleSemantics
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import com.pritelor.library.feature.sponsorship.SponsorshipAppComponent

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import net.sqlcipher.database.SQLiteDatabase
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Open so subclasses can replace the database source, the page list, the session filter and the
 * use case lists; product is the key used for every sibling component lookup.
 */
internal open class DefaultScheduleAppComponent(protected val product: Product) : ScheduleAppComponent {

    /**
     * Set only through registerRecommendationsUseCase. The highlighted-sessions provider reads it
     * each time it runs, so a late registration still reaches extra-data sources built afterwards.
     */
    var recommendationsUseCase: ScheduleRecommendationsUseCase? = null
        private set

    /**
     * Passed into every repository built after registration, while repositories built earlier keep
     * null.
     */
    var inviteSessionsDataSource: InviteSessionsDataSource? = null
        private set

    /**
     * A new DefaultScheduleConfig on each read, so actionConfigProvider, both pages and the gap
     * augmenter each hold their own instance.
     */
    override val config: ScheduleConfig
        get() = DefaultScheduleConfig()

    override fun registerRecommendationsUseCase(recommendationsUseCase: ScheduleRecommendationsUseCase) {
        this.recommendationsUseCase = recommendationsUseCase
    }

    override fun registerInviteSessionsDataSource(inviteSessionsDataSource: InviteSessionsDataSource) {
        this.inviteSessionsDataSource = inviteSessionsDataSource
    }

    /**
     * A single registry for the component's lifetime, whose allExtensions each
     * DataExtensionExtraDataSource reads when it is built.
     */
    override val dataExtensionsRegistry: DataExtensionsRegistry = DefaultDataExtensionsRegistry()

    /**
     * The lambda defers the ActionComponent lookup, so the set of registered provider types is
     * collected whenever the config provider invokes it, not at construction.
     */
    override val actionConfigProvider: ActionConfigProvider = DefaultActionConfigProvider(config, {
        product.getAppComponent(ActionComponent::class)
            .actionRegistry.providers()
            .map { it.type }
            .toSet()
    })

    override val authUseCase: AuthUseCase = DefaultAuthUseCase()

    /**
     * Open so subclasses can supply another database, and observeOn moves emissions onto the IO
     * scheduler before DefaultLocalDataSource receives them.
     */
    protected open fun getDatabaseObservable(): Observable<SQLiteDatabase> = ScheduleDatabaseSource()
        .observeOn(Schedulers.io())

    override val semantics: ScheduleSemantics
        get() = DefaultScheduleSemantics()

    /**
     * A new repository on every read, carrying whichever invite data source is registered at that
     * moment; every use case getter below goes through this.
     */
    override val repository: ScheduleRepository
        get() = DefaultScheduleRepository(
            DefaultLocalDataSource(getDatabaseObservable()),
            inviteSessionsDataSource
        )

    /**
     * Builds two pages in order: the full schedule, grouped by day and augmented by the
     * sponsorship component, and the agenda. actionActivePredicatesProvider is invoked here, so
     * the agenda filter keeps the predicate set as of this call.
     */
    open fun createPageUseCases(): List<PageUseCase> = listOf(
            SchedulePageUseCase(
                semantics.tabTitleSchedule,
                DefaultScheduleListFilter(allSessionsFilter),
                product.getAppComponent(SponsorshipAppComponent::class).scheduleListAugmenter,
                ScheduleListGrouperByDay()
            ),
            MyAgendaPageUseCase(
                semantics.tabTitleAgenda,
                MyAgendaScheduleListFilter(actionActivePredicatesProvider.invoke()),
                ScheduleGapListAugmenter(config),
                ScheduleListGrouperByDay(),
                authUseCase,
                config
            )
        )

    /**
     * Decorates all temporal items with extra data and actions, then combines them with the
     * session and venue categories. The actionsUseCase lambda is passed unevaluated, so the action
     * lookup happens only when the decorator calls it.
     */
    protected open val allSessionsFilter: SessionFiltersUseCase by weakLazy {
        SessionFiltersUseCase(
            "SessionFilters",
            DecoratedTemporalItemsUseCase(allTemporalItemsUseCase, extraDataUseCase) { actionsUseCase },
            allSessionCategoriesUseCase,
            allVenueCategoriesUseCase,
            semantics
        )
    }

    /**
     * Starts as a supplier of an empty set and is unioned into actionActivePredicates on every
     * invoke.
     */
    private var legacyActionActivePredicates: () -> Set<ActionActivePredicate> = { setOf() }

    /**
     * Recomputed on each invoke from the predicates of every action provider that declares one,
     * with nulls dropped by mapNotNull and duplicates merged by the sets.
     */
    private val actionActivePredicates: () -> Set<ActionActivePredicate> = {
        product.getAppComponent(ActionComponent::class)
            .actionRegistry.providers()
            .mapNotNull { it.activePredicate }
            .toSet() + legacyActionActivePredicates()
    }

    override val actionActivePredicatesProvider: () -> Set<ActionActivePredicate> get() = actionActivePredicates

    /**
     * A new use case on every read, holding one freshly built ExtraDataSource per registered
     * provider.
     */
    override val extraDataUseCase: ExtraDataUseCase get() = DefaultExtraDataUseCase(extraDataSourceInstances)

    /**
     * Invokes each provider on every read, so the list order is the two defaults followed by
     * registrations in the order they were added.
     */
    open val extraDataSourceInstances: List<ExtraDataSource>
        get() = extraDataSources.map { it() }

    /**
     * The property reference ::allSessionsFilter hands the registry a getter, so later lookups go
     * through the delegate instead of holding this instance.
     */
    override fun initialize() {
        val filterRegistry = product.getAppComponent(FiltersAppComponent::class).filterRegistry

        filterRegistry.register(allSessionsFilter.filterId, ::allSessionsFilter)
        filterRegistry.registerSemantics(allSessionsFilter.filterId, ScheduleFilterSemantics())
    }

    /**
     * createPageUseCases is passed as a lambda, so the two pages are built only when
     * DefaultPageUseCaseProvider calls it.
     */
    override val pagesUseCase: PagesUseCase get() = DefaultPagesUseCase(
        DefaultPageUseCaseProvider(
            config,
            useCaseProvider = { createPageUseCases().toSet() }
        ).pageUseCases
    )

    /**
     * A new use case per read over a new repository, using the same transformer type as
     * AllSessionUseCase.
     */
    override val filteredSessionsUseCase: DefaultFilteredSessionsUseCase
        get() = DefaultFilteredSessionsUseCase(repository, ScheduleSessionTransformer())

    /**
     * The three defaults always come first. Providers added through
     * setTemporalItemsUseCaseProvider are appended after them, and all are invoked again on each
     * read of temporalItemUseCases. Other components' initializers add to it on their threads
     * while the schedule's reads it.
     */
    private val temporalItemSources: MutableList<() -> TemporalItemsUseCase> = CopyOnWriteArrayList(listOf(
        { AllSessionUseCase(repository, ScheduleSessionTransformer()) },
        { PrivateSessionUseCase(repository, SchedulePrivateSessionTransformer()) },
        { InviteSessionUseCase(repository, ScheduleInviteSessionTransformer()) }
    ))

    /**
     * Duplicates are not checked, so adding the same provider twice yields two use cases on each
     * read.
     */
    override fun setTemporalItemsUseCaseProvider(provider: () -> TemporalItemsUseCase) {
        temporalItemSources.add(provider)
    }

    /**
     * On each read this looks up ActionComponent and the layout config, then combines the primary
     * and secondary actions with that component's default, load and reactive use cases.
     */
    override val actionsUseCase: ActionsUseCase<TemporalScheduleItem> get() = product.getAppComponent(ActionComponent::class)
        .let { actionComponent ->
            val actionsLayoutConfig = actionConfigProvider.getLayoutConfig()
            with(actionComponent) {
                ActionsUseCase(
                    actionsLayoutConfig.primaryActions + actionsLayoutConfig.secondaryActions,
                    actionDefaultUseCase,
                    actionLoadUseCase,
                    actionReactiveUseCase
                )
            }
        }

    /**
     * Calls every provider on each read, so every read returns new use case objects over new
     * repositories.
     */
    open val temporalItemUseCases: List<TemporalItemsUseCase>
        get() = temporalItemSources.map { it() }

    /**
     * Aggregates whatever temporal sources exist at the moment of the read, so providers added
     * later appear only in later reads.
     */
    override val allTemporalItemsUseCase: AllTemporalItemsUseCase
        get() = DefaultAllTemporalItemsUseCase(temporalItemUseCases)

    /**
     * Like the venue categories below, this builds a new use case over a new repository on each
     * read, and it is open for subclasses.
     */
    protected open val allSessionCategoriesUseCase: AllSessionCategoriesUseCase
        get() = AllSessionCategoriesUseCase(repository)

    protected open val allVenueCategoriesUseCase: AllVenueCategoriesUseCase
        get() = AllVenueCategoriesUseCase(repository)

    override val allDaysUseCase: AllDaysUseCase get() = DefaultAllDaysUseCase()

    /**
     * Does nothing, so registered providers and the registry stay in place.
     */
    override fun onRelease() {
    }

    // Other components' initializers add to it on their threads while the schedule's reads it.
    private val extraDataSources: MutableList<() -> ExtraDataSource> = CopyOnWriteArrayList(listOf(
        {
            // The registry's extensions and the repository are read when this provider runs, so
            // extensions registered by then are included.
            DataExtensionExtraDataSource(
                dataExtensionsRegistry.allExtensions,
                repository
            )
        },
        {
            // Declared before featuredSessionsUseCase but only run after construction, and
            // recommendationsUseCase is read on each run, so it may still be null.
            HighlightedSessionsExtraDataSource(
                recommendationsUseCase,
                featuredSessionsUseCase
            )
        }
    ))

    /**
     * Appended after the two default providers and included in every extraDataSourceInstances read
     * from then on.
     */
    override fun setExtraDataSourceProvider(provider: () -> ExtraDataSource) {
        extraDataSources.add(provider)
    }

    /**
     * Built once during construction, unlike the getter-based use cases, so it keeps the
     * repository created at that moment.
     */
    open val featuredSessionsUseCase: FeaturedSessionsUseCase = DefaultFeaturedSessionsUseCase(repository)
}
