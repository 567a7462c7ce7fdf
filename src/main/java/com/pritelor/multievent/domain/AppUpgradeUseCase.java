/*
 * Answers, for one event, whether an app upgrade is needed, as a Boolean.
 */
package com.pritelor.multievent.domain;

import com.pritelor.multievent.data.EventDTO;

public interface AppUpgradeUseCase {
    Boolean isUpgradeNeeded(EventDTO event);
}
