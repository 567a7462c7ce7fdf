package com.selbero.azimov.controllers;

import com.selbero.azimov.model.userData.FeedbackAnswer;
import com.selbero.azimov.view.FeedbackViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Links all feedback view groups, collects their answers and reports their combined validity
 */
public class FeedbackValidationController {

    // Current view groups
    private List<WeakReference<FeedbackViewGroup>> groups;

    /**
     * Default constructor
     */
    public FeedbackValidationController() {
        // Groups are held weakly. Entries whose group has been collected stay in the list and are
        // skipped on every read.
        groups = new ArrayList<>();
    }

    /**
     * Register a group with the controller
     *
     * @param group to register
     */
    public void registerGroup(final FeedbackViewGroup group) {

        // Already have group
        for (int i = 0; i < groups.size(); i++) {
            // A cleared reference yields null and never matches, so a group is registered at most
            // once while it is still reachable.
            if (group.equals(groups.get(i).get())) {
                return;
            }
        }

        // Add the new group
        groups.add(new WeakReference<>(group));
    }

    /**
     * Collects all answers for this feedback
     *
     * @return all answers from the registered groups
     */
    public ArrayList<FeedbackAnswer> collectAnswers() {

        final ArrayList<FeedbackAnswer> answers;
        FeedbackViewGroup group;

        // Collect
        answers = new ArrayList<FeedbackAnswer>();

        // Collect from all groups still referenced
        for (int i = 0; i < groups.size(); i++) {
            group = groups.get(i).get();
            if (group != null) {
                // Add to answers
                answers.addAll(group.getAnswers());
            }
        }

        return answers;
    }

    /**
     * Validates all ratings provided
     *
     * @param group group to notify of the combined validity
     */
    public void updateValidity(final FeedbackViewGroup group) {

        boolean valid;
        FeedbackViewGroup g;

        // Valid
        valid = true;

        // Go through all groups still referenced
        for (int i = 0; i < groups.size(); i++) {
            // The non-short-circuit &= runs validateAll on every live group even after one has
            // failed. With no live groups the result is valid.
            g = groups.get(i).get();
            if (g != null) {
                // Combine validity
                valid &= g.validateAll();
            }
        }

        // Handle validation
        group.handleValidation(valid);
    }
}
