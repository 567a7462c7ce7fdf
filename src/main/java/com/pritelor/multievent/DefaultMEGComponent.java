/*
 * Acts as the dependency container for the multi-event feature: it holds the Android Context and
 * hands out configuration, theme, labels, factories and use cases. Most getters build a fresh
 * object on every call, and many pass this component in so the new object can fetch its own
 * collaborators from it. The event repository is the one object kept and shared. Callers that need
 * a stable instance should hold on to the result, since two calls to any other getter give two
 * different objects.
 */
package com.pritelor.multievent;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.pritelor.appdatabase.AppData;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.multievent.data.DefaultEventApi;
import com.pritelor.multievent.data.DefaultEventRepository;
import com.pritelor.multievent.data.EventRepository;
import com.pritelor.multievent.domain.AppUpgradeUseCase;
import com.pritelor.multievent.domain.DefaultAppUpgradeUseCase;
import com.pritelor.multievent.domain.DefaultEventGroupFactory;
import com.pritelor.multievent.domain.DefaultEventSortFactory;
import com.pritelor.multievent.domain.DefaultEventUseCase;
import com.pritelor.multievent.domain.DefaultRecentEventUseCase;
import com.pritelor.multievent.domain.DefaultSearchUseCase;
import com.pritelor.multievent.domain.EventGroupFactory;
import com.pritelor.multievent.domain.EventSortFactory;
import com.pritelor.multievent.domain.EventUseCase;
import com.pritelor.multievent.domain.RecentEventUseCase;
import com.pritelor.multievent.domain.SearchUseCase;
import com.pritelor.multievent.view.DefaultEventListTabFactory;
import com.pritelor.multievent.view.DefaultEventViewModelFactory;
import com.pritelor.multievent.view.EventListPresenterFactory;
import com.pritelor.multievent.view.EventListTabFactory;
import com.pritelor.multievent.view.EventViewModelFactory;
import com.pritelor.multievent.view.list.DefaultEventListPresenterFactory;
import com.pritelor.multievent.view.list.MEGEventListFragment;
import com.pritelor.multievent.view.list.MEGSectionIndexerFactory;
import com.selbero.azimov.R;
import com.selbero.azimov.util.Util;

import java.time.ZonedDateTime;

import java.util.Calendar;

public class DefaultMEGComponent implements MEGComponent {

    /**
     * Used for string, boolean and integer resources and handed to the config and semantics
     * objects; kept for the component's lifetime.
     */
    private Context context;
    /**
     * Built lazily by getEventRepository and reused afterwards; null until the first call.
     */
    private EventRepository repository;

    public DefaultMEGComponent(Context context) {
        this.context = context;
    }

    @Override
    public Fragment createEventListFragment() {
        return new MEGEventListFragment();
    }

    @Override
    public EventSortFactory getEventSortFactory() {
        return new DefaultEventSortFactory();
    }

    @Override
    public AppUpgradeUseCase getAppUpgradeUseCase() {
        // Gives the use case the app's version code, read anew on each call.
        return new DefaultAppUpgradeUseCase(Util.getVersionCode());
    }

    @Override
    public RecentEventUseCase getRecentEventUseCase() {
        // The Calendar is obtained at the moment of this call, so a use case kept for long holds
        // that same instance.
        return new DefaultRecentEventUseCase(this, Calendar.getInstance());
    }

    @Override
    public MEGConfig getConfig() {
        return new MEGConfig(context);
    }

    @Override
    public MEGSemantics getSemantics() {
        return new MEGSemantics(context);
    }

    @Override
    public MEGTheme getTheme() {
        return new MEGTheme();
    }

    @Override
    public EventViewModelFactory getEventViewModelFactory() {
        return new DefaultEventViewModelFactory(this);
    }

    @Override
    public EventListPresenterFactory getEventListPresenterFactory() {
        return new DefaultEventListPresenterFactory(this);
    }

    @Override
    public SearchUseCase getSearchUseCase() {
        return new DefaultSearchUseCase(this);
    }

    @Override
    public EventGroupFactory getEventGroupFactory() {
        // ZonedDateTime::now fits ZonedDateTimeProvider.atZone, so date grouping reads the real
        // current time in each event's zone; a fixed provider could be passed instead to pin the
        // date.
        return new DefaultEventGroupFactory(getSemantics(), ZonedDateTime::now);
    }

    @Override
    public EventListTabFactory getEventListTabFactory() {
        return new DefaultEventListTabFactory(getSemantics());
    }

    @Override
    public EventRepository getEventRepository() {
        // Locking on this makes concurrent first callers create the repository at most once; it is
        // wired from a string resource, the config, an API built on the app's AppInfoProvider
        // component and an event store from the AppData component.
        synchronized (this) {
            if (repository == null) {
                repository = new DefaultEventRepository(context.getString(R.string.C0), getConfig(),
                        new DefaultEventApi(Product.getInstance().getAppComponent(AppInfoProvider.class)),
                        Product.getInstance().getAppComponent(AppData.class).createEventStore());
            }
        }

        return repository;
    }

    @Override
    public EventUseCase getEventUseCase() {
        return new DefaultEventUseCase(this);
    }

    @Override
    public MEGSectionIndexerFactory getSectionIndexerFactory() {
        return new MEGSectionIndexerFactory();
    }

    /**
     * Nothing is released here, and the cached repository stays set.
     */
    @Override
    public void onRelease() {
        // NoOp
    }
}
