/*
 * Builds the list presenter named by a bundle's "list_type" entry, either a recent-events
 * presenter or an all-events presenter, each given the same component.
 */
package com.pritelor.multievent.view.list;

import android.os.Bundle;

import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.view.EventListPresenterFactory;

public class DefaultEventListPresenterFactory implements EventListPresenterFactory {
    private final MEGComponent component;

    public DefaultEventListPresenterFactory(MEGComponent component) {
        this.component = component;
    }

    @Override
    public MEGSortEventListPresenter create(Bundle savedInstanceState) {
        // A null bundle or a missing key both fall back to "list_all"; a bundle holding list_type
        // "list_recent" selects the recent presenter.
        String presenterType = savedInstanceState == null ? "list_all" : savedInstanceState.getString("list_type", "list_all");
        MEGSortEventListPresenter result;
        switch (presenterType)
        {
            case "list_recent":
                result = new MEGRecentEventListPresenter(component);
                break;
            case "list_all":
            // Any unrecognised type also lands here, so an all-events presenter is returned
            // whenever the type is not "list_recent".
            default:
                result = new MEGAllEventListPresenter(component);
        }
        return result;
    }
}
