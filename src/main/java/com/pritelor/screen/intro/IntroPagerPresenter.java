package com.pritelor.screen.intro;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritelor.core.presenter.MvpPresenter;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the intros of one page in the background and keeps both the full and the visible lists.
 * Advances through them on bus events and next clicks.
 */
class IntroPagerPresenter extends MvpPresenter<IntroPagerView> {

    private final Intro.IntroPage page;

    /**
     * allIntros holds everything loaded. visibleIntros holds the filtered list shown in the pager.
     */
    private List<Intro> allIntros = new ArrayList<>();
    private List<Intro> visibleIntros = new ArrayList<>();
    private int currentIndex = 0;

    IntroPagerPresenter(final Intro.IntroPage page) {
        this.page = page;
    }

    /**
     * Filters enabled intros, stopping after the first mandatory one.
     *
     * @param models all intros for a page
     * @return enabled intros visible to the user
     */
    @NonNull
    private List<Intro> getEnabledIntros(final @NonNull List<Intro> models) {
        // For example, [A, B(mandatory), C] with all enabled gives [A, B]. Disabled entries are
        // dropped without stopping the scan.
        final List<Intro> enabledIntros = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            final Intro each = models.get(i);
            if (each.getType().isEnabled()) {
                enabledIntros.add(each);
                if (each.isMandatory()) {
                    // Skip any items after a mandatory screen
                    break;
                }
            }
        }
        return enabledIntros;
    }

    private void loadIntros() {
        // Runs on a background thread. The results are handed to the main thread before any view
        // is touched.
        final List<Intro> models = Intro.loadForPage(this.page);
        final List<Intro> enabledIntros = getEnabledIntros(models);
        Util.runOnMainThread(() -> onIntrosLoaded(models, enabledIntros));
    }

    private void onIntrosLoaded(final @NonNull List<Intro> models, final @NonNull List<Intro> enabled) {
        final IntroPagerView view = getView();
        // If the view has detached by then, the new lists are discarded and the old ones are kept.
        if (view != null) {
            this.allIntros = models;
            this.visibleIntros = enabled;
            view.showIntros(this.visibleIntros);
        }
    }

    private void updateIntros(final List<Intro> intros) {
        final IntroPagerView view = getView();
        if (view == null) {
            return;
        }

        int newPosition = 0;
        if (this.visibleIntros != null && intros != null) {
            // Mark the current intro as shown
            final Intro intro = this.visibleIntros.get(getCurrentIndex());
            intro.markShown();

            // Find the position following the current intro in the new list, based on sort order
            final int currentSort = intro.getSortOrder();

            // Assumes the list is sorted by sort order. If the current sort is 20, [10, 20, 30]
            // gives 2 and [10, 30] gives 1. If every entry is lower, the position is past the end.
            newPosition = intros.size();
            for (int position = 0; position < intros.size(); position++) {
                int sort = intros.get(position).getSortOrder();
                if (currentSort == sort) {
                    newPosition = position + 1;
                    break;
                } else if (sort > currentSort) {
                    newPosition = position;
                    break;
                }
            }
        }
        this.visibleIntros = intros;

        // With an empty list, getLastIndex is -1, so position 0 finishes the flow.
        if (newPosition > getLastIndex()) {
            // Mark all pages as shown
            for (Intro model : visibleIntros) {
                model.markShown();
            }

            // All pages done, telling parent to finish
            view.finishWithResult();
        } else {
            // Move to the new position
            this.currentIndex = newPosition;
            view.setCurrentPage(this.currentIndex);
        }
    }

    /**
     * Start listening for event bus messages
     *
     * @param view must be not null
     */
    @Override
    public void attachView(final @NonNull IntroPagerView view) {
        super.attachView(view);
        BusProvider.register(this);
    }

    /**
     * Stop listening for event bus messages
     */
    @Override
    public void detachView() {
        super.detachView();
        BusProvider.unregister(this);
    }

    /**
     * @return current index for display
     */
    int getCurrentIndex() {
        // Clamps a stale or restored index to the last visible intro. The index is left unchanged
        // when the list is empty.
        if (!this.visibleIntros.isEmpty() && this.currentIndex >= this.visibleIntros.size()) {
            this.currentIndex = this.visibleIntros.size() - 1;
        }
        return this.currentIndex;
    }

    /**
     * @return last index of viewer pager cursor or {@code 0} if not available
     */
    int getLastIndex() {
        if (visibleIntros != null) {
            // Returns -1 for an empty list.
            return visibleIntros.size() - 1;
        } else {
            return 0;
        }
    }

    /**
     * @return {@code true} if currently shown intro is marked as mandatory, {@code false} otherwise
     */
    boolean isLastPage() {
        if (visibleIntros.isEmpty()) {
            return false;
        } else {
            return visibleIntros.get(getCurrentIndex()).isMandatory();
        }
    }

    @Subscribe
    public void onNextIntroPage(final @NonNull OnNextIntroPage event) {
        final IntroPagerView view = getView();
        if (view != null) {
            // Skip advances within the current visible list. Otherwise the full list is filtered
            // again, so enablement is re-evaluated before advancing.
            if (event.skip) {
                refreshIntros();
            } else {
                // Filter all intros again, show them and move past the current one
                final List<Intro> visibleAfterAttendance = getEnabledIntros(this.allIntros);
                view.showIntros(visibleAfterAttendance);
                updateIntros(visibleAfterAttendance);
            }
        }
    }

    void loadAsync() {
        if (this.page != null) {
            ThreadManager.getInstance().runAsync(this::loadIntros);
        }
    }

    public void saveState(@Nullable Bundle outState) {
        if (outState != null) {
            // Stored as an Integer through putSerializable. getInt reads it back as an int.
            outState.putSerializable("ARG_POSITION", this.currentIndex);
        }
    }

    void restoreState(final @Nullable Bundle inState) {
        if (inState != null) {
            // Defaults to the first page if not saved
            this.currentIndex = inState.getInt("ARG_POSITION", 0);
        }
    }

    void setCurrentIndex(int currentIndex) {
        // Not clamped here. getCurrentIndex clamps on read.
        this.currentIndex = currentIndex;
    }

    void goToLast() {
        final IntroPagerView view = getView();
        if (view == null) {
            return;
        }

        // Only tells the view to show the last index. currentIndex is not changed here.
        if (this.visibleIntros != null) {
            view.setCurrentPage(getLastIndex());
        }
    }

    void refreshIntros() {
        updateIntros(this.visibleIntros);
    }
}
