/*
 * Keeps one mutable set of device, app and event details and republishes it as an AppInfo snapshot
 * on an RxJava stream whenever a detail changes. onRelease fills the details from Build, string
 * resources and preferences, starts three coroutines on the injected scope, then loads the current
 * event. One coroutine fetches the advertising id, and two follow the attendee and schedule
 * database streams and record their latest versions. The public setters write to preferences,
 * update the same Fields object and emit again, and setDbName also reloads the event.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package com.pritelor.core.model

import android.content.Context
import android.net.Uri
import android.os.Build
import com.pritelor.appdatabase.AppData
import com.pritelor.config.CONFIG
import com.pritelor.core.AppComponent
import com.pritelor.core.util.DeviceUtil
import com.pritelor.core.util.getAppComponent
import com.pritelor.database.DatabaseComponent
import com.pritelor.database.attendee.AttendeeDbVersion
import com.pritelor.database.data.Database
import com.pritelor.database.schedule.ScheduleDbVersion
import com.pritelor.multievent.data.EventDTO
import com.selbero.azimov.R
import com.selbero.azimov.message.EbApiEndpoint
import com.selbero.azimov.model.Prefs
import com.selbero.azimov.model.PrefsGlobal
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.util.Util
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import net.sqlcipher.database.SQLiteDatabase

/**
 * Subscribers receive nothing until onRelease or a setter first calls emitInfo.
 */
open class AppInfoProvider(
  private val context: Context,
  private val product: Product,
  private val coroutineScope: CoroutineScope = GlobalScope
) :
    AppComponent {

    /**
     * A BehaviorSubject replays the newest snapshot to each new subscriber, so a late subscriber
     * gets the current state at once.
     */
    private val infoSubject = BehaviorSubject.create<AppInfo>()
    private val fields = Fields()

    /**
     * A single instance is shared by all setters and coroutines, and every emission passes this
     * same object to AppInfo.
     */
    class Fields {
        var appKey: String? = null
        var deviceId: String? = null
        var brand: String? = null
        var device: String? = null
        var model: String? = null
        var osVersion: String? = null
        var packageId: String? = null
        var appCode: String? = null
        var appVersion: String? = null
        var appVersionCode: Int = 0
        var productName: String? = null
        var baseUrl: Uri? = null
        var dbName: String? = null
        var event: EventDTO? = null
        var scheduleDbVersion: Int = 0
        var attendeeDbVersion: String? = null
        var clusterGroup: String? = null
        var attendeeGroupCode: String? = null
        var playstoreUpgradeUrl: String? = null
        var appstoreUpgradeUrl: String? = null
    }

    fun setAppstoreUpgradeUrl(url: String?) {
        // A null or empty url is held as "" in memory, but the raw argument is what gets
        // persisted.
        fields.appstoreUpgradeUrl = if (url.isNullOrEmpty()) "" else url

        PrefsGlobal.getInstance().putString2("appstore_upgrade_url", url)

        emitInfo()
    }

    fun setAttendeeGroupCode(attendeeGroupCode: String) {
        fields.attendeeGroupCode = attendeeGroupCode

        Prefs.getDefault().putString2("app_info_attendee_group_code", attendeeGroupCode)

        emitInfo()
    }

    fun setClusterGroup(group: String?) {
        // A null argument falls back to R.string.f2, and an empty result is stored as null. For
        // example, setClusterGroup("") keeps "", which then becomes null, so the field and the
        // preference both end up null.
        var groupId: String? = group ?: context.getString(R.string.f2)

        if (groupId.isNullOrEmpty()) {
            groupId = null
        }

        fields.clusterGroup = groupId

        PrefsGlobal.getInstance().putString2("app_info_cluster_group", groupId)

        emitInfo()
    }

    /**
     * Persists the name, or removes the key when it is null, so getCurrentDbName returns "" after
     * a restart in a multi-event app.
     */
    fun setDbName(dbName: String?) {
        if (dbName != null) {
            PrefsGlobal.getInstance().putString2("currentDbName", dbName)
        } else {
            PrefsGlobal.getInstance().remove2("currentDbName")
        }

        fields.dbName = dbName

        // setEvent both reloads the event and emits, so this setter needs no emitInfo of its own.
        setEvent(eventCode = fields.dbName)
    }

    fun setPlaystoreUpgradeUrl(url: String?) {
        fields.playstoreUpgradeUrl = if (url.isNullOrEmpty()) "" else url

        PrefsGlobal.getInstance().putString2("playstore_upgrade_url", url)

        emitInfo()
    }

    private fun getCurrentDbName(): String? {
        // A multi-event app uses the last persisted name, or "" if none. Otherwise R.string.P3 is
        // used.
        return if (CONFIG.isMultiEventApp()) {
            PrefsGlobal.getInstance().getString2("currentDbName", "")
        } else {
            context.getString(R.string.P3)
        }
    }

    override fun onRelease() {
        BusProvider.register(this)

        // The SQLCipher native libraries are loaded before the coroutines below can open the
        // encrypted databases.
        SQLiteDatabase.loadLibs(context)

        val appPreference = Prefs.getDefault()
        val globalPreference = PrefsGlobal.getInstance()

        // These values are assigned synchronously before any coroutine starts, so the coroutines'
        // emissions already carry them.
        fields.apply {
            deviceId = DeviceUtil.getDeviceId(context) ?: ""
            brand = Build.BRAND
            device = Build.DEVICE
            model = Build.MODEL
            osVersion = Build.VERSION.RELEASE
            packageId = context.packageName
            appCode = context.getString(R.string.B7)
            appVersion = Util.getVersionName()
            appVersionCode = Util.getVersionCode()
            productName = context.getString(R.string.C0)
            dbName = getCurrentDbName()
            baseUrl = Uri.parse(EbApiEndpoint.getBaseUrl())
            clusterGroup = globalPreference.getString2(
                "app_info_cluster_group",
                context.getString(R.string.f2)
            )
            attendeeGroupCode = appPreference.getString2("app_info_attendee_group_code", "")

            // A missing or empty stored url becomes null here, whereas the setter keeps ""
            // instead.
            playstoreUpgradeUrl = globalPreference.getString2(
                "playstore_upgrade_url",
                ""
            )?.takeIf { it.isNotEmpty() }
            appstoreUpgradeUrl = globalPreference.getString2(
                "appstore_upgrade_url",
                ""
            )?.takeIf { it.isNotEmpty() }
        }

        // Normalises an empty cluster group to null, as setClusterGroup does.
        if (fields.clusterGroup.isNullOrEmpty()) {
            fields.clusterGroup = null
        }

        // The advertising id is fetched on a background dispatcher, and snapshots emitted before
        // this finishes have a null appKey.
        coroutineScope.launch(Dispatchers.Default) {
            fields.appKey = Util.getAdvertisingId()

            emitInfo()
        }

        coroutineScope.launch(Dispatchers.Default) {
            // Collection runs until the scope is cancelled, and each Database the flow delivers
            // updates the field and emits a new snapshot.
            product.getAppComponent(DatabaseComponent::class)
                .createAttendeeDatabaseAccessUseCase()
                .observeDatabases()
                .collect(object : FlowCollector<Database?> {
                    override suspend fun emit(value: Database?) {
                        // A null value, or a version that is not an AttendeeDbVersion, leaves the
                        // field null.
                        fields.attendeeDbVersion =
                            (value?.latestVersion as? AttendeeDbVersion)?.toString()

                        emitInfo()
                    }
                })
        }

        coroutineScope.launch(Dispatchers.Default) {
            product.getAppComponent(DatabaseComponent::class)
                .createScheduleDatabaseAccessUseCase()
                .observeDatabases()
                .collect(object : FlowCollector<Database?> {
                    override suspend fun emit(value: Database?) {
                        // The version number is converted with toInt, and a null database or a
                        // non-schedule version yields 0.
                        fields.scheduleDbVersion =
                            (value?.latestVersion as? ScheduleDbVersion)?.versionNumber?.toInt() ?: 0

                        emitInfo()
                    }

                })
        }

        // Runs on the calling thread and blocks it until the event lookup returns.
        setEvent(fields.dbName)
    }


    /**
     * Blocks the caller with runBlocking. The event is null whenever productName or eventCode is
     * null, and a snapshot is emitted either way.
     */
    private fun setEvent(eventCode: String?) {
        runBlocking {
            fields.event =
                fields.productName?.let { productCode -> eventCode?.let { eventCode ->
                    product.getAppComponent(AppData::class)
                        .createEventStore()
                        .getEvent(productCode, eventCode)
                } }
            emitInfo()
        }

    }

    /**
     * Synchronized so that setters and the concurrent coroutine callbacks build and push snapshots
     * one at a time.
     */
    @Synchronized
    private fun emitInfo() {
        infoSubject.onNext(createInfo())
    }

    open fun getInfoStream(): Observable<AppInfo> = infoSubject

    open fun createInfo(): AppInfo {
        return AppInfo(fields)
    }
}
