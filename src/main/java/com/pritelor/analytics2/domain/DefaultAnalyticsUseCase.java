/*
 * Bridges the use case to the stored analytics config and the manager: start and stop persist the
 * enabled flag and then start or stop the services, and changing anonymity also resets their
 * sessions.
 */
package com.pritelor.analytics2.domain;

import androidx.annotation.NonNull;

import com.pritelor.analytics2.AnalyticsComponent;
import com.pritelor.analytics2.data.AnalyticsManager;

/**
 * Default implementation of the {@link AnalyticsUseCase}
 */
public class DefaultAnalyticsUseCase implements AnalyticsUseCase {

    private final AnalyticsComponent component;
    private final AnalyticsManager analyticsManager;

    public DefaultAnalyticsUseCase(@NonNull AnalyticsComponent component) {
        this.component = component;
        this.analyticsManager = component.getAnalyticsManager();
    }

    @Override
    public void start() {
        // Written before starting because the manager's dispatch drops every action while the
        // config reads disabled, and that includes the queued actions flushed once the services
        // have started.
        this.component.getConfig().setEnabled(true);
        this.analyticsManager.start();
    }

    @Override
    public void stop() {
        // Disabling first makes any dispatch made during or after stopping return early.
        this.component.getConfig().setEnabled(false);
        this.analyticsManager.stop();
    }

    @Override
    public boolean isAnonymous() {
        return this.component.getConfig().isAnonymous();
    }

    @Override
    public void setAnonymous(boolean anonymous) {
        this.component.getConfig().setAnonymous(anonymous);
        this.analyticsManager.reset();
    }

    @Override
    public boolean isEnabled() {
        return this.component.getConfig().isEnabled();
    }

}
