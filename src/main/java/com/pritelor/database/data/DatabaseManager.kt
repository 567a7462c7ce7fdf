package com.pritelor.database.data

import android.os.StatFs
import com.pritelor.core.io.INDETERMINATE
import com.pritelor.core.io.Progress
import com.pritelor.core.io.ProgressSource
import com.pritelor.database.data.Database.Version
import com.pritelor.database.error.DatabaseError
import com.pritelor.database.error.DiffDatabaseUpdateError
import com.pritelor.database.error.FullDatabaseUpdateError
import com.pritelor.database.error.InvalidDatabaseError
import com.pritelor.database.error.NoAvailableFileSpaceError
import com.pritelor.database.error.RequiredDatabaseNotFoundError
import com.pritelor.database.error.WrappedDatabaseError
import com.selbero.azimov.util.Log
import java.io.File
import java.util.WeakHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import okhttp3.internal.closeQuietly
import okio.BufferedSink
import okio.buffer
import okio.sink

/** A class to manage a database's lifecycle. */
public abstract class DatabaseManager(
    protected val scope: CoroutineScope,
    /** Folder of all [Database]s managed by this [DatabaseManager]. */
    protected val folder: File,
    /** [DatabaseFileNamer] with which the managed [Database] files are named. */
    protected val fileNamer: DatabaseFileNamer,
    public val passwordStorage: DatabasePasswordStorage,
    /** [DatabaseFactory] factory to create [Database]s from files. */
    protected val databaseFactory: DatabaseFactory
) {
    /** [Channel] used by the worker coroutine that update the databases. */
    private val updateChannel: Channel<UpdateRequest> = Channel()

    /** Current [Database] used. */
    private val currentDatabaseState: MutableStateFlow<Database?> = MutableStateFlow(null)

    /** WeakHashSet of previously used databases to be clean up. */
    private val previousDatabases: WeakHashMap<Database, Any?> = WeakHashMap()

    /** [Flow] of the current [Database]. */
    public val currentDatabaseFlow: Flow<Database?> get() = this.currentDatabaseState

    /**
     * The channel is created without a capacity, so each submit suspends until this loop takes its
     * request. The loop only builds the flow; the update itself runs when the caller collects that
     * flow, not here.
     */
    init {
        this.scope.launch {
            // Start a coroutine to process updates
            for (request in this@DatabaseManager.updateChannel) {
                // Get the flow for the database update, and pass it forward
                // as a deferred result
                val flow: Flow<Progress> =
                    this@DatabaseManager.applyUpdate(request.update)

                // Complete the deferred result
                request.result.complete(flow.onCompletion { cause ->
                    if (cause != null) {
                        Log.error(
                            "DatabaseManager",
                            "Error during update: ${cause.message}"
                        )
                        // Rethrown after logging so the collector of the returned flow still
                        // receives the failure.
                        throw cause
                    }
                })
            }
        }
    }

    /**
     * Opens the [Database] for the given [group] and makes it the current one if it
     * isn't already.
     * @return the current [Database].
     **/
    public fun open(group: String): Database? {
        Log.warn("DatabaseManager", "Open: $group")

        val current: Database? = this.currentDatabaseState.value
        // Only the name is compared, so an open database of the same group is returned even if a
        // newer file exists on disk.
        if (current?.name != group) {
            this.setCurrentDatabase(this.openDatabase(group))
        }
        // Re-read instead of returning the opened instance, because setCurrentDatabase may have
        // closed it and kept the existing one.
        return this.currentDatabaseState.value
    }

    /** Makes [database] the current [Database], keeping the previous one to be
     * cleaned up later.
     * If [database] matches the current one, [database] is closed instead.
     */
    protected fun setCurrentDatabase(database: Database?) {
        val existing = this.currentDatabaseState.value
        // Same name and same latestVersion count as unchanged. The passed instance is then closed
        // and the existing one stays current, so callers must not keep using the instance they
        // passed in.
        if (database != null && existing != null && database.name == existing.name &&
            database.latestVersion == existing.latestVersion
        ) {
            // The database hasn't changed, ignore
            database.close()
            return
        }

        // The replaced database is not closed here. It is remembered so cleanUp leaves its file
        // alone and removeAll can close it. Weak keys let an entry disappear once nothing else
        // references that database.
        existing?.let {
            this.previousDatabases[it] = null
        }

        this.currentDatabaseState.value = database
        Log.warn("DatabaseManager", "Set: $database")
    }

    /**
     * Opens the [Database] for the given [group] on record.
     * Note: Doesn't alter the internal state.
     */
    @Throws(DatabaseError::class)
    protected fun openDatabase(group: String): Database? {
        val groupFolder = File(this.folder, group)
        val lastFileNameVersion: Version? = this.fileNamer.parseVersion(groupFolder)

        if (lastFileNameVersion != null) {
            // DB available, go
            groupFolder.mkdirs()
            val lastDbFile =
                File(
                    groupFolder,
                    this.fileNamer.getFileName(lastFileNameVersion)
                )
            val database: Database? =
                this.databaseFactory.createDatabase(group, lastDbFile)
            if (database != null) {
                // renameDatabase may close this instance and return a reopened one, or null.
                return this.renameDatabase(database)
            }
        }
        return null
    }

    /** Removes all [Database]s.
     * @return true if the deletion was successful, false otherwise. */
    public suspend fun removeAll(): Boolean = withContext(this.scope.coroutineContext) {
        // Clearing the current database first adds it to previousDatabases, so the loop below
        // closes it too.
        this@DatabaseManager.setCurrentDatabase(null)

        // Close previous databases
        for (database in this@DatabaseManager.previousDatabases.keys) {
            runCatching { database.close() }
        }

        this@DatabaseManager.passwordStorage.clearAll()
        (this@DatabaseManager.folder.mkdirs()) ||
                (this@DatabaseManager.folder.deleteRecursively() &&
                        this@DatabaseManager.folder.mkdirs())
    }

    /**
     * Submits an [update] to be process, returning [Flow] to track its
     * progress.
     */
    public suspend fun submit(
        update: Update
    ): Flow<Progress> {
        val request: UpdateRequest = UpdateRequest(update)
        this.updateChannel.send(request)
        return request.result.await()
    }

    /**
     * Applies the [Update] by either applying a diff or writing a new DB
     * file and opening it.
     */
    protected fun applyUpdate(
        update: Update
    ): Flow<Progress> {
        return flow {
            // If the update targets another group, that group is opened only for this update, and
            // the finally block closes it again.
            var db: Database? = this@DatabaseManager.currentDatabaseState.value
            var isCurrentOpen: Boolean = true

            try {
                isCurrentOpen = db?.name == update.group
                if (!isCurrentOpen) {
                    db = this@DatabaseManager.openDatabase(update.group)
                }

                Log.warn("DatabaseManager", "Update: $update")

                when (update) {
                    is Update.FullDatabase -> this.emitAll(
                        this@DatabaseManager.fullUpdate(
                            db,
                            update,
                            isCurrentOpen
                        )
                    )
                    is Update.Diff -> this.emitAll(
                        this@DatabaseManager.diffUpdate(
                            db,
                            update,
                            isCurrentOpen
                        )
                    )
                }

                // The final emitted progress is always indeterminate
                this.emit(INDETERMINATE)
            } catch (e: Throwable) {
                // DatabaseError instances pass through unchanged; anything else reaches the
                // collector wrapped in WrappedDatabaseError.
                throw if (e is DatabaseError) e
                else WrappedDatabaseError(cause = e)
            } finally {
                if (!isCurrentOpen && db != null) {
                    // Database was just temporary open, close it
                    db.close()
                }
                // Runs after every update, whether it succeeded or failed, so stale files of the
                // group are removed even after a failed write.
                this@DatabaseManager.cleanUp(update.group)
            }
        }
    }

    /**
     * Performs a full [update] of the [Database] group.
     */
    protected suspend fun fullUpdate(
        db: Database?,
        update: Update.FullDatabase,
        isCurrentOpen: Boolean
    ): Flow<Progress> {
        return channelFlow {
            val latest: Version? = db?.latestVersion
            // A downgrade or an equal version is rejected, so an open file is never rewritten.
            if (latest != null && latest >= update.newVersion) {
                throw RequiredDatabaseNotFoundError(
                    "Current db($latest) is not lower then the new db(${update.newVersion})"
                )
            }

            // Make sure there is enough free space
            val neededBytes: Long = when {
                // Unknown size, assume 100 MB
                update.source.total < 0 -> 100L * 1024 * 1024
                else -> update.source.total
            }
            if (
                !this@DatabaseManager.hasFreeSpace(
                    this@DatabaseManager.folder,
                    neededBytes
                )
            ) {
                // Delete oldest groups that are not this one
                this@DatabaseManager.cleanUpGroups(
                    this@DatabaseManager.currentDatabaseState.value?.name,
                    Long.MAX_VALUE
                )
                if (
                    !this@DatabaseManager.hasFreeSpace(
                        this@DatabaseManager.folder,
                        neededBytes
                    )
                ) {
                    // Thrown before the try block below, so this error is not wrapped in
                    // FullDatabaseUpdateError.
                    throw NoAvailableFileSpaceError(
                        "Not enough free file space, need $neededBytes bytes"
                    )
                }
            }

            // Start a coroutine to forward the progress updates from the source
            val progressJob: Job = this@DatabaseManager.scope.launch {
                for (update in update.source.progress) {
                    this@channelFlow.send(update)
                }
            }

            // Open a Buffered sink to later write on a file
            var sink: BufferedSink? = null
            try {
                val groupFolder: File = File(this@DatabaseManager.folder, update.group)
                groupFolder.mkdirs()

                val dbFile: File =
                    File(groupFolder, this@DatabaseManager.fileNamer.getFileName(update.newVersion))
                // Any file already present for this version is replaced rather than appended to.
                if (dbFile.exists()) {
                    dbFile.delete()
                }

                sink = dbFile.sink().buffer()
                sink.writeAll(update.source)
                sink.flush()

                // The password is stored under the new file before the database is opened from it.
                this@DatabaseManager.passwordStorage.setPassword(dbFile, update.fileName)

                val newDb: Database = this@DatabaseManager.databaseFactory.createDatabase(
                    update.group,
                    dbFile
                ) ?: throw InvalidDatabaseError()
                if (isCurrentOpen) this@DatabaseManager.setCurrentDatabase(newDb) else newDb.close()
            } catch (e: Throwable) {
                // Every failure from writing or opening is reported as FullDatabaseUpdateError,
                // including an InvalidDatabaseError from a null factory result.
                throw FullDatabaseUpdateError(e.message, e)
            } finally {
                // Wait for the progress updates to complete
                progressJob.join()

                // Complete the write operation
                sink?.let {
                    it.closeQuietly()
                }
                // The source is closed on both success and failure, after the sink.
                update.source.closeQuietly()
            }
        }
    }

    /** Applies the diff [update] to the [Database], emitting the progress of the applied statements.
     */
    protected fun diffUpdate(
        db: Database?,
        update: Update.Diff,
        isCurrentOpen: Boolean
    ): Flow<Progress> {
        return channelFlow {
            // The diff applies only when the database's latestVersion equals requiredVersion
            // exactly; a missing database fails the same way.
            if (db == null || db.latestVersion != update.requiredVersion) {
                throw RequiredDatabaseNotFoundError(
                    "Required database version ${update.requiredVersion} not found"
                )
            }

            // Update to the new database
            try {
                db.runTransaction { driver, _ ->
                    var progress: Progress = Progress(0, update.statements.size.toLong())
                    // offer does not suspend, so progress values can be dropped when the flow's
                    // buffer is full. For 3 statements the values sent are 0/3, 1/3, 2/3 and 3/3.
                    this@channelFlow.offer(progress)
                    for (statement in update.statements) {
                        driver.execute(
                            identifier = null,
                            sql = statement,
                            parameters = 0,
                            binders = null
                        )
                        progress = progress.copy(current = progress.current + 1L)
                        this@channelFlow.offer(progress)
                    }
                }
            } catch (e: Throwable) {
                throw DiffDatabaseUpdateError(cause = e)
            }

            // Checked after the transaction has run, so when this throws the statements have
            // already been applied.
            if (db.currentVersion != update.newVersion) {
                // Invalid update
                throw RequiredDatabaseNotFoundError(
                    "Database version was not changed with the diff update"
                )
            }

            // Close the current one, reopen the database under the proper name
            val newDb: Database = this@DatabaseManager.renameDatabase(db)
                ?: throw DiffDatabaseUpdateError()
            if (isCurrentOpen) {
                this@DatabaseManager.setCurrentDatabase(newDb)
            } else if (newDb !== db) {
                newDb.close()
            }
        }
    }

    /** Renames the [database] to match its currently opened version.
     * Returns a reopened [Database], or the original [database] if no rename was
     * necessary.
     */
    @Throws(DatabaseError::class)
    protected fun renameDatabase(database: Database): Database? {
        val version: Version = database.currentVersion
        val folder: File = File(this.folder, database.name)

        val fileNameNeededVersion: File = File(folder, this.fileNamer.getFileName(database.latestVersion))
        val currentFile: File = File(database.path ?: "")
        // Nothing to do only when both versions agree and the file already carries the name for
        // latestVersion.
        if (database.latestVersion == version && currentFile == fileNameNeededVersion) {
            // No need to rename since versions match
            return database
        }

        // The target name is derived from currentVersion; any file already using that name is
        // deleted first.
        val fileNameOpenVersion: File = File(folder, this.fileNamer.getFileName(version))
        if (fileNameOpenVersion.exists()) {
            // Need to remove it to avoid errors
            fileNameOpenVersion.delete()
        }

        // The password moves with the file, from the old path to the new name, before the rename.
        this.passwordStorage.setPassword(
            file = fileNameOpenVersion,
            password = this.passwordStorage.getPassword(currentFile)
        )
        this.passwordStorage.removePassword(file = currentFile)
        if (fileNameOpenVersion != fileNameNeededVersion) {
            // Remove the password
            this.passwordStorage.removePassword(file = fileNameNeededVersion)
        }

        currentFile.renameTo(fileNameOpenVersion)

        val reopenedDb: Database? =
            this.databaseFactory.createDatabase(database.name, fileNameOpenVersion)
        Log.warn("DatabaseManager", "Rename: $reopenedDb")
        // The original is closed only after the reopen attempt, whether or not that attempt
        // returned a database.
        runCatching { database.close() }
        return reopenedDb
    }

    /** @return true if the current [file] system has [neededBytes] of space available.
     */
    protected fun hasFreeSpace(
        file: File,
        neededBytes: Long
    ): Boolean {
        // neededBytes must be positive; zero or less throws IllegalArgumentException.
        if (neededBytes <= 0L) {
            throw IllegalArgumentException("Need a positive number of bytes")
        }

        val fs = StatFs(file.path)
        // restat refreshes the statistics before availableBytes is read.
        fs.restat(file.absolutePath)
        val availableBytes: Long = fs.availableBytes
        return availableBytes >= neededBytes
    }

    /**
     * Cleans up old presences of [group], deleting the unused [Database] files
     * of that group.
     */
    protected suspend fun cleanUp(group: String) = withContext(this.scope.coroutineContext) {
        val groupFolder: File = File(this@DatabaseManager.folder, group)

        val version = this@DatabaseManager.fileNamer.parseVersion(groupFolder)
        // Files accepted by the filter for the latest parsed version are deletion candidates. A
        // missing or unreadable folder yields no candidates.
        val remaining: MutableSet<File> =
            groupFolder.listFiles(this@DatabaseManager.fileNamer.getFileFilter(version))?.toMutableSet()
                ?: mutableSetOf()
        for (database in this@DatabaseManager.previousDatabases.keys) {
            // Can't delete a currently opened database
            remaining.remove(database.path?.let { File(it) } ?: continue)
        }
        this@DatabaseManager.currentDatabaseState.value?.path?.let { remaining.remove(File(it)) }

        for (file in remaining) {
            if (file.delete()) {
                // A password is removed only when its file was actually deleted.
                this@DatabaseManager.passwordStorage.removePassword(file)
            }
        }
    }

    /**
     * Cleans up old [group]s
     */
    public suspend fun cleanUpGroups(currentGroup: String?, oldestLastModified: Long) =
        withContext(this.scope.coroutineContext) {
            // mkdirs returns true only if it had to create the folder, so there is nothing to
            // clean.
            if (this@DatabaseManager.folder.mkdirs()) {
                // Empty folder, nothing to clean up
                return@withContext
            }

            // Run over the group folders
            val groupFolders: Array<File> =
                this@DatabaseManager.folder.listFiles() ?: return@withContext
            var oldestGroups: MutableList<Pair<File, Long>> = mutableListOf()
            for (file in groupFolders) {
                if (file.name == currentGroup) {
                    continue
                }

                // Cleanup old files
                this@DatabaseManager.cleanUp(file.name)

                val granchildren: Array<File>? = file.listFiles()
                // An empty or unreadable group folder gets time 0 and is always a deletion
                // candidate.
                if (granchildren.isNullOrEmpty()) {
                    // Empty group
                    oldestGroups.add(Pair(file, 0L))
                    continue
                }

                var maxLastModified: Long? = null
                for (gfile in granchildren) {
                    val lastModified = gfile.lastModified()

                    if (maxLastModified == null || maxLastModified < lastModified) {
                        maxLastModified = lastModified
                    }
                }
                // A group is kept if any of its files was modified at or after oldestLastModified.
                if (maxLastModified == null || maxLastModified >= oldestLastModified) {
                    // Don't delete if the database is too recent
                    continue
                }
                oldestGroups.add(Pair(file, maxLastModified))
            }

            if (oldestGroups.isEmpty()) {
                // Done
                return@withContext
            }

            // Applies only when every folder qualifies. The newest one survives: for times 9, 5
            // and 2, the group at 9 is kept and the groups at 5 and 2 are deleted. With a single
            // qualifying group, nothing is deleted.
            if (oldestGroups.size == groupFolders.size) {
                // Make sure to keep at least one
                if (oldestGroups.size > 1) {
                    oldestGroups.sortByDescending { it.second }
                }
                oldestGroups = oldestGroups.drop(1).toMutableList()
            }

            for (pair in oldestGroups) {
                val (file: File, _) = pair
                // Files are deleted one by one so passwords are removed only for files that were
                // really deleted. The folder is then removed with anything left inside it.
                for (database in file.listFiles() ?: emptyArray()) {
                    if (database.delete()) {
                        this@DatabaseManager.passwordStorage.removePassword(
                            file = database
                        )
                    }
                }
                file.deleteRecursively()
            }
        }

    /** Returns the current [Database]. */
    public fun currentDatabase(): Database? {
        // Blocks the calling thread. first() on a state flow returns the current value right away.
        val current =  runBlocking { return@runBlocking this@DatabaseManager.currentDatabaseFlow.first() }
        Log.warn("DatabaseManager", "Current: $current")
        return current
    }

    /** Type of update pushed to the [DatabaseManager] for processing. */
    public sealed class Update {
        /** Group identifier. */
        public abstract val group: String

        /** An [Update] where a new [Database] is sent to be used or downloaded. */
        public class FullDatabase(
            /** Source to read the [Database] data. */
            public val source: ProgressSource,
            /** Group identifier. */
            override val group: String,
            /** New [Version] being updated to. */
            public val newVersion: Version,
            public val fileName: String? = null
        ) : Update() {
            /** [Version] that the current [Database] needs to be in order to apply the update. */
            public val requiredVersion: Version? = null

            /**
             * source and fileName are left out of the text.
             */
            override fun toString(): String {
                return "FullDatabase(group='$group', newVersion=$newVersion, " +
                        "requiredVersion=$requiredVersion)"
            }

            /**
             * requiredVersion is always null for this type, so it is not compared.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true

                if (other !is FullDatabase) return false

                if (this.source != other.source) return false
                if (this.group != other.group) return false
                if (this.newVersion != other.newVersion) return false
                if (this.fileName != other.fileName) return false

                return true
            }

            override fun hashCode(): Int {
                var result = this.source.hashCode()
                result = 31 * result + this.group.hashCode()
                result = 31 * result + this.newVersion.hashCode()
                result = 31 * result + (this.fileName?.hashCode() ?: 0)
                return result
            }
        }

        /** An [Update] where a diff is applied to the current [Database]. */
        public class Diff(
            /** [List] of SQL diffs to apply to the database. */
            public val statements: List<String>,
            /** Group identifier. */
            override val group: String,
            /** New [Version] that the current [Database] should be at after the [Update]. */
            public val newVersion: Version,
            /** [Version] that the current [Database] needs to be in order to apply the update. */
            public val requiredVersion: Version
        ) : Update() {
            override fun toString(): String {
                return "Diff(group='$group', newVersion=$newVersion, requiredVersion=$requiredVersion)"
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true

                if (other !is Diff) return false

                if (this.statements != other.statements) return false
                if (this.group != other.group) return false
                if (this.newVersion != other.newVersion) return false
                if (this.requiredVersion != other.requiredVersion) return false

                return true
            }

            override fun hashCode(): Int {
                var result = this.statements.hashCode()
                result = 31 * result + this.group.hashCode()
                result = 31 * result + this.newVersion.hashCode()
                result = 31 * result + this.requiredVersion.hashCode()
                return result
            }
        }
    }

    public class UpdateRequest(public val update: Update) {
        val result: CompletableDeferred<Flow<Progress>> = CompletableDeferred()

        /**
         * The result deferred is ignored, so two requests for equal updates compare equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UpdateRequest) return false

            if (this.update != other.update) return false

            return true
        }

        override fun hashCode(): Int {
            return this.update.hashCode()
        }

        override fun toString(): String {
            return "UpdateRequest(update=${this.update})"
        }
    }
}
