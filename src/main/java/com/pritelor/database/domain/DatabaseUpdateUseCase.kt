@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package com.pritelor.database.domain

import com.pritelor.core.io.INDETERMINATE
import com.pritelor.core.io.Progress
import com.pritelor.core.network.NetworkAccess
import com.pritelor.database.data.DatabaseManager
import com.pritelor.database.data.DatabaseService
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Updates a database of a group: asks the [DatabaseService] whether a newer version exists, and
 * hands the download to the [DatabaseManager], reporting the states as it goes. Unless forced, a
 * group checked less than [Config.retentionMillis] ago is skipped.
 *
 * @param scope the scope the update work runs in
 * @param clock the current time in milliseconds
 */
class DatabaseUpdateUseCase(
    private val scope: CoroutineScope,
    private val databaseManager: DatabaseManager,
    private val databaseService: DatabaseService,
    private val networkAccess: NetworkAccess,
    private val config: Config,
    private val clock: () -> Long
) {

    /**
     * An update of the database of [group], under the network [accessRequest] (any network when
     * null); [force] checks even when the group was checked a moment ago.
     */
    data class Request(
        val group: String,
        val accessRequest: NetworkAccess.Request? = null,
        val force: Boolean = false
    )

    /**
     * The state of an update: the download's progress while downloading, then completed, skipped
     * (nothing to do), an error, or a network that the request does not permit.
     */
    data class State(
        val progress: Progress = INDETERMINATE,
        private val downloading: Boolean = false,
        private val completed: Boolean = false,
        private val skipped: Boolean = false,
        val error: Throwable? = null,
        val networkError: NetworkAccess.Result.Error? = null
    ) {
        val isDownloading: Boolean get() = downloading
        val isCompleted: Boolean get() = completed
        val isSkipped: Boolean get() = skipped
    }

    private val updating = AtomicBoolean(false)

    private val lastChecks = HashMap<String, Long>()

    private val state = MutableStateFlow<State?>(null)

    /**
     * Whether an update is running.
     */
    fun isUpdating(): Boolean = updating.get()

    /**
     * The state of the running or last update; null before the first one.
     */
    fun observeState(): StateFlow<State?> = state

    /**
     * Runs the update when the flow is collected and emits its states; the last one is completed,
     * skipped, a network error or an error.
     */
    fun updateDatabase(request: Request): Flow<State> = flow {
        val now = clock()
        val lastCheck = synchronized(lastChecks) { lastChecks[request.group] }
        val database = databaseManager.open(request.group)

        if (!request.force && database != null && lastCheck != null && now - lastCheck < config.retentionMillis) {
            emit(publish(State(skipped = true)))
            return@flow
        }

        val access = request.accessRequest ?: NetworkAccess.Request(NetworkAccess.Type.ANY, emptySet())
        val result = networkAccess.check(access)
        if (result is NetworkAccess.Result.Error) {
            emit(publish(State(networkError = result)))
            return@flow
        }

        if (!updating.compareAndSet(false, true)) {
            // Another update of this database is running; its states reach observeState.
            emit(State(skipped = true))
            return@flow
        }

        try {
            emit(publish(State(downloading = true)))

            val update = databaseService.update(request.group, database?.currentVersion)
            synchronized(lastChecks) { lastChecks[request.group] = now }

            if (update == null) {
                emit(publish(State(skipped = true)))
                return@flow
            }

            databaseManager.submit(update).collect { progress ->
                emit(publish(State(progress = progress, downloading = true)))
            }
            emit(publish(State(completed = true)))
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Throwable) {
            emit(publish(State(error = error)))
        } finally {
            updating.set(false)
        }
    }.flowOn(scope.coroutineContext.minusKey(Job))

    private fun publish(newState: State): State {
        state.value = newState
        return newState
    }
}
