/*
 * Sets up the polls variant of SessionLiveSection: the count kind is polls, and the section
 * supplies its own container id, placeholder icon and login title. It hosts a SessionLivePolls_F
 * fragment. All loading, login and placeholder logic stays in the parent, and the event handlers
 * here only pass each event on to it.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;

import androidx.fragment.app.Fragment;

import com.pritelor.config.SEMANTICS;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.enums.CountFor;
import com.selbero.azimov.fragments.SessionLivePolls_F;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.services.AttendeeApi;

public class LivePollSection extends SessionLiveSection {
    public LivePollSection(Cursor dataCursor, DetailsView itemView, DataObject dataObject) {
        super(dataCursor, itemView, dataObject);
    }

    @Override
    protected CountFor getCountFor() {
        return CountFor.polls;
    }

    @Override
    protected int getContainerId() {
        return R.id.C1;
    }

    @Override
    protected int getPlaceholderIconRes() {
        return R.drawable.l1;
    }

    @Override
    protected String getPlaceholderTitle() {
        return SEMANTICS.sessionLivePollsLoginTitle();
    }

    @Override
    protected Fragment createFragment() {
        return new SessionLivePolls_F();
    }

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
