/*
 * Entry point for beacon visits: handleVisit reports every visit, even one for an unknown beacon,
 * then resolves the device and runs each of its actions through shouldTrigger and trigger. Firing
 * goes through the parser for the text, the helper for recording and footfall, analytics, and a
 * system notification whose tap opens the main activity.
 */
package com.pritelor.beacon

import android.app.PendingIntent
import android.content.Intent
import com.pritelor.analytics2.domain.AnalyticsTrackUseCase
import com.pritelor.beacon.analytics.LocationActionTrackEvent
import com.pritelor.beacon.analytics.LocationDwellTrackEvent
import com.pritelor.beacon.analytics.LocationEnteredTrackEvent
import com.pritelor.beacon.analytics.LocationExitedTrackEvent
import com.pritelor.beacon.visit.BeaconVisit
import com.pritelor.push.messages.tags.PushTagService
import com.selbero.azimov.Controller
import com.selbero.azimov.Loader
import com.selbero.azimov.R
import com.selbero.azimov.model.otto.BusProvider
import com.selbero.azimov.otto.OnBeaconTrigger
import com.selbero.azimov.otto.OnBeaconVisit
import com.selbero.azimov.util.Notifications
import com.selbero.azimov.util.Util

/**
 * Handles each visit: reports it (bus and analytics), sets its push tag, then fires the visited
 * beacon's actions of the same trigger type that are active, in signal range, dwelt long enough
 * and not fired too recently. A fired action is recorded, counted for footfall, tracked and shown
 * as a notification that opens its deep link.
 */
open class DefaultBeaconController(
    private val beaconDAOFactory: BeaconDAOFactory,
    private val beaconHelper: BeaconHelper,
    private val beaconMessageParser: BeaconMessageParser,
    private val pushTagService: PushTagService?,
    private val analyticsTrackUseCase: AnalyticsTrackUseCase
) : BeaconController {

    override fun handleVisit(visit: BeaconVisit) {
        // The bus event goes through Util.runOnMainThread; tracking and tagging continue on the
        // caller's thread.
        Util.runOnMainThread {
            BusProvider.post(OnBeaconVisit(visit))
        }
        trackVisit(visit)

        visit.uaTag?.takeIf { it.isNotBlank() }?.let { pushTagService?.addTag(it) }

        val beaconDAO = beaconDAOFactory.beaconDao
        // Lookup tries the serial, then the original serial; with neither match the visit stops
        // here, after it was already reported and tagged.
        val device = beaconDAO.getBySerial(visit.id) ?: beaconDAO.findByOriginalSerial(visit.id) ?: return

        device.actions
            .filter { shouldTrigger(it, visit) }
            .forEach { trigger(it, visit) }
    }

    protected open fun trackVisit(visit: BeaconVisit) {
        when (visit.triggerType) {
            TriggerType.ARRIVAL -> analyticsTrackUseCase.trackEvent(LocationEnteredTrackEvent(visit))
            TriggerType.DWELL -> analyticsTrackUseCase.trackEvent(LocationDwellTrackEvent(visit))
            TriggerType.DEPARTURE -> analyticsTrackUseCase.trackEvent(LocationExitedTrackEvent(visit))
        }
    }

    /**
     * Checks end with canTrigger. A visit without rssi skips the range check, and the dwell check
     * applies only to DWELL: a minimum of 60000 ms and a dwellTime of 45000 ms rejects the action.
     */
    protected open fun shouldTrigger(action: BeaconAction, visit: BeaconVisit): Boolean {
        if (action.triggerType != visit.triggerType || !action.isActiveNow) {
            return false
        }
        val rssi = visit.rssi
        if (rssi != null && !action.matchesRssi(rssi)) {
            return false
        }
        if (action.triggerType == TriggerType.DWELL && visit.dwellTime < action.minDwellTimeMillis) {
            return false
        }
        return beaconHelper.canTrigger(action)
    }

    protected open fun trigger(action: BeaconAction, visit: BeaconVisit) {
        // Parsing comes before recordTrigger; since parse also asks canTrigger, its check sees the
        // state from before this firing is recorded.
        val parsed = beaconMessageParser.parse(action)

        // Recording, footfall and analytics happen even when parse returns null and no
        // notification is shown.
        beaconHelper.recordTrigger(action)
        beaconHelper.trackFootfall(action)
        analyticsTrackUseCase.trackEvent(LocationActionTrackEvent(visit, action))

        parsed?.let { showNotification(action, it) }

        Util.runOnMainThread {
            BusProvider.post(OnBeaconTrigger())
        }
    }

    protected open fun showNotification(action: BeaconAction, parsed: BeaconMessageParser.ParsedMessage) {
        val context = Controller.appContext
        val intent = Intent(context, Loader.getMainActivityClass())
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        parsed.nav?.toAndroidUri()?.let {
            intent.action = Intent.ACTION_VIEW
            intent.data = it
        }
        // The hash of the action serial is both the PendingIntent request code and the
        // notification id, so actions with distinct hashes keep separate intents and a repeat of
        // one action reuses its id. FLAG_UPDATE_CURRENT refreshes a matching PendingIntent instead
        // of keeping the old one.
        val id = action.serial.hashCode()
        val pendingIntent = PendingIntent.getActivity(
            context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        Notifications.showNotification(context, context.getString(R.string.app_name), parsed.message, pendingIntent, id)
    }
}
