package com.selbero.azimov.interfaces;

import org.json.JSONArray;

/**
 * The view of a feedback question; a question may depend on the answers of its parent question.
 */
public interface IFeedbackView {

    /**
     * Told when the answers of a feedback question changed.
     */
    interface FeedbackChangeListener {
        void onFeedbackChanged(boolean initialLoad, JSONArray answers);
    }

    void setErrorState(boolean error);

    boolean isAnswerValid();

    /**
     * @return true when the question has an answer
     */
    boolean isAnswered();

    void setEnabled(boolean enabled);

    /**
     * Add a listener told of this question's answer changes.
     */
    void addChangeListener(FeedbackChangeListener listener);

    /**
     * This question's listener of its parent question's answers.
     */
    FeedbackChangeListener getFeedbackChangeListener();
}
