/*
 * Profile tile for the inbox that is available only when instant messages can be sent and are
 * allowed for the user; it badges the unread direct-message count and navigates to the inbox path.
 */
package com.selbero.azimov.model.tile;

import android.content.Context;

import com.selbero.azimov.R;
import com.selbero.azimov.model.userData.DirectMessages;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeMessagingApi;

/**
 * Tile that opens the inbox
 */
public class InboxTile extends AbsBadgeTile {
    /**
     * Creates with the given titleString
     *
     * @param titleString the title
     */
    public InboxTile(final String titleString) {
        super(titleString);
    }

    @Override public boolean isAvailable(Context context) {
        return AttendeeMessagingApi.canSendInstant(context) && AttendeeMessagingApi.isInstantAllowedForUser();
    }

    @Override
    public String getBadgeText(final Context context) {
        // Joining with an empty string turns the count into badge text, so zero still shows as
        // "0".
        return "" + DirectMessages.getUnreadCount();
    }

    @Override
    protected String getBadgeResourceName() {
        // AbsBadgeTile looks this name up as a drawable and falls back to a generic circle if it
        // is missing.
        return "my_profile_inbox_circle";
    }


    @Override
    public int getIconResId() {
        return R.drawable.ic_my_profile_inbox;
    }

    @Override public Nav getNav() {
        return Nav.forPath("/inbox");
    }

    @Override protected String getBackgroundKey() {
        return "my_profile_inbox_bg";
    }
}
