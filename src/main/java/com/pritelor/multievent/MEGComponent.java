/*
 * Declares the contract of the multi-event feature's component, an AppComponent that supplies the
 * event list fragment, configuration, theme, labels, sort and group factories, view model and
 * presenter factories, the repository and the use cases. Code in the feature asks this interface
 * for its collaborators instead of building them, so another implementation can swap any of them.
 */
package com.pritelor.multievent;

import androidx.fragment.app.Fragment;

import com.pritelor.core.AppComponent;
import com.pritelor.multievent.data.EventRepository;
import com.pritelor.multievent.domain.AppUpgradeUseCase;
import com.pritelor.multievent.domain.EventGroupFactory;
import com.pritelor.multievent.domain.EventSortFactory;
import com.pritelor.multievent.domain.EventUseCase;
import com.pritelor.multievent.domain.RecentEventUseCase;
import com.pritelor.multievent.domain.SearchUseCase;
import com.pritelor.multievent.view.EventListPresenterFactory;
import com.pritelor.multievent.view.EventListTabFactory;
import com.pritelor.multievent.view.EventViewModelFactory;
import com.pritelor.multievent.view.list.MEGSectionIndexerFactory;

public interface MEGComponent extends AppComponent {

    /**
     * Returns the fragment that shows the event list.
     */
    Fragment createEventListFragment();

    EventSortFactory getEventSortFactory();
    AppUpgradeUseCase getAppUpgradeUseCase();
    RecentEventUseCase getRecentEventUseCase();
    MEGConfig getConfig();
    MEGSemantics getSemantics();
    MEGTheme getTheme();
    EventViewModelFactory getEventViewModelFactory();
    EventListPresenterFactory getEventListPresenterFactory();
    SearchUseCase getSearchUseCase();
    EventGroupFactory getEventGroupFactory();
    EventListTabFactory getEventListTabFactory();

    EventRepository getEventRepository();
    EventUseCase getEventUseCase();

    MEGSectionIndexerFactory getSectionIndexerFactory();
}
