/*
 * Narrows a list of recommendations in up to three passes: a time window around each event's start
 * and end, an id list, and an access check against the event's restriction data. Settings come
 * from the config at construction, except showOnNow, which is read from and written back to
 * preferences under a key scoped by the controller class name. filter must run before hasResults
 * reports anything meaningful, since it sets that flag.
 */
package com.pritelor.library.feature.recommendations.app.domain;

import com.pritelor.library.feature.recommendations.app.RecommendationsConfig;
import com.selbero.azimov.enums.DataObjectStatus;
import com.selbero.azimov.interfaces.AccessRestrictionValidator;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.pojo.EventWithRestriction;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kotlin.jvm.functions.Function1;

public class RecommendationFilter {

    private final Preference preference;
    private final Calendar now;
    private final AccessRestrictionValidator accessValidator;

    private long endMargin;
    private boolean filterByTime;
    private boolean checkAccess;
    private boolean hasResults;
    private boolean showOnNow;

    private long startMargin;
    private List<String> excludedIds = null;

    private final Function1<RecommendationDTO, DataObject> toDataObject;
    private final String scope;

    public RecommendationFilter(String controllerClassName,
                                RecommendationsConfig config,
                                Preference preference,
                                Calendar now,
                                AccessRestrictionValidator accessValidator,
                                Function1<RecommendationDTO, DataObject> toDataObject) {
        this.now = now;
        this.accessValidator = accessValidator;
        this.preference = preference;
        this.toDataObject = toDataObject;
        // An empty or null controller name gives the key ".RecommendationFilter.ShowOnNow" with no
        // prefix; scope uses the same prefix, so setShowOnNow writes the key read here.
        this.showOnNow = preference.getBoolean2(
                (Util.isNotEmpty(controllerClassName) ? controllerClassName : "") + ".RecommendationFilter.ShowOnNow",
                false);

        scope = Util.isNotEmpty(controllerClassName) ? controllerClassName : "";

        filterByTime = config.isOnNowEnabled();
        endMargin = config.getOnNowHideTimeRemaining();
        startMargin = config.getOnNowShowBeforeStartOffset();
        checkAccess = config.getRespectsPermissions();
    }

    private boolean isExcluded(RecommendationDTO r) {
        return (excludedIds != null) && !excludedIds.contains(r.getObjectId());
    }

    /**
     * Returns true (not current) when time filtering is off, so the time pass then keeps nothing
     * and hasResults ends false.
     */
    private boolean isExpired(RecommendationDTO r, long now) {
        if (!filterByTime) {
            return true;
        }
        DataObject obj = toDataObject.invoke(r);

        if (obj instanceof Event) {
            Event recEvent = (Event) obj;
            Date start = recEvent.getStartDate();
            Date end = recEvent.getEndDate();

            // Margins are in milliseconds, like getTime. Example: start 10:00, end 11:00,
            // startMargin 15 min and endMargin 5 min give a current window from 9:45 inclusive up
            // to 10:55 exclusive; a missing start or end makes the event expired.
            if ((end != null) &&
                    ((end.getTime() - endMargin) > now) &&
                    ((start != null) && ((start.getTime() - startMargin) <= now))) {
                return false;
            } else {
                return true;
            }
        }

        // recommendations that are not events are never treated as current
        return true;
    }

    private boolean isRestricted(RecommendationDTO r) {
        DataObject obj = toDataObject.invoke(r);
        boolean isRestricted = false;

        if (obj instanceof Event) {
            Event recEvent = (Event) obj;
            String rest = recEvent.getDataValue("access_restriction");
            String effect = recEvent.getDataValue("access_effect");
            // Only events carrying both a restriction and an effect are checked; anything else
            // passes, and a checked event passes only when the validator reports enabled.
            if (Util.isNotEmpty(rest) && Util.isNotEmpty(effect)) {
                EventWithRestriction eventWithRestriction = new EventWithRestriction(
                        recEvent.getSerial(),
                        rest,
                        effect);
                DataObjectStatus status = accessValidator.getStatus(eventWithRestriction);
                isRestricted = status != DataObjectStatus.enabled;
            }
        }

        return isRestricted;
    }

    public List<RecommendationDTO> filter(List<RecommendationDTO> recs) {
        List<RecommendationDTO> tmp = new ArrayList<>();
        long nowMillis = now.getTimeInMillis();

        // keeps the recs that fall within the configured time window
        for (RecommendationDTO dto : recs) {
            if (!isExpired(dto, nowMillis)) {
                tmp.add(dto);
            }
        }

        // hasResults reflects the time pass alone, before the id or access passes.
        this.hasResults = tmp.size() > 0;

        // The time-filtered list replaces the input only when showOnNow is set and at least one
        // rec is current; otherwise the later passes start from the full input.
        if (tmp.size() != 0 &&
                this.showOnNow) {
            recs = tmp;
        }

        // When an id list is set, only recommendations whose object id appears in it remain after
        // this pass.
        if (excludedIds != null) {
            tmp = new ArrayList<>();

            for (RecommendationDTO r : recs) {
                if (!isExcluded(r)) {
                    tmp.add(r);
                }
            }

            recs = tmp;
        }

        if (this.checkAccess) {
            tmp = new ArrayList<>();

            for (RecommendationDTO r : recs) {
                if (!isRestricted(r)) {
                    tmp.add(r);
                }
            }

            recs = tmp;
        }

        // The input list is never modified; if no pass replaced it, the same list object is
        // returned.
        return recs;
    }

    public boolean hasResults() {
        return this.hasResults;
    }

    public boolean isShowOnNow() {
        return this.showOnNow;
    }

    public void setExcludedIds(List<String> ids) {
        this.excludedIds = ids;
    }

    public void setShowOnNow(boolean showOnNow) {
        this.showOnNow = showOnNow;
        preference.putBoolean2(
                scope + ".RecommendationFilter.ShowOnNow",
                showOnNow);
    }
}
