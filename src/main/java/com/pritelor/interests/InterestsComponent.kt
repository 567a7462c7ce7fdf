/*
 * Factory for the interests feature: each create method builds new objects, and the open methods
 * let a subclass swap out any part. createInterestUseCase pulls config and repository from the
 * other factories, and it gets the analytics use case from AnalyticsComponent through the product.
 * The repository combines the API, the source and its own coroutine scope. The source wraps two
 * shared database streams.
 */
package com.pritelor.interests

import android.content.Context
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.AppComponent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.favorite.FavoriteManager
import com.pritelor.core.util.getAppComponent
import com.pritelor.interests.action.InterestActionProvider
import com.pritelor.interests.action.domain.InterestActionConfig
import com.pritelor.interests.feature.InterestConfig
import com.pritelor.interests.feature.data.InterestsApi
import com.pritelor.interests.feature.data.InterestsRepository
import com.pritelor.interests.feature.data.InterestsSource
import com.pritelor.interests.feature.data.LegacyInterestsApi
import com.pritelor.interests.feature.data.LegacyInterestsSource
import com.pritelor.interests.feature.data.ScheduleDatabaseSource
import com.pritelor.interests.feature.data.UserDatabaseSource
import com.pritelor.interests.feature.domain.InterestUseCase
import com.selbero.azimov.model.json.FavConfig
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

open class InterestsComponent(private val context: Context, private val product: Product) : AppComponent {

    /**
     * Holds no resources, so there is nothing to release.
     */
    override fun onRelease() {

    }

    /**
     * Each call builds a new config and repository, so callers get separate use case instances.
     */
    open fun createInterestUseCase(): InterestUseCase {
        val interestConfig = createInterestConfig()

        val interestRepo = createInterestsRepository()

        val analyticsTrackUseCase = product.getAppComponent<AnalyticsComponent>(AnalyticsComponent::class).analyticsTrackUseCase

        return InterestUseCase(
            interestConfig,
            interestRepo,
            analyticsTrackUseCase
        )
    }

    open fun createInterestsApi(): InterestsApi {
        return LegacyInterestsApi()
    }


    open fun createInterestConfig(): InterestConfig {
        return InterestConfig()
    }

    open fun createInterestsRepository(): InterestsRepository {
        // Each repository gets its own scope on Dispatchers.Default, with a fresh Job as parent.
        return InterestsRepository(
            createInterestsApi(),
            createInterestsSource(),
            CoroutineScope(Dispatchers.Default + Job())
        )
    }

    open fun createInterestsSource(): InterestsSource {
        // replay(1).refCount() lets every subscriber share one upstream subscription and get the
        // latest database at once; the upstream is dropped when the last subscriber leaves.
        val userdataSource = UserDatabaseSource()
            .observeOn(Schedulers.io())
            .map { it.database }
            .replay(1)
            .refCount()

        val scheduleDatabase = ScheduleDatabaseSource()
            .observeOn(Schedulers.io())
            .replay(1)
            .refCount()

        // FavConfig and FavoriteManager are passed as lambdas, so they are only fetched or created
        // when the source calls them.
        return LegacyInterestsSource(
            context,
            { FavConfig.getInstance() },
            { FavoriteManager() },
            product.getAppComponent<AppInfoProvider>(AppInfoProvider::class),
            userdataSource,
            scheduleDatabase
        )
    }

    open fun createInterestActionProvider(): InterestActionProvider {
        // Passes this component so the provider can use its factory methods, including any
        // overrides.
        return InterestActionProvider(context, this@InterestsComponent)
    }

    fun getInterestActionConfig(): InterestActionConfig {
        // Has no members, so everything comes from InterestActionConfig's own defaults.
        return object : InterestActionConfig {

        }
    }

}
