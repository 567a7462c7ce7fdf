/*
 * Wires together the schedule and attendee database stacks and hands out use cases built on them.
 * Each database has one lazily created manager, a network service and an update use case. The
 * managers are shared by every use case this component returns, so updates, cleanup, migration and
 * reads all act on the same instance. The get functions return the one cached update use case for
 * each database, while the create functions build a new use case on each call around those shared
 * pieces. Subclasses can override createConfig and createDatabaseSemantics to change the
 * configuration or the semantics.
 */
package com.pritelor.database

import android.content.Context
import com.pritelor.config.CONFIG
import com.pritelor.core.AppComponent
import com.pritelor.core.encryption.SecureStorage
import com.pritelor.core.http.okhttp.EbOkHttp
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.PreferenceHelper
import com.pritelor.core.model.Product
import com.pritelor.core.network.NetworkAccess
import com.pritelor.core.user.UserManager
import com.pritelor.database.attendee.AttendeeDatabaseAccessUseCase
import com.pritelor.database.attendee.AttendeeDatabaseManager
import com.pritelor.database.attendee.AttendeeDatabasePasswordStorage
import com.pritelor.database.attendee.AttendeeDatabaseService
import com.pritelor.database.attendee.AttendeeDatabaseSyncUseCase
import com.pritelor.database.data.DatabaseLegacyMigration
import com.pritelor.database.data.DatabaseManager
import com.pritelor.database.data.DatabaseService
import com.pritelor.database.domain.Config
import com.pritelor.database.domain.DatabaseAccessUseCase
import com.pritelor.database.domain.DatabaseCleanupUseCase
import com.pritelor.database.domain.DatabaseLocaleChangeUseCase
import com.pritelor.database.domain.DatabaseUpdateUseCase
import com.pritelor.database.schedule.ScheduleDatabaseAccessUseCase
import com.pritelor.database.schedule.ScheduleDatabaseAssetUseCase
import com.pritelor.database.schedule.ScheduleDatabaseManager
import com.pritelor.database.schedule.ScheduleDatabaseService
import com.pritelor.database.schedule.ScheduleDatabaseStartupUseCase
import com.selbero.azimov.message.EbApiEndpoint
import com.selbero.azimov.model.Model
import com.selbero.azimov.model.PrefsGlobal
import com.selbero.azimov.services.AttendeeApi
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient

/**
 * Dependency injection component for database funcionality
 */
open class DatabaseComponent(
    private val context: Context, private val product: Product
): AppComponent {

    /**
     * Creates and configures the [OkHttpClient.Builder] used by the database services
     */
    private val httpClientBuilder by lazy {
        // Evaluated once, on first use. The stored value is whatever connectTimeout returns, and
        // each service calls build() on it separately, so both clients share the app info, access
        // token, forced HTTPS, cache and one-minute connect timeout.
        val builder = EbOkHttp.Builder()
        builder.withAppInfo(product.getAppComponent(AppInfoProvider::class.java))
        builder.withAccessToken(product.getAppComponent(UserManager::class.java))
        builder.withForceHttps()
        builder.withCache(context)
        builder.configureDispatcher().connectTimeout(Duration.ofMinutes(1))
    }

    /**
     * Should be shared by [scheduleUpdateUseCase] and [createScheduleDatabaseAccessUseCase]
     */
    private val scheduleDatabaseManager by lazy {
        // Runs in its own scope on the IO dispatcher with a SupervisorJob, so one failing child
        // job does not cancel the others. It stores files under the Model files path, the same
        // directory the attendee manager is given.
        ScheduleDatabaseManager(
            CoroutineScope(SupervisorJob() + Dispatchers.IO),
            File(Model.getFilesPath(context)),
            product.getAppComponent(AppInfoProvider::class.java)
        )
    }

    /**
     * Should be shared by [attendeeUpdateUseCase] and [createAttendeeDatabaseAccessUseCase]
     */
    private val attendeeDatabaseManager by lazy {
        // Built like the schedule manager but also given password storage. legacyMigration and the
        // attendee sync, update and access use cases all receive this one instance.
        AttendeeDatabaseManager(
            CoroutineScope(SupervisorJob() + Dispatchers.IO),
            File(Model.getFilesPath(context)),
            product.getAppComponent(AppInfoProvider::class.java),
            AttendeeDatabasePasswordStorage(context)
        )
    }

    /**
     * Should only be shared with [DatabaseUpdateUseCase].  There should not be any other use outside of that class.
     */
    private val scheduleDatabaseService by lazy {
        ScheduleDatabaseService(
            EbApiEndpoint.getBaseUrl(),
            httpClientBuilder.build()
        )
    }

    /**
     * Should only be shared with [DatabaseUpdateUseCase].  There should not be any other use outside of that class.
     */
    private val attendeeDatabaseService by lazy {
        // Unlike the schedule service, it also takes the context and the UserManager; both
        // services build their own client from the shared builder.
        AttendeeDatabaseService(
            context,
            product.getAppComponent(UserManager::class.java),
            EbApiEndpoint.getBaseUrl(),
            httpClientBuilder.build()
        )
    }

    /**
     * Created once and returned by getScheduleDatabaseUpdateUseCase, so the locale change and
     * startup use cases work with this same instance. createConfig() is called here on first
     * access, so a subclass override takes effect. The clock is passed as a lambda so each call
     * reads the current time.
     */
    private val scheduleUpdateUseCase by lazy {
        DatabaseUpdateUseCase(
            CoroutineScope(SupervisorJob() + Dispatchers.IO),
            scheduleDatabaseManager,
            scheduleDatabaseService,
            NetworkAccess(context),
            createConfig(),
            { System.currentTimeMillis() }
        )
    }

    /**
     * Mirrors the schedule update use case for the attendee database and is reached through both
     * getAttendeeDatabaseUpdateUseCase and createAttendeeDatabaseSyncUseCase. Each update use case
     * gets its own NetworkAccess.
     */
    private val attendeeUpdateUseCase by lazy {
        DatabaseUpdateUseCase(
            CoroutineScope(SupervisorJob() + Dispatchers.IO),
            attendeeDatabaseManager,
            attendeeDatabaseService,
            NetworkAccess(context),
            createConfig(),
            { System.currentTimeMillis() }
        )
    }

    /**
     * Takes both managers, so the first access to this property also creates the attendee manager
     * if it does not exist yet.
     */
    private val legacyMigration by lazy {
        DatabaseLegacyMigration(
            context,
            product.getAppComponent(SecureStorage::class.java),
            product.getAppComponent(AppInfoProvider::class.java),
            PreferenceHelper(),
            scheduleDatabaseManager,
            attendeeDatabaseManager
        )
    }

    /**
     * @return [AttendeeDatabaseSyncUseCase]
     */
    fun createAttendeeDatabaseSyncUseCase(): AttendeeDatabaseSyncUseCase {
        // Builds a new sync use case on each call, but it shares the attendee manager and the
        // cached attendee update use case.
        return AttendeeDatabaseSyncUseCase(
            attendeeDatabaseManager,
            attendeeUpdateUseCase,
            product.getAppComponent(AppInfoProvider::class.java),
            {
                // Wrapped in a lambda, so the AttendeeApi check runs whenever the use case invokes
                // it, not when this function runs.
                AttendeeApi.getInstance().canListAttendees()
            }
        )
    }

    /**
     * @return [DatabaseUpdateUseCase] for the attendee database
     */
    fun getAttendeeDatabaseUpdateUseCase(): DatabaseUpdateUseCase = attendeeUpdateUseCase

    /**
     * @return [DatabaseAccessUseCase]
     */
    fun createAttendeeDatabaseAccessUseCase(): DatabaseAccessUseCase {
        // A new access wrapper on each call, around the shared attendee manager.
        return AttendeeDatabaseAccessUseCase(attendeeDatabaseManager)
    }

    /**
     * @return [Config] that can be used for configuring database
     */
    open fun createConfig(): Config {
        // Both values are getters, so they are recomputed on every read and retentionMillis
        // follows the current CONFIG value. Example: a minimum check delay of 3600 seconds gives
        // 3,600,000 ms, while retention stays at 7 days.
        return object : Config {
            override val retention: Duration get() = Duration.ofDays(7)
            override val retentionMillis: Long get() = TimeUnit.SECONDS.toMillis(CONFIG.getDatabaseCheckMinDelaySeconds().toLong())
        }
    }

    /**
     * @return [DatabaseCleanupUseCase] that can be used for cleaning up the schedule database
     */
    fun createScheduleDatabaseCleanupUseCase(): DatabaseCleanupUseCase {
        // Each call creates a new cleanup use case with its own scope and config, but it works on
        // the shared schedule manager.
        return DatabaseCleanupUseCase(
            CoroutineScope(SupervisorJob() + Dispatchers.IO),
            scheduleDatabaseManager,
            product.getAppComponent(AppInfoProvider::class.java),
            createConfig(),
            { System.currentTimeMillis() }
        )
    }

    /**
     * @return [DatabaseLocaleChangeUseCase] that can be used to update the database when the locale changes
     */
    fun createDatabaseLocaleChangeUseCase(): DatabaseLocaleChangeUseCase {
        // Receives the cached schedule update use case, so locale-driven updates go through the
        // same instance as startup updates.
        return DatabaseLocaleChangeUseCase(
            CoroutineScope(SupervisorJob() + Dispatchers.IO),
            PrefsGlobal.getInstance(),
            scheduleDatabaseManager,
            getScheduleDatabaseUpdateUseCase()
        )
    }

    /**
     * @return [ScheduleDatabaseStartupUseCase] that should be used when launching the app
     */
    fun createScheduleDatabaseStartupUseCase(): ScheduleDatabaseStartupUseCase {
        // Building this forces the lazy legacy migration, which creates the attendee manager as
        // well as the schedule one. The asset use case is built fresh on each call.
        return ScheduleDatabaseStartupUseCase(
            scheduleDatabaseManager,
            legacyMigration,
            createScheduleDatabaseAssetUseCase(),
            getScheduleDatabaseUpdateUseCase()
        )
    }

    /**
     * @return [DatabaseSemantics]
     */
    open fun createDatabaseSemantics(): DatabaseSemantics {
        // Open so that a subclass can supply its own semantics; it returns a new instance on each
        // call.
        return DatabaseSemantics()
    }

    /**
     * @return [DatabaseUpdateUseCase] for the schedule database
     */
    fun getScheduleDatabaseUpdateUseCase(): DatabaseUpdateUseCase = scheduleUpdateUseCase

    /**
     * @return [DatabaseAccessUseCase] that can be used to access the database
     */
    fun createScheduleDatabaseAccessUseCase(): DatabaseAccessUseCase {
        // A new access wrapper on each call. It shares the manager that scheduleUpdateUseCase
        // updates, so reads see the same database that updates act on.
        return ScheduleDatabaseAccessUseCase(scheduleDatabaseManager)
    }

    /**
     * @return [ScheduleDatabaseAssetUseCase] backed by the app's assets
     */
    private fun createScheduleDatabaseAssetUseCase(): ScheduleDatabaseAssetUseCase {
        // Pairs the app's bundled assets, reached through context.assets, with the shared schedule
        // manager.
        return ScheduleDatabaseAssetUseCase(
            context.assets,
            scheduleDatabaseManager
        )
    }

}
