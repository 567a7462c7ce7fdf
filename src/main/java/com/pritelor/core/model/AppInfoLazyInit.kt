/*
 * Mirrors each AppInfo emitted by the provider into crash-report attributes, so later reports
 * carry the current app code, event, cluster group, URI and versions. The subscription runs on the
 * computation scheduler, and a stream error is swallowed, which ends updates without notice.
 */
package com.pritelor.core.model

import android.annotation.SuppressLint
import com.pritelor.core.LazyInitializer
import com.pritelor.library.feature.logging.CrashReportManager
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class AppInfoLazyInit(private val crashReportManager: CrashReportManager)
    : LazyInitializer<AppInfoProvider>() {
    @SuppressLint("CheckResult")
    override fun initialize(appInfoProvider: AppInfoProvider) {
        // The returned Disposable is dropped, so the subscription lasts for as long as the stream
        // keeps emitting.
        appInfoProvider.getInfoStream().subscribeOn(Schedulers.computation()).subscribe(Consumer{ t ->
            reportAttributes(t)
        }, Consumer<Throwable> { t ->
            // Errors are ignored
        })
    }

    private fun reportAttributes(info: AppInfo) {
        with(this.crashReportManager) {
            setAttribute("app_code", info.appCode);
            // A null value clears the tag rather than leaving one from an earlier emission; the
            // cast is needed because an open property can't be smart-cast.
            if (info.eventCode != null) {
                setAttribute("event_code", info.eventCode as String)
            } else {
                clearAttribute("event_code");
            }
            if (info.clusterGroup != null) {
                setAttribute("cluster_group", info.clusterGroup as String)
            } else {
                clearAttribute("cluster_group")
            }
            setAttribute("eventbase_uri", info.eventbaseUri);
            setAttribute("schedule_database_version", info.scheduleDatabaseVersion);
            setAttribute("product_version", info.productVersion);
        }
    }
}
