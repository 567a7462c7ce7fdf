/*
 * Builds the reminders feature's objects for the host app. The repository is created on first
 * request and then shared, while the other factory methods construct a new instance on every call.
 * The repository combines the local source and the reminder service, and each of those calls
 * createActionConfig separately, so they hold distinct config instances. Every factory is open, so
 * a subclass override changes every object built through it.
 */
package com.pritelor.reminders

import android.content.Context
import android.os.Build
import com.pritelor.analytics2.AnalyticsComponent
import com.pritelor.core.AppComponent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.Product
import com.pritelor.core.util.get
import com.pritelor.reminders.action.ReminderActionProvider
import com.pritelor.reminders.action.domain.DefaultReminderActionConfig
import com.pritelor.reminders.action.domain.ReminderActionConfig
import com.pritelor.reminders.feature.data.ReminderRepository
import com.pritelor.reminders.feature.data.local.LocalDataReminderSource
import com.pritelor.reminders.feature.data.local.LocalReminderSource
import com.pritelor.reminders.feature.data.local.RemindersTable
import com.pritelor.reminders.feature.data.local.ScheduleDatabaseSource
import com.pritelor.reminders.feature.data.local.UserDatabaseSource
import com.pritelor.reminders.feature.domain.ReminderUseCase
import com.pritelor.reminders.feature.semantics.DefaultReminderSemantics
import com.pritelor.reminders.feature.semantics.ReminderSemantics
import com.pritelor.reminders.feature.service.Notifications
import com.pritelor.reminders.feature.service.PushReminderService
import com.pritelor.reminders.feature.service.ReminderService
import io.reactivex.schedulers.Schedulers
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * The reminders component, that will provide reminders functionality
 */
open class RemindersComponent(
        private val context: Context,
        private val product: Product
) : AppComponent {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls to getRepository still
     * build one repository. That repository runs its work in its own scope on the Default
     * dispatcher with a fresh Job.
     */
    private val repositoryLazy = lazy { ReminderRepository(createLocalSource(), createReminderService(), CoroutineScope(Dispatchers.Default + Job())) }

    /**
     * Create a reminder action provider
     */
    open fun createActionProvider(): ReminderActionProvider = ReminderActionProvider(context, this)

    /**
     * Get the repository for this component
     */
    open fun getRepository(): ReminderRepository = repositoryLazy.value

    /**
     * Create reminder semantics, this will be used to determine how reminders are handled
     */
    open fun createSemantics(): ReminderSemantics = DefaultReminderSemantics()

    /**
     * Create a reminder service
     */
    open fun createReminderService(): ReminderService = PushReminderService(context, createActionConfig(), createSemantics(), product[AppInfoProvider::class])

    /**
     * Create a reminder action config
     */
    open fun createActionConfig(): ReminderActionConfig {
        return DefaultReminderActionConfig()
    }

    /**
     * Get use case
     */
    open fun createUseCase(): ReminderUseCase {
        // Goes through getRepository rather than building a repository, so every use case shares
        // the same instance.
        val repo = getRepository()
        val analyticsComponent = product[AnalyticsComponent::class]
        val analytics = analyticsComponent.analyticsTrackUseCase
        return ReminderUseCase(repo, analytics)
    }

    /**
     * Get the local source
     */
    open fun createLocalSource(): LocalReminderSource {
        // Each database emission moves to the io scheduler and gets the reminders table created
        // before being passed on. replay(1).refCount() shares one upstream subscription, hands the
        // latest database to late subscribers and drops the subscription once none remain, so
        // createTable runs once per upstream emission, not once per subscriber.
        val userSource = UserDatabaseSource()
                .observeOn(Schedulers.io())
                .map {
                    it.createTable(RemindersTable)
                    it.getDatabase()
                }
                .replay(1)
                .refCount()

        val scheduleDatabaseSource = ScheduleDatabaseSource()
                .observeOn(Schedulers.io())
                .replay(1)
                .refCount()

        // The clock is a lambda, so the source reads the current instant whenever it invokes it
        // rather than a time fixed here.
        return LocalDataReminderSource(userSource, scheduleDatabaseSource, createActionConfig()) { Instant.now() }
    }

    /**
     * The channel id "com.pritelor.reminders" is hard-coded. The channel is only requested on
     * Android O and later.
     */
    override fun onRelease() {
        // notification channels exist only from Android O on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel texts come from string resources, so they follow the device locale.
            val channelName = context.getString(R.string.reminders_channel_name)
            val channelDescription = context.getString(R.string.reminders_channel_description)
            Notifications.createChannel(context, "com.pritelor.reminders", channelName, channelDescription)
        }
    }
}
