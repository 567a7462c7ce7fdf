package com.selbero.azimov.controllers;

import android.content.Context;
import android.database.Cursor;
import android.view.Menu;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.detail.DetailScreenComponent;
import com.selbero.azimov.factories.DetailsSectionFactory;
import com.selbero.azimov.interfaces.DetailsController;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.sections.HeaderSectionImpl;
import com.selbero.azimov.services.AuxAttendeeSyncApi;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SectionUtil;
import com.selbero.azimov.util.Util;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Controls the setup of all the details sections
 */
public class DetailsControllerImpl implements DetailsController {

    protected final DetailsView view;

    protected final Context context;

    protected final DetailScreenComponent screenComponent;

    protected final DataObject dataObject;

    protected HeaderSectionImpl headerSection;

    protected List<DetailsSection> sections = new Vector<>();


    /**
     * Constructor
     *
     * @param view the details view
     * @param screenComponent the detail screen component
     */
    public DetailsControllerImpl(final DetailsView view,
                                 final DetailScreenComponent screenComponent) {
        this.view = view;
        this.screenComponent = screenComponent;
        // The application context is kept so sections do not hold the activity.
        this.context = view.getActivity().
                getApplicationContext();
        // This is null when the view has no Nav; attendee sync is then skipped.
        this.dataObject = loadDataObject();

        // sync the object if required
        if (this.dataObject != null) {
            syncAttendee();
        }
    }

    /**
     * Syncs the attendee if syncing is enabled
     */
    private void syncAttendee() {
        // Only attendee objects are synced, and only when sync is enabled. The serial is passed as
        // a string.
        if (dataObject.hasTypeName("attendee")
                && AuxAttendeeSyncApi.isSyncEnabled()
        ) {
            new AuxAttendeeSyncApi(
                    "" + dataObject.getSerial()
            ).sync();
        }
    }

    /**
     * Loads the data object
     * @return the data object
     */
    private DataObject loadDataObject() {
        final Nav params = view.getNav();
        if (params == null) {
            return null;
        }

        return params.getDataObject();
    }

    /**
     * Opens the details cursor
     *
     * @return the details cursor
     */
    private Cursor openDetailsCursor() {
        return DetailsDisplay.queryDetailsDisplays(
                dataObject,
                null
        );
    }

    /**
     * Registers the section as a life cycle observer
     * @param section the section
     */
    private void notifyLifeCycle(final DetailsSection section) {
        // This is only called for sections already checked to be LifeCycleObserver instances.
        registerObserver(
                (LifeCycleObserver) section
        );
    }

    @Override
    public DataObject getDataObject() {
        return dataObject;
    }

    @Override
    public HeaderSectionImpl getHeaderSection() {
        return headerSection;
    }

    @Override
    public void destroySections() {
        // Each section is destroyed before the list is emptied.
        synchronized (sections) {
            for (int i = 0; i < sections.size(); i++) {
                sections.get(i).onDetach();
            }

            // clear sections
            sections.clear();
        }
    }

    @Override
    public void refreshSections() {
        // refresh all the sections
        synchronized (sections) {
            // Sections are refreshed first, then the header, which is not part of the list.
            for (int i = 0; i < sections.size(); i++) {
                sections.get(i).refresh();
            }
        }

        // refresh header
        if (headerSection != null) {
            headerSection.refresh();
        }
    }

    @Override
    public void prepareMenu(final Menu menu) {
        // nothing to prepare
    }

    @Override
    public void createSections() {
        // The cursor is closed by try-with-resources. Sections are built in a local list and
        // assigned only at the end, so an exception leaves the previous list in place after
        // logging.
        try (final Cursor c = openDetailsCursor()) {
            // store sections
            final List<DetailsSection> sections = new Vector<>();

            // create a section factory
            final DetailsSectionFactory sectionFactory =
                    createSectionFactory();

            // cycle cursor and create sections
            while (c.moveToNext()) {
                final DetailsSection section =
                        sectionFactory.createSection(c);
                if (section == null) {
                    continue;
                }

                // handle header by keeping a reference and
                // don't add as a section
                if (section instanceof HeaderSectionImpl) {
                    // The header is kept apart and never added to the list; if several appear, the
                    // last one wins.
                    this.headerSection = (HeaderSectionImpl) section;
                    continue;
                }

                // only add visible sections
                if (SectionUtil.isSectionVisible(section)) {
                    // if there is an observer then register it on
                    // the main thread
                    if (section instanceof LifeCycleObserver) {
                        // Registration is posted to the main thread, so it can happen after
                        // createSections returns.
                        Util.runOnMainThread(
                                () -> notifyLifeCycle(section)
                        );
                    }

                    // add the section
                    sections.add(section);
                }
            }

            // assign latest sections to
            // this.sections
            this.sections = sections;
        } catch (Exception ex) {
            Log.verboseWithThrowable(
                    "DetailsControllerImpl",
                    "createSections ",
                    ex
            );

        }
    }

    @Override
    public String getDetailsType() {
        return dataObject.getDetailsDisplayType();
    }

    /**
     * Returns a read-only view of the list current at call time; a later createSections replaces
     * the list rather than changing it.
     */
    @Override
    public List<DetailsSection> getSections() {
        // return unmodifiable list to ensure we can
        // only update from createSections()
        return Collections.unmodifiableList(sections);
    }

    public FragmentActivity getActivity() {
        return view.getActivity();
    }

    /**
     * Creates a section factory
     * @return the section factory
     */
    protected DetailsSectionFactory createSectionFactory() {
        return screenComponent.createDetailsSectionFactory(
                dataObject,
                view
        );
    }

    /**
     * Registers the lifecycle observer with the view
     *
     * @param observer the lifecycle observer
     */
    protected void registerObserver(final LifeCycleObserver observer) {
        view.addLifeCycleObserver(observer);
    }


}
