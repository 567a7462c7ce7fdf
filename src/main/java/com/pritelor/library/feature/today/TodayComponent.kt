/*
 * Builds the dependencies of the today screen for a product, drawing most of its sources from the
 * product's schedule and action app components. Members are open so a product-specific subclass
 * can replace one piece, and getters and create methods build a new object on each call. The image
 * loader, image store and time flow are held through weakLazy instead. The view model factory
 * assembles everything when TodayFragmentViewModel is requested. Per-object-type carousel card
 * converters are added through registerTransformer and reach the carousel transformer when it is
 * read.
 */
package com.pritelor.library.feature.today

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import coil.ImageLoader
import com.pritelor.actions.ActionComponent
import com.pritelor.actions.integration.view.ActionViewRecycler
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ObjectType
import com.pritelor.core.model.Product
import com.pritelor.core.navigation.view.viewholder.MenuItemInflater
import com.pritelor.core.navigation.view.viewholder.StandardMenuItemVH
import com.pritelor.core.user.UserManager
import com.pritelor.core.util.getAppComponent
import com.pritelor.core.util.getScreenComponent
import com.pritelor.library.feature.weakLazy
import com.pritelor.library.feature.schedule.ScheduleAppComponent
import com.pritelor.library.feature.schedule.ScheduleScreenComponent
import com.pritelor.library.feature.schedule.actions.config.ActionLayoutConfig
import com.pritelor.library.feature.schedule.api.domain.model.TemporalScheduleItem
import com.pritelor.library.feature.schedule.view.ScheduleViewModelTransformer
import com.pritelor.library.feature.schedule.view.widget.list.ScheduleDateFormatter
import com.pritelor.library.feature.today.data.EventbaseTodayImageStore
import com.pritelor.library.feature.today.data.TodayImageLoaderFactory
import com.pritelor.library.feature.today.data.TodayImageStore
import com.pritelor.library.feature.today.domain.CurrentTimeFlow
import com.pritelor.library.feature.today.domain.TodayCarouselSessionsUseCase
import com.pritelor.library.feature.today.domain.TodayCarouselUseCase
import com.pritelor.library.feature.today.domain.TodayGreetingUseCase
import com.pritelor.library.feature.today.domain.TodaySemantics
import com.pritelor.library.feature.today.domain.TodaySessionListUseCase
import com.pritelor.library.feature.today.view.CarouselAdapter
import com.pritelor.library.feature.today.view.CarouselCardVH
import com.pritelor.library.feature.today.view.CarouselCardVM
import com.pritelor.library.feature.today.view.CarouselViewModelTransformer
import com.pritelor.library.feature.today.view.TodayFragment
import com.pritelor.library.feature.today.view.TodayFragmentViewModel
import com.pritelor.library.feature.today.view.TodayListViewModelTransformer
import com.pritelor.library.feature.today.view.TodayViewIntent
import com.pritelor.screen.ScreenComponent
import java.time.Instant

/**
 * An open class attached to a product to specify the setup dependencies for today
 */
open class TodayComponent(protected val context: Context, protected val product: Product) : ScreenComponent {

    /**
     * The same property feeds the greeting, carousel-session and session-list use cases built
     * below.
     */
    protected val currentTimeFlow: CurrentTimeFlow by weakLazy { CurrentTimeFlow(context) }

    open val imageLoader: ImageLoader by weakLazy { TodayImageLoaderFactory(context, product.getAppComponent(AppInfoProvider::class)).newImageLoader() }

    /**
     * Reads config, which returns a new TodayConfig on each access, so overriding config also
     * changes what this store receives.
     */
    open val todayImageStore: TodayImageStore by weakLazy {
        EventbaseTodayImageStore(context, config, product.getAppComponent(AppInfoProvider::class))
    }

    /**
     * A new TodayConfig on every read; a subclass overrides this to change the service URL or the
     * refresh interval.
     */
    open val config: TodayConfig get() = TodayConfig()

    open val semantics: TodaySemantics get() = TodaySemantics()

    open fun createGreetingUseCase() = TodayGreetingUseCase(
        product.getAppComponent(UserManager::class),
        semantics,
        todayImageStore,
        currentTimeFlow
    )

    /**
     * The sessions use case comes from createCarouselSessionsUseCase, so overriding that method
     * also changes the carousel use case.
     */
    open fun createCarouselUseCase() = TodayCarouselUseCase(
        semantics,
        product.getAppComponent(ScheduleAppComponent::class).authUseCase,
        createCarouselSessionsUseCase()
    )

    open fun createCarouselSessionsUseCase(): TodayCarouselSessionsUseCase {
        val appComponent = product.getAppComponent(ScheduleAppComponent::class)
        return TodayCarouselSessionsUseCase(
            appComponent.allTemporalItemsUseCase,
            appComponent.extraDataUseCase,
            appComponent.actionActivePredicatesProvider,
            currentTimeFlow
        )
    }

    open fun createSessionListUseCase(): TodaySessionListUseCase {
        val appComponent = product.getAppComponent(ScheduleAppComponent::class)
        return TodaySessionListUseCase(
            semantics,
            appComponent.authUseCase,
            appComponent.allTemporalItemsUseCase,
            appComponent.extraDataUseCase,
            appComponent.actionActivePredicatesProvider,
            currentTimeFlow,
        )
    }

    /**
     * Built anew on each read. It is read inside the view model factory, so transformers
     * registered before the view model is created are in the map it receives.
     */
    open val carouselTransformer: CarouselViewModelTransformer
        get() {
            val path = product.getScreenComponent(ScheduleScreenComponent::class).path
            val objectTransformers = objectTransformers
            val context = context
            return CarouselViewModelTransformer(
                ScheduleDateFormatter(context, product.getAppComponent(ScheduleAppComponent::class).config.timeZoneId) {
                    Instant.now()
                }, path, objectTransformers
            )
        }

    open fun createListTransformer(): ScheduleViewModelTransformer {
        val appComponent = product.getAppComponent(ScheduleAppComponent::class)
        return TodayListViewModelTransformer(
            product.getScreenComponent(ScheduleScreenComponent::class).viewModelTransformer,
            appComponent.semantics,
            appComponent.config
        )
    }

    open val viewModelFactory: ViewModelProvider.Factory
        get() {
            // Each create call builds fresh use cases and transformers through the open create
            // methods and getters, so subclass overrides take effect here.
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // Only TodayFragmentViewModel is supported; any other class throws
                    // IllegalArgumentException.
                    return when {
                        modelClass == TodayFragmentViewModel::class.java -> {
                            val scheduleComponent =
                                product.getAppComponent(ScheduleAppComponent::class)

                            val actionComponent = product.getAppComponent(ActionComponent::class)
                            // The trailing lambda defers reading scheduleComponent.actionsUseCase
                            // until the view model invokes it.
                            TodayFragmentViewModel(
                                scheduleComponent.authUseCase,
                                createGreetingUseCase(),
                                createCarouselUseCase(),
                                carouselTransformer,
                                createSessionListUseCase(),
                                createListTransformer(),
                                actionComponent.actionRegistry,
                                actionComponent.actionInvocationUseCase
                            ) { scheduleComponent.actionsUseCase } as T
                        }
                        else -> throw IllegalArgumentException("Unknown ViewModel $modelClass")
                    }
                }
            }
        }

    override val path: String
        get() = "/today"

    override val fragment: Fragment
        get() = TodayFragment()

    override val menuItemInflater: MenuItemInflater
        get() = StandardMenuItemVH.Companion

    /**
     * Empty: releasing the screen releases nothing held by this component.
     */
    override fun onRelease() {
    }

    /**
     * Transformers for a carousel object
     */
    private val objectTransformers =
        mutableMapOf<ObjectType, (ScheduleDateFormatter, TemporalScheduleItem) -> CarouselCardVM>()

    /**
     * Registering the same ObjectType again replaces its earlier transformer, since map assignment
     * overwrites.
     */
    fun registerTransformer(
        objectType: ObjectType,
        transformer: (ScheduleDateFormatter, TemporalScheduleItem) -> CarouselCardVM
    ) {
        objectTransformers[objectType] = transformer
    }


    /**
     * Factory for creating cards of a specific type
     */
    private val cardFactories = mutableMapOf<
        Class<CarouselCardVM>,
        (ViewGroup, ActionViewRecycler, ActionLayoutConfig, (TodayViewIntent) -> Unit) -> CarouselCardVH<*, *>
        >()

    /**
     * The action handler and layout config come from Product.getInstance(), not from the product
     * passed to this component.
     */
    open fun createCarouselAdapter(onClick: (TodayViewIntent) -> Unit): CarouselAdapter = CarouselAdapter(
        ActionViewRecycler(Product.getInstance().getAppComponent(ActionComponent::class).actionRegistry),
        Product.getInstance().getAppComponent(ScheduleAppComponent::class).actionConfigProvider.getLayoutConfig(),
        onClick,
        cardFactories
    )
}
