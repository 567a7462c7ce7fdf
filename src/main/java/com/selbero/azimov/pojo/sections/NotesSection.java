/*
 * Shows an editable note and optional star rating for the data object on a details page, and lets
 * the user export it. createView inflates the layout, fills it from the stored note through
 * bindNote and wires the export button to a dialog. saveIfChanged stores the trimmed text and
 * rating when they differ from savedNote, requests a sync when allowed, then updates savedNote; it
 * runs on pause and before all notes are shared. getStatus leaves the section off the signed-in
 * attendee's own page.
 */
package com.selbero.azimov.pojo.sections;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.userData.NoteFavorites;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.NoteSyncApi;
import com.selbero.azimov.util.Util;

public class NotesSection extends DetailsSectionImpl implements LifeCycleObserver {

    /**
     * Last stored text and rating, which saveIfChanged uses to skip unchanged writes; it is
     * replaced by the loaded note in bindNote and updated after each save.
     */
    private NoteFavorites.Note savedNote = new NoteFavorites.Note();

    public NotesSection(Cursor cursor, DetailsView view, DataObject dataObject) {
        super(cursor, view, dataObject);
    }

    private void showSaveDialog(View clickedView) {

        FragmentActivity activity = getActivity();
        // The dialog needs a live activity; without one the click does nothing.
        if (activity == null) {
            return;
        }

        // remove keyboard
        Util.hideSoftInput(activity, clickedView.getWindowToken());

        // The positive button exports only this note as it stands on screen; the neutral button
        // stores pending edits and then shares every note.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
            .setTitle(R.string.notes_export_title)
            .setCancelable(true)
            .setPositiveButton(R.string.notes_export_current, (DialogInterface dialog, int which) -> {
                onSaveClicked(dialog, which);
            })
            .setNeutralButton(R.string.notes_export_all, (DialogInterface dialog, int which) -> {
                onClearClicked(activity, dialog, which);

            });

        builder.show();
    }

    private void onSaveClicked(DialogInterface dialog, int which) {
        // Passes the on-screen note to NoteFavorites.shareNotes; nothing is stored through this
        // path and savedNote is left unchanged.
        this.saveNote();
    }


    private void onClearClicked(FragmentActivity activity, DialogInterface dialog, int which) {

        // Runs before shareAllNotes so that unsaved edits are already stored when it is called.
        this.saveIfChanged();

        // initiate sharing
        NoteFavorites.shareAllNotes(activity);
    }

    @Override
    protected View createView(ViewGroup root) {
        // create a new layout
        View outerView = LayoutInflater.from(this.activityRef.get()).inflate(R.layout.notes_section, root, false);

        // get references to all views
        RatingBar ratingBar = outerView.findViewById(R.id.notes_rating);
        EditText editText = outerView.findViewById(R.id.notes_text);
        Button clearButton = outerView.findViewById(R.id.notes_export_button);

        // set the visibility of the rating bar
        if (! CONFIG.isDisableNotesStarRating()) {
            ratingBar.setVisibility(View.VISIBLE);
        }
        else {
            ratingBar.setVisibility(View.GONE);
        }

        // bind the rating bar & notes
        bindNote(editText, ratingBar);

        // set button color
        Integer buttonBackgroundColor = Theme.getCachedColor(Controller.getAppContext(), "notes_export_btn_bg_color", true);
        Integer buttonTextColor = Theme.getCachedColor(Controller.getAppContext(), "notes_export_btn_textColor", true);
        clearButton.setBackgroundColor(buttonBackgroundColor);
        clearButton.setTextColor(buttonTextColor);

        // When export is off, the button is hidden and gets no listener, so showSaveDialog cannot
        // be reached.
        if (CONFIG.isEnableExportNoteDetail()) {

            // listener
            clearButton.setText(SEMANTICS.notesEditExportButtonTitle());
            clearButton.setOnClickListener(v -> {
                showSaveDialog(v);
            });
        }
        else {
            clearButton.setVisibility(View.GONE);
        }

        return outerView;
    }


    /**
     * Builds a note from the current views without trimming the text; a hidden rating bar gives
     * rating -1 instead of the bar's value.
     */
    protected void saveNote() {

        NoteFavorites.Note newNote = new NoteFavorites.Note();

        RatingBar ratingBar = view.findViewById(R.id.notes_rating);
        if (ratingBar.getVisibility() == View.VISIBLE) {
            newNote.rating = ratingBar.getRating();
        }
        else {
            newNote.rating = -1f;
        }
        newNote.note = ((EditText) view.findViewById(R.id.notes_text)).getText().toString();
        newNote.serial = dataObject.getSerial();
        newNote.type = dataObject.getTypeName();
        NoteFavorites.shareNotes(getActivity(), newNote);
    }

    @Override
    public DetailsSection.Status getStatus() {

        // default status
        DetailsSection.Status status = DetailsSection.Status.VISIBLE;


        // Only Attendee pages can be excluded; every other object, and an Attendee page when no
        // one is signed in, keeps VISIBLE.
        if (dataObject instanceof Attendee) {

            // fetch the signed-in attendee
            DataObject user = AttendeeApi.getInstance().getAttendee();

            // the signed-in attendee's own page gets no notes section
            if (user != null && user.getSerial() == dataObject.getSerial()) {
                status = DetailsSection.Status.NOT_ATTACHED;
            }
        }

        return status;
    }

    @Override
    public void onPause() {

        // Leaving the page stores pending edits, so typed text is kept without a separate save
        // step.
        saveIfChanged();
    }

    /**
     * Save the notes if it has changed or has been added
     * Trigger a sync as well
     */
    protected void saveIfChanged() {

        // safety check
        if (this.view == null) {
            // Before createView has produced a view there is nothing to read.
            return;
        }

        // get references
        EditText editText = this.view.findViewById(R.id.notes_text);
        RatingBar ratingBar = this.view.findViewById(R.id.notes_rating);

        // get the current rating
        float rating = ratingBar.getRating();
        // Trimming means whitespace-only edits count as no change, e.g. "abc " after a saved
        // "abc"; the rating is read even when the bar is hidden, unlike in saveNote.
        String newNote = editText.getText().toString().trim();

        // determine if this is a new note
        if (! savedNote.note.equals(newNote) || savedNote.rating != rating) {

            // changed
            NoteFavorites.saveNote(this.dataObject.getTypeName(), this.dataObject.getSerial(), newNote, rating);

            // sync the notes
            NoteSyncApi noteSyncApi = Product.getInstance().getAppComponent(NoteSyncApi.class);
            // A sync is requested only when the component enables it and an attendee is logged in;
            // the local save happens either way.
            if (noteSyncApi.isNoteSyncEnabled() && AttendeeApi.getInstance().isLoggedIn()) {
                noteSyncApi.requestSync();
            }

            // save so we don't resubmit or save again
            savedNote.note = newNote;
            // Updating savedNote after the write stops a later pause from storing the same values
            // again.
            savedNote.rating = rating;
        }
    }

    /**
     * Bind the note views with a saved/updated note
     */
    protected void bindNote(EditText editText, RatingBar ratingBar) {

        // set the placeholder text
        editText.setHint(SEMANTICS.notesEditPlaceholderText());

        // load saved notes
        NoteFavorites.Note note = NoteFavorites.findNote(this.dataObject.getTypeName(), this.dataObject.getSerial());
        // With no stored note, the views keep their defaults and savedNote keeps its initial
        // instance.
        if (note != null) {
            editText.setText(note.note);
            ratingBar.setRating(note.rating);

            // save
            this.savedNote = note;
        }
    }
}
