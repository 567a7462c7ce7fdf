package com.selbero.azimov.otto;

import androidx.fragment.app.DialogFragment;

/**
 * Posted on the bus to have the activity in front show a dialog under a tag.
 */
public class DialogPostWrapper {

    public final DialogFragment dialog;

    public final String tag;

    public DialogPostWrapper(DialogFragment dialog, String tag) {
        this.dialog = dialog;
        this.tag = tag;
    }
}
