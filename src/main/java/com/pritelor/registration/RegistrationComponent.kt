/*
 * Builds and holds the registration feature's objects. It creates a repository lazily from the
 * injected service provider and a local database source, and an optional push tag listener on top
 * of that repository. It also offers factories for semantics, action config, conflict checker and
 * use case. The provider must be set before anything reads the repository, because creating the
 * repository reads registrationService. The create methods are open so subclasses can swap parts,
 * and each call returns new instances.
 */
package com.pritelor.registration

import android.content.Context
import com.pritelor.core.AppComponent
import com.pritelor.core.util.getAppComponent
import com.pritelor.core.util.product
import com.pritelor.push.PushAppComponent
import com.pritelor.registration.action.RegistrationActionProvider
import com.pritelor.registration.action.domain.RegistrationActionConfig
import com.pritelor.registration.api.RegistrationService
import com.pritelor.registration.feature.data.RegistrationConflictChecker
import com.pritelor.registration.feature.data.RegistrationRepository
import com.pritelor.registration.feature.data.local.LocalRegistrationSource
import com.pritelor.registration.feature.data.local.ScheduleDatabaseSource
import com.pritelor.registration.feature.data.local.UserDataRegistrationSource
import com.pritelor.registration.feature.data.local.UserDatabaseSource
import com.pritelor.registration.feature.domain.RegistrationUseCase
import com.pritelor.registration.feature.push.RegistrationPushTagListener
import com.pritelor.registration.feature.semantics.DefaultRegistrationSemantics
import com.pritelor.registration.feature.semantics.RegistrationSemantics
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

open class RegistrationComponent(private val context: Context) : AppComponent {

    /**
     * Built on the first read of repository. If no provider has been set, the initializer throws,
     * and the next read tries again.
     */
    private val repositoryLazy = lazy {
        RegistrationRepository(
            registrationService,
            createLocalSource(),
            CoroutineScope(Dispatchers.IO + Job())
        )
    }

    /**
     * The value is null when the push component has no tag service, and that null is cached.
     * Building the listener also creates the repository.
     */
    private val pushTagListenerLazy = lazy {
        val pushComponent = product().getAppComponent<PushAppComponent>().tagService
        pushComponent?.let {
            RegistrationPushTagListener(repository, it)
        }
    }

    private var provider: (() -> RegistrationService)? = null

    fun setRegistrationServiceProvider(provider: () -> RegistrationService) {
        // Only one provider may ever be set. A second call throws, even if it passes the same
        // lambda.
        this.provider?.let {
            throw IllegalArgumentException("RegistrationService provider has already been set!")
        }
        this.provider = provider
    }

    open fun createActionProvider(): RegistrationActionProvider = RegistrationActionProvider(context, this)

    /**
     * Calls the provider on every read, so whether the same service instance is shared depends on
     * the provider.
     */
    open val registrationService: RegistrationService
        get() = provider?.invoke()
            ?: throw IllegalArgumentException("A RegistrationService provider has not been setup!")

    private val repository: RegistrationRepository
        get() = repositoryLazy.value

    open val registrationRepository: RegistrationRepository
        get() = repository

    val pushTagListener: RegistrationPushTagListener?
        get() = pushTagListenerLazy.value

    /**
     * Both streams use replay(1).refCount(). Subscribers share one upstream subscription, late
     * subscribers get the last value, and the upstream is dropped when the last subscriber leaves.
     * The user stream maps through UserDataDatabaseMapper, so the registration table exists before
     * the database is passed on.
     */
    open fun createLocalSource(): LocalRegistrationSource {
        val userDataObservable = UserDatabaseSource()
            .observeOn(Schedulers.io())
            .map(UserDataDatabaseMapper)
            .replay(1).refCount()
        val scheduleDbObservable = ScheduleDatabaseSource()
            .observeOn(Schedulers.io())
            .replay(1).refCount()
        return UserDataRegistrationSource(userDataObservable, scheduleDbObservable)
    }

    open fun createSemantics(): RegistrationSemantics {
        return DefaultRegistrationSemantics()
    }

    open fun createConflictChecker(): RegistrationConflictChecker {
        return RegistrationConflictChecker(registrationRepository, createActionConfig(), createSemantics())
    }

    open fun createActionConfig(): RegistrationActionConfig {
        // An empty object, so every member takes the interface's default.
        return object : RegistrationActionConfig {}
    }

    /**
     * createActionConfig and createSemantics run here and again inside createConflictChecker, so
     * the use case and its checker get separate instances.
     */
    open fun createUseCase(): RegistrationUseCase {
        return RegistrationUseCase(
            registrationRepository,
            HasAttendeeData::hasAttendeeData,
            createConflictChecker(),
            createActionConfig(),
            createSemantics()
        )
    }

    override fun onRelease() {
        // No-op
    }
}
