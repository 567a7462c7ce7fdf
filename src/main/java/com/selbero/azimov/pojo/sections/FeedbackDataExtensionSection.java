package com.selbero.azimov.pojo.sections;

import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.DebugSettings;
import com.selbero.azimov.adapter.DataExtensionAdapter;
import com.selbero.azimov.adapter.FeedbackAdapter;
import com.selbero.azimov.controllers.FeedbackValidationController;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.util.DateUtil;

import java.util.Date;

import org.json.JSONObject;

public class FeedbackDataExtensionSection extends DataExtensionSection {
    private FeedbackValidationController validationController;

    public FeedbackDataExtensionSection(final Cursor c, final DetailsView detailsView,
                                        final DataObject event,
                                        final FeedbackValidationController validationController) {
        super(c, detailsView, event);
        this.validationController = validationController;
    }

    /**
     * Check if feedback is open
     *
     * @param event the event
     * @return true if open else false
     */
    public static boolean isFeedbackOpen(final Event event) {
        return isFeedbackOpenWithOffset(event, null);
    }

    /**
     * Helper to check if feedback is open
     *
     * @param event the event
     * @return true if feedback is open
     */
    public static boolean isFeedbackOpenWithOffset(final Event event, final JSONObject styleOptions) {
        // The debug setting opens feedback regardless of timing.
        if(DebugSettings.getInstance().getShowHiddenFeedback()) {
            // hidden override
            return true;
        }

        // An event with no start date is always open.
        final Date eventStartDate = event.getStartDate();
        if (eventStartDate != null) {
            final long eventStartTime = eventStartDate.getTime();
            final long now = DateUtil.now().getTime();

            // When this config is set, feedback stays closed until the event starts.
            if (CONFIG.isDetailFeedbackShowAtTimeStart()) {
                // hide at event start
                if (now < eventStartTime) {
                    return false;
                }
            }

            // check the offset from the style options
            long timeStartOffsetMS = Long.MAX_VALUE;
            if(styleOptions != null)
                timeStartOffsetMS = styleOptions.optLong("time_start_offset", Long.MAX_VALUE);

            // find the top level global config
            if(timeStartOffsetMS == Long.MAX_VALUE) {
                final long timeStartOffsetSec = CONFIG.getFeedbackTimeStartOffset();
                if (timeStartOffsetSec != Long.MAX_VALUE) {
                    timeStartOffsetMS = timeStartOffsetSec * 1000;
                }
            }

            // check if we are passed the view offset of feedback
            if(timeStartOffsetMS != Long.MAX_VALUE && now < timeStartOffsetMS + eventStartTime) {
                // hide if not passed time start offset
                return false;
            }

            // check if compensation for end date open is set
            final long endPortion = CONFIG.getFeedbackHidePastEventBufferSeconds() * 1000;

            // hide when the event is long gone
            final Date end = event.getEndDate();
            final long endTime = end != null ? end.getTime() : eventStartTime;

            if (endPortion != 0L && now > endTime + endPortion) {
                return false;
            }
        }

        return true;
    }

    @Override
    public Status getStatus() {
        // Only events are time-gated; other objects use the base status.
        if(this.dataObject instanceof Event) {
            // call check
            if(!isFeedbackOpenWithOffset((Event) this.dataObject, this.styleOptions)) {
                return Status.NOT_ATTACHED;
            }
        }

        return super.getStatus();
    }

    @Override
    protected DataExtensionAdapter createDataAdapter() {
        final FragmentActivity activity = getActivity();
        // Returns null when there is no activity to build the adapter with.
        if(activity == null) {
            return null;
        }
        return new FeedbackAdapter(activity, null,
                this.title, this.style, false, this.keyName, this.styleOptions, this.dataObject,
                validationController);
    }

}
