/*
 * Wires the recommendations feature: it holds one api registry, a local store and repository that
 * are built lazily, and use-case factories that return a new object on each call. Two
 * BehaviorSubjects pass the current preference and the current encrypted user database to the
 * repository and local store, so late subscribers still get the latest value. Both subjects stay
 * empty until start or a login or logout event feeds them. start registers on the event bus, loads
 * the user database and publishes the default preference. Login and logout repeat those refreshes,
 * and a sync-all event starts a recommendation sync.
 */
package com.pritelor.library.feature.recommendations.app

import android.annotation.SuppressLint

import com.pritelor.core.model.Product
import com.pritelor.library.feature.recommendations.app.data.DefaultRecommendationsRepository
import com.pritelor.library.feature.recommendations.app.data.RecommendationsRepository
import com.pritelor.library.feature.recommendations.app.data.local.DatabaseRecommendationsLocalStore
import com.pritelor.library.feature.recommendations.app.data.local.RecommendationTable
import com.pritelor.library.feature.recommendations.app.data.local.RecommendationsLocalStore
import com.pritelor.library.feature.recommendations.app.data.remote.DefaultRecommendationsApiRegistry
import com.pritelor.library.feature.recommendations.app.domain.DefaultFilteredRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.DefaultHideRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.DefaultRecommendationsRatingUseCase
import com.pritelor.library.feature.recommendations.app.domain.DefaultRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.DefaultSyncRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.FilteredRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.HideRecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.RecommendationDTOTransformer
import com.pritelor.library.feature.recommendations.app.domain.RecommendationsRatingUseCase
import com.pritelor.library.feature.recommendations.app.domain.RecommendationsUseCase
import com.pritelor.library.feature.recommendations.app.domain.SyncRecommendationsUseCase
import com.pritelor.library.feature.schedule.data.local.ScheduleDatabaseSource
import com.squareup.otto.Subscribe
import com.selbero.azimov.interfaces.Preference
import com.selbero.azimov.model.Prefs
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.model.userData.UserData
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Log
import com.selbero.azimov.util.Util

import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.Calendar

import net.sqlcipher.database.SQLiteDatabase

open class DefaultRecommendationsAppComponent(
    private val product: Product
) : RecommendationsAppComponent {

    override val apiRegistry: DefaultRecommendationsApiRegistry =
        DefaultRecommendationsApiRegistry()

    private val preferenceSubject = BehaviorSubject
        .create<Preference>()

    /**
     * The local store gets this subject rather than a database, so it follows each replacement
     * database after login or logout.
     */
    private val databaseSubject = BehaviorSubject
        .create<SQLiteDatabase>()

    /**
     * Runs database refreshes one at a time, in the order they were requested.
     */
    private val databaseScheduler = Schedulers.single()

    /**
     * Built on first read of localStore, which the repository's creation triggers.
     * replay(1).refCount() lets concurrent subscribers share one schedule database subscription
     * and gives late ones the last value; the upstream is dropped when the last subscriber leaves.
     */
    private val localStoreLazy = lazy {
        val scheduleDb = ScheduleDatabaseSource()
            .observeOn(Schedulers.io())
            .replay(1)
            .refCount()
        DatabaseRecommendationsLocalStore(
            databaseSubject,
            scheduleDb
        )
    }

    /**
     * Created once on first read of recommendationsRepository and shared by every use case from
     * this component; building it also builds localStore, which a subclass may override.
     */
    private val repositoryLazy = lazy {
        DefaultRecommendationsRepository(
            apiRegistry,
            localStore,
            preferenceSubject
        )
    }

    override fun getSyncRecommendationsUseCase(): SyncRecommendationsUseCase {
        return DefaultSyncRecommendationsUseCase(getRecommendationsConfig(), recommendationsRepository)
    }


    override fun getRecommendationsRatingUseCase(): RecommendationsRatingUseCase {
        return DefaultRecommendationsRatingUseCase(apiRegistry)
    }

    override fun getHideRecommendationsUseCase(): HideRecommendationsUseCase {
        return DefaultHideRecommendationsUseCase(recommendationsRepository, RecommendationDTOTransformer())
    }

    /**
     * Open so a subclass can supply its own use case; getFilteredRecommendationsUseCase builds
     * through this method, so an override reaches the filtered use case too.
     */
    open fun createRecommendationsUseCase(): RecommendationsUseCase {
        return DefaultRecommendationsUseCase(getRecommendationsConfig(), recommendationsRepository, RecommendationDTOTransformer())
    }

    /**
     * Returns a new config on each call; values are read from Settings at query time, not cached
     * here.
     */
    override fun getRecommendationsConfig(): RecommendationsConfig {
        return DefaultRecommendationsConfig()
    }

    override val recommendationsRepository: RecommendationsRepository
        get() = repositoryLazy.value

    /**
     * The Calendar is captured when this method runs, and each call also builds a new
     * recommendations use case through the overridable factory.
     */
    override fun getFilteredRecommendationsUseCase(): FilteredRecommendationsUseCase {
        return DefaultFilteredRecommendationsUseCase(
            createRecommendationsUseCase(),
            getRecommendationsConfig(),
            preferenceSubject,
            Calendar.getInstance(),
            product.createAccessRestrictionValidator()
        )
    }

    open val localStore: RecommendationsLocalStore
        get() = localStoreLazy.value

    override fun start() {
        // Registration is posted to the main thread and may happen after the database refresh
        // below has started.
        Util.runOnMainThread { BusProvider.register(this) }
        refreshUserDatabase()
        preferenceSubject.onNext(Prefs.getDefault())
    }

    /**
     * Opens the user database and ensures the recommendations table exists on databaseScheduler,
     * then returns at once. On success the database is pushed to databaseSubject; on failure only
     * a verbose log is written and the subject keeps its previous value, or none. Because the
     * scheduler is single-threaded, quick login and logout refreshes finish in request order, so
     * the last database emitted comes from the latest request.
     */
    @SuppressLint("CheckResult")
    private fun refreshUserDatabase() {
        Single.create(SingleOnSubscribe<SQLiteDatabase> { emitter ->
            val userData = UserData.getInstance()
            userData.createTable(RecommendationTable.TABLE)
            emitter.onSuccess(userData.database)
        }).subscribeOn(databaseScheduler).subscribe({ databaseSubject.onNext(it) }, {
            Log.verbose("DefaultRecommendationsAppComponent", "newUserDatabase: ${it.message}")
        })
    }

    @Subscribe
    fun onLogin(login: AttendeeApi.OnAttendeeLogin) {
        // The preference is published before the database refresh, which completes asynchronously.
        preferenceSubject.onNext(Prefs.getDefault())
        refreshUserDatabase()
    }

    @Subscribe
    fun onLogout(logout: AttendeeApi.OnAttendeeLogout) {
        preferenceSubject.onNext(Prefs.getDefault())
        refreshUserDatabase()
    }

    @Subscribe
    fun onSyncAllData(syncAllData: AttendeeApi.OnAttendeeSyncAllData) {
        // The helper looks up the recommendations component through Product again rather than
        // using this instance.
        RecommendationSyncHelper().syncRecommendations()
    }
}
