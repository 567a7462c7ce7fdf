/*
 * Profile tile for user notes that is always available, badges the count of available notes, and
 * opens the notes fragment by class rather than by path.
 */
package com.selbero.azimov.model.tile;

import android.content.Context;

import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Notes_Fragment;
import com.selbero.azimov.model.userData.NoteFavorites;
import com.selbero.azimov.pojo.Nav;

/**
 * Tile that opens the user notes
 */
public class NoteTile extends AbsBadgeTile {
    /**
     * Creates with the given titleString
     *
     * @param titleString the title
     */
    public NoteTile(final String titleString) {
        super(titleString);
    }

    @Override
    public String getBadgeText(final Context context) {
        return "" + NoteFavorites.countAvailableNotes();
    }

    @Override
    protected String getBadgeResourceName() {
        // Resolved by name as a drawable; if it is absent, AbsBadgeTile substitutes its generic
        // badge circle.
        return "my_profile_notes_circle";
    }

    @Override
    public int getIconResId() {
      return R.drawable.ic_my_profile_notes;
    }

    @Override public Nav getNav() {
        return Nav.forClass(Notes_Fragment.class);
    }

    @Override public boolean isAvailable(Context context) {
        return true;
    }

    /**
     * Key handed to BaseTile's drawable builder; if it yields nothing, the default profile
     * background is used.
     */
    @Override protected String getBackgroundKey() {
        return "my_profile_notes_bg";
    }
}
