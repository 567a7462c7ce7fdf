package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.userData.FeedbackAnswers;

import java.util.List;

/**
 * Lists the events for one feedback tab, pending or completed, as chosen by the KEY_TAB_TYPE
 * argument.
 */
public class FeedbackList_F extends DualPaneList_F {
    private FeedbackViewPager_Fragment.FeedbackTabType tabType;

    /**
     * On item click show the related event
     */
    protected View.OnClickListener itemClickListener = ((v) -> {
        // see what event was clicked
        long id = EventAdapter.getItemIdFromTag(v);
        // Non-positive ids are ignored, so a click on such a row opens nothing.
        if (id > 0) {
            // open the event
            new Event(id).postNavigation();
        }
    });

    /**
     * Get the empty message
     *
     * @return the empty message
     */
    @Override
    public String getEmptyMessage() {
        if (getTabType() == FeedbackViewPager_Fragment.FeedbackTabType.COMPLETED) {
            return getString(R.string.feedback_completed_empty);
        } else {
            return getString(R.string.feedback_pending_empty);
        }
    }

    /**
     * On create load the loader
     *
     * @param id   the loader id
     * @param args the optional arguments
     * @return the create cursor loader
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // create the loader
        if (id == 0) {
            // This class uses the single loader id 0, which reloadLoader also uses. Any other id
            // gets null.
            return createLoader();
        }
        // otherwise
        return null;
    }

    /**
     * No icon is shown in the empty view
     */
    @Override
    public Drawable getEmptyDrawable() {
        return null;
    }

    @Override
    public String getEmptyTitle() {
        return null;
    }

    /**
     * Allows us to override the adapter creation.
     *
     * @return the adapter.
     */
    protected EventAdapter createAdapter() {
        return Product.getInstance().createEventAdapter(getActivity(), null, itemClickListener);
    }

    /**
     * Allows overriding the loader.
     *
     * @return the loader.
     */
    protected Loader<Cursor> createLoader() {
        // The COMPLETED tab asks for serials with completed answers. Every other tab type asks for
        // pending ones.
        List<Long> ids = FeedbackAnswers.getEventSerials(getTabType() == FeedbackViewPager_Fragment.FeedbackTabType.COMPLETED);
        return Event.loadByIds(getContext(), ids);
    }

    /**
     * Get the tab type. Here, for feedback.
     *
     * @return the tab type.
     */
    protected FeedbackViewPager_Fragment.FeedbackTabType getTabType() {
        // Resolved once and cached. No arguments or no key defaults to PENDING.
        if (tabType == null) {
            if (getArguments() != null && getArguments().containsKey(FeedbackViewPager_Fragment.KEY_TAB_TYPE)) {
                tabType = (FeedbackViewPager_Fragment.FeedbackTabType) getArguments().getSerializable(FeedbackViewPager_Fragment.KEY_TAB_TYPE);
            } else {
                tabType = FeedbackViewPager_Fragment.FeedbackTabType.PENDING;
            }
        }
        return tabType;
    }

    /**
     * Set the manager to load data
     */
    protected void reloadLoader() {
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    /**
     * Reload events
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so that answers submitted in the meantime move between tabs.
        reloadLoader();
    }
    @Override
    public CharSequence getTitle() {
        return SEMANTICS.titleListFeedback();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    protected void loadContent() {
        super.loadContent();
        // the event adapter
        adapter = createAdapter();
        ((EventAdapter) adapter).setShowFavorites(CONFIG.isShowPendingFeedbackFavoriteIcon());
        // Added after super.loadContent, which the mergeAdapter use here relies on.
        mergeAdapter.addAdapter(adapter);
        ((EventAdapter) adapter).setSectionByDate(true);
        // Kept hidden until loader 0 returns its events.
        updateListVisibility(false);
    }

    /**
     * If a feedback form has been filled out voluntarily or we find that the server demands a feedback form for a
     * specific event we reload the loader.
     *
     * @param e the change event
     */
    @Subscribe
    public void onRequiredFeedbackChanged(FeedbackAnswers.OnRequiredFeedbackChanged e) {
        reloadLoader();
    }
}
