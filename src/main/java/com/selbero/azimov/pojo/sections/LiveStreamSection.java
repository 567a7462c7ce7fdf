/*
 * Sets up the live stream variant of SessionLiveSection: the count kind is messages, with its own
 * container id, placeholder icon and login title. It hosts a SessionLiveStream_F fragment.
 * Everything else comes from the parent class.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;

import androidx.fragment.app.Fragment;

import com.pritelor.config.SEMANTICS;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.CountFor;
import com.selbero.azimov.fragments.SessionLiveStream_F;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.services.AttendeeApi;

/**
 * A SessionLiveSection that shows the session's live stream
 */
public class LiveStreamSection extends SessionLiveSection {
    public LiveStreamSection(Cursor dataCursor, DetailsView itemView, DataObject dataObject) {
        super(dataCursor, itemView, dataObject);
    }

    @Override
    protected CountFor getCountFor() {
        // Live streams count messages rather than polls, unlike the sibling poll section.
        return CountFor.messages;
    }

    @Override
    protected int getContainerId() {
        return R.id.D1;
    }

    @Override
    protected int getPlaceholderIconRes() {
        return R.drawable.k1;
    }

    @Override
    protected String getPlaceholderTitle() {
        return SEMANTICS.sessionLiveStreamLoginTitle();
    }

    @Override
    protected Fragment createFragment() {
        return new SessionLiveStream_F();
    }

    /**
     * Re-annotated here so that Otto, which only scans the concrete class's declared methods,
     * delivers attendee database and login events; the bodies just pass the event to the parent.
     */
    @Subscribe
    @Override
    public void onAttendeeDbDownload(AttendeeApi.OnAttendeeDbReady attendeeDb) {
        super.onAttendeeDbDownload(attendeeDb);
    }

    @Subscribe
    @Override
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin event) {
        super.onAttendeeLogin(event);
    }
}
