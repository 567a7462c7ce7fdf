package com.pritelor.analytics2.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritelor.core.user.User;

/**
 * Interface with analytics service
 *
 */
public interface AnalyticsService {

    /**
     * Start the service
     */
    void start();

    /**
     * Stop the service
     */
    void stop();

    /**
     * Track that the user viewed a screen
     *
     * @param screen the {@link Screen}
     */
    void trackScreen(@NonNull Screen screen);

    /**
     * Track an event for the user
     *
     * @param event the {@link Event}
     */
    void trackEvent(@NonNull Event event);

    /**
     * Identify the group
     *
     * @param group the {@link Group}
     */
    void identifyGroup(@Nullable Group group);

    /**
     * Identify the user
     *
     * @param user the {@link User}
     */
    void identifyUser(@Nullable User user);

    /**
     * Reset a session for the user
     */
    void reset();

}
