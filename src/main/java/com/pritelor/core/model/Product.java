/*
 * Holds the app-wide singleton that wires the product together: it registers modules, collects the
 * app and screen components each module offers, keyed by their Java class, and hands out default
 * implementations through overridable create methods. initialize picks a package-specific
 * ProductCustom subclass by reflection or falls back to this class, and the constructor then fills
 * the registries in a fixed order. Lazy initializers are kept beside the components and run at
 * most once: screen ones on first getScreenComponent, standard app ones in onAppStart, and
 * terms-of-use ones only after onTermsAccepted finds no pending terms. Subclasses extend behaviour
 * through the empty on... hooks and the create methods.
 */
package com.pritelor.core.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.AppComponent;
import com.pritelor.core.ComponentBundle;
import com.pritelor.core.CoreModule;
import com.pritelor.core.LazyInitializer;
import com.pritelor.core.Module;
import com.pritelor.core.TermsOfUseAcceptedLazyInitializer;
import com.pritelor.core.barcode.BarcodeScannerFactory;
import com.pritelor.core.barcode.GenericBarcodeScannerFactory;
import com.pritelor.core.interfaces.IShareScheduleSource;
import com.pritelor.core.log.SentryCrashReporter;
import com.pritelor.core.navigation.NavigationComponent;
import com.pritelor.core.source.FriendShareScheduleSource;
import com.pritelor.detail.DetailScreenComponent;
import com.pritelor.detail.DetailSectionProviderFactory;
import com.pritelor.library.feature.logging.CrashReportManager;
import com.pritelor.library.feature.logging.DefaultCrashReportManager;
import com.pritelor.player.controller.GenericAzimovMediaController;
import com.pritelor.push.PushModule;
import com.pritelor.screen.ScreenComponent;
import com.pritelor.screen.barcode.BarcodeViewerDialogFragment;
import com.pritelor.screen.search.results.AzimovSearchResultsFragmentFactory;
import com.pritelor.screen.search.results.SearchResultsFragmentFactory;
import com.pritelor.screen.tos.TosComponent;
import com.selbero.azimov.Loader;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.DetailEventAdapter;
import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.adapter.EventDetailEventAdapter;
import com.selbero.azimov.adapter.FavoritesEventsAdapter;
import com.selbero.azimov.adapter.IndexDetailEventAdapter;
import com.selbero.azimov.controllers.LogoutController;
import com.selbero.azimov.factories.AccessRestrictionValidatorFactory;
import com.selbero.azimov.factories.DefaultFavoriteFactory;
import com.selbero.azimov.factories.FavoriteIconFactory;
import com.selbero.azimov.factories.GenericProfileTileFactory;
import com.selbero.azimov.factories.IFavoriteFactory;
import com.selbero.azimov.factories.ProfileTileFactory;
import com.selbero.azimov.fragments.Favorites_EventsList_F;
import com.selbero.azimov.fragments.FeedbackList_F;
import com.selbero.azimov.interfaces.AccessRestrictionValidator;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.FavoriteListItem;
import com.selbero.azimov.interfaces.IFavoriteIconFactory;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.MeetingAdapter;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.pojo.MeetingFavoriteListItem;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeApiWithUsernamePassword;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.FeedbackSyncApi;
import com.selbero.azimov.services.GetDocumentsRequest;
import com.selbero.azimov.services.RegistrationApi;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.NavUtil;
import com.selbero.azimov.util.Notifications;
import com.selbero.azimov.util.UrlAuthReplacer;
import com.selbero.azimov.voting.VotingConfiguration;
import com.selbero.azimov.voting.VotingFavoriteFactory;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function3;

public class Product {

	protected final Context context;
	private static final String TAG = "eb.Product";

	// Singleton instance
	private static Product instance;

	/**
	 * Registration order is kept, so every loop over modules (components, detail sections,
	 * versions, names) visits them in the order registerModule added them.
	 */
	private final List<Module> modules = new LinkedList<>();
	/**
	 * One component per class key; a later registration for the same class replaces the earlier
	 * one.
	 */
	private final Map<Class<? extends AppComponent>, AppComponent> appComponents =
		new HashMap<>();
	private final Map<Class<? extends ScreenComponent>, ScreenComponent> screenComponents =
		new HashMap<>();
	/**
	 * Pending initializers; entries are removed once they have been started, so each runs at most
	 * once.
	 */
	private final Map<Class<? extends AppComponent>, LazyInitializer<? extends AppComponent>>
		appLazyInitializers = new HashMap<>();
	private final Map<Class<? extends ScreenComponent>, LazyInitializer<? extends ScreenComponent>>
		screenLazyInitializers = new HashMap<>();
	private final CrashReportManager crashReportManager;

	/**
	 * Flipped once by onTermsAccepted so terms-of-use initializers are started a single time.
	 */
	private final AtomicBoolean termsHandled = new AtomicBoolean();

	/**
	 * Order matters: the crash manager must exist before registerDefaultModules, because
	 * registerModule writes a version attribute to it, and modules must be registered before their
	 * app and screen components can be collected. These overridable methods run inside this
	 * constructor, before any subclass field initializers, so overrides must not rely on subclass
	 * fields.
	 */
	protected Product(Context context) {
		this.context = context.getApplicationContext();
		this.crashReportManager = this.createCrashReportManager();
		this.setupCrashReporting(this.crashReportManager);
		this.registerDefaultModules();
		this.registerModuleComponents();
		this.registerScreenComponents();
		this.onComponentsReady();
	}

	@SuppressLint("LogNotTimber")
	public static void initialize(Context context) {
		// The custom class lives in the application's own package, e.g. package x.y gives
		// x.y.ProductCustom, and must declare a constructor taking a Context.
		String customProduct = context.getPackageName() + ".ProductCustom";
		Class customProductClass = null;

		try {
			customProductClass = Class.forName(customProduct);
		} catch (ClassNotFoundException ignored) {
			Log.w(TAG, "Class.forName: " + customProduct);
		} catch (Exception e) {
			Log.w(TAG, "Class.forName: " + customProduct, e);
		}

		if (customProductClass == null) {
			Log.w(TAG, "No custom product defined: " + customProduct);
		} else {
			try {
				Constructor ctor = customProductClass.getDeclaredConstructor(new Class[] {
					Context.class });
				ctor.setAccessible(true);
				// setAccessible allows a non-public constructor; any failure here, including an
				// exception thrown by that constructor, is logged and leaves the fallback below to
				// run.
				instance = (Product) ctor.newInstance(context);
			} catch (Exception e) {
				Log.e(TAG, "runConstructor", e);
			}
		}

		// Falls back to the base product when no custom class exists or it could not be built. If
		// an earlier call already set instance and no custom class is found, that earlier instance
		// is kept.
		if (instance == null) {
			instance = new Product(context);
		}

		// These hooks run after construction has finished, so unlike onComponentsReady they see a
		// fully built subclass.
		instance.onModulesReady();
		instance.onReady();
	}

	/**
	 * Calls onRelease on every registered app component, before onAppStart starts the standard
	 * lazy initializers.
	 */
	private void notifyAppComponents() {
		for (AppComponent appComponent : this.appComponents.values()) {
			appComponent.onRelease();
		}
	}

	/**
	 * Goes through getScreenComponent so any pending lazy initializer of the detail screen runs
	 * before its section factory is read.
	 */
	private void loadDetailSections() {
		DetailSectionProviderFactory sectionProviderFactory =
			this.getScreenComponent(DetailScreenComponent.class).getSectionProviderFactory();
		this.registerDetailSections(sectionProviderFactory);
	}

	/**
	 * Runs on a background thread; getScreenComponent locks the screen initializer map, so a
	 * UI-thread request for the same component cannot run its initializer twice.
	 */
	private void scheduleDetailSectionLoad() {
		ThreadManager.getInstance().runInBackground( () -> {
			this.loadDetailSections();
		});
	}

	/**
	 * Notification channels exist only from API 26 (O); older versions skip this.
	 */
	private void createNotificationChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Notifications.createChannel(
				this.context,
				Notifications.DEFAULT_CHANNEL_ID,
				this.context.getString(R.string.notification_channel_name),
				this.context.getString(R.string.notification_channel_description),
				NotificationManager.IMPORTANCE_DEFAULT
			);

		}
	}

	/**
	 * Starts every app initializer that is not a terms-of-use one on a background thread after
	 * handing it its component. Types are collected and removed after the loop because removing
	 * while iterating the entry set would throw ConcurrentModificationException. getAppComponent
	 * throws if an initializer's class has no registered component.
	 */
	private void runStandardLazyInitializers() {
		List<Class<? extends AppComponent>> finishedComponents = new LinkedList<>();

		for (Map.Entry<Class<? extends AppComponent>, LazyInitializer<? extends AppComponent>>
			 component : this.appLazyInitializers.entrySet()) {
			Class<? extends AppComponent> type = component.getKey();

			LazyInitializer initializer = component.getValue();

			// Terms-of-use initializers stay in the map for runTermsOfUseLazyInitializers.
			if (initializer instanceof TermsOfUseAcceptedLazyInitializer) {
				continue;
			}

			AppComponent appComponent = this.getAppComponent(type);

			initializer.setComponent(appComponent);
			ThreadManager.getInstance().runInBackground(initializer);

			finishedComponents.add(type);
		}

		for (Class<? extends AppComponent> type : finishedComponents) {
			this.appLazyInitializers.remove(type);
		}
	}

	/**
	 * Mirror of runStandardLazyInitializers for TermsOfUseAcceptedLazyInitializer entries only; it
	 * is reached only through onTermsAccepted.
	 */
	private void runTermsOfUseLazyInitializers() {
		List<Class<? extends AppComponent>> finishedComponents = new LinkedList<>();

		for (Map.Entry<Class<? extends AppComponent>, LazyInitializer<? extends AppComponent>>
			component : this.appLazyInitializers.entrySet()) {

			Class<? extends AppComponent> type = component.getKey();

			LazyInitializer initializer = component.getValue();

			if (!(initializer instanceof TermsOfUseAcceptedLazyInitializer)) {
				continue;
			}

			AppComponent appComponent = this.getAppComponent(type);

			initializer.setComponent(appComponent);
			ThreadManager.getInstance().runInBackground(initializer);

			finishedComponents.add(type);
		}

		for (Class<? extends AppComponent> type : finishedComponents) {
			this.appLazyInitializers.remove(type);
		}
	}

	/**
	 * Turns a missing or mistyped registry entry into IllegalArgumentException naming the
	 * requested class, so asking for a class nobody registered fails here instead of returning
	 * null.
	 */
	private <K, T extends K> T requireComponent(Class<T> type, K component) {
		if (component == null) {
			throw new IllegalArgumentException("No component found for: " + type);
		}

		try {
			return type.cast(component);
		} catch (ClassCastException err) {
			throw new IllegalArgumentException("Component is not setup correctly for: " + type, err);
		}
	}

	/**
	 * Null until initialize has run.
	 */
	public static Product getInstance() {
		return instance;
	}

	/**
	 * Module name to version in registration order; modules sharing a name keep the first position
	 * but the last version.
	 */
	public Map<String, String> getModuleVersions() {
		Map<String, String> versions = new LinkedHashMap<>();

		for (Module module : this.modules) {
			versions.put(
				module.getName(),
				module.getVersion()
			);
		}

		return versions;
	}

	public String getExternalToken() {
		return Sync.getExternalToken();
	}

	public String getExternalUserId() {
		return Sync.getExternalUserId();
	}

	public ProfileTileFactory createProfileTileFactory() {
		return new GenericProfileTileFactory();
	}

	/**
	 * Screen lazy initializers run synchronously on the calling thread the first time their
	 * component is requested, then are removed, so later calls return directly. Example: two
	 * threads asking for the detail component at once; the lock makes the second wait and then
	 * find the entry already gone.
	 */
	public final <T extends ScreenComponent> T getScreenComponent(Class<T> type) {
		ScreenComponent component = this.requireComponent(type, this.screenComponents.get(type));

		synchronized (this.screenLazyInitializers) {
			LazyInitializer initializer = this.screenLazyInitializers.get(type);

			if (initializer != null) {
				initializer.setComponent(component);
				initializer.run();

				this.screenLazyInitializers.remove(type);
			}

			return (T) component;
		}
	}

	public SearchResultsFragmentFactory createSearchResultsFragmentFactory() {
		return new AzimovSearchResultsFragmentFactory();
	}

	@Deprecated
	public IShareScheduleSource createShareScheduleSource() {
		return new FriendShareScheduleSource();
	}

	public UrlAuthReplacer createUrlAuthReplacer() {
		return new UrlAuthReplacer();
	};

	/**
	 * Proceeds only when the terms use case reports nothing pending. termsHandled is checked
	 * second, so a call while terms are still pending leaves it unset and a later call can still
	 * start the initializers, while getAndSet lets only the first qualifying caller through.
	 */
	public void onTermsAccepted() {
		if ((!this.getScreenComponent(TosComponent.class).createUseCase().isTermsOfServicePending())
			&& (!this.termsHandled.getAndSet(true))) {
			this.runTermsOfUseLazyInitializers();
		}
	}

	/**
	 * Order: notification channel, onRelease to app components, standard app initializers, then
	 * screen path registration (which needs the NavigationComponent), the onScreensReady hook,
	 * background detail section loading, and finally a terms check that starts terms-of-use
	 * initializers at once if no terms are pending.
	 */
	public void onAppStart() {
		this.createNotificationChannel();

		this.notifyAppComponents();
		this.runStandardLazyInitializers();

		this.registerScreenPaths();
		this.onScreensReady();

		this.scheduleDetailSectionLoad();
		this.onTermsAccepted();
	}

	/**
	 * For each screen component, after onRelease its path is mapped to its fragment's class name
	 * for Nav and to its menu item inflater in the navigation factory. Throws
	 * IllegalArgumentException if no NavigationComponent is registered.
	 */
	private void registerScreenPaths() {
		NavigationComponent navigationComponent = this.getAppComponent(NavigationComponent.class);

		for (ScreenComponent component : this.screenComponents.values()) {
			component.onRelease();

			Nav.register(component.getPath(), component.getFragment().getClass().getName());
			navigationComponent.getMenuItemViewHolderFactory().register(component.getPath(), component.getMenuItemInflater());
		}
	}

	protected final void registerAppComponent(Class<? extends AppComponent> type,
											  AppComponent component) {
		this.appComponents.put(type, component);
	}

	/**
	 * The map key is the Java class of the bundle's Kotlin class, and the lazy initializer is
	 * filed under the same key. The component is cast to AppComponent, so a bundle holding
	 * anything else throws ClassCastException here; modules returning null offer no app
	 * components.
	 */
	protected void registerModuleComponents() {
		for (Module module : this.modules) {
			ComponentBundle[] componentBundles = module.getAppComponents();

			if (componentBundles == null) {
				continue;
			}

			for (ComponentBundle componentBundle : componentBundles) {
				this.registerAppComponent(
					JvmClassMappingKt.getJavaClass(componentBundle.getKClass()),
					(AppComponent) componentBundle.getComponent()
				);

				LazyInitializer lazyInitializer = componentBundle.getLazyInitializer();

				if (lazyInitializer != null) {
					this.registerAppLazyInitializer(
						JvmClassMappingKt.getJavaClass(componentBundle.getKClass()),
						lazyInitializer
					);
				}
			}
		}
	}

	/**
	 * Overridable; the base adds a Sentry reporter bound to the application context.
	 */
	protected void setupCrashReporting(CrashReportManager crashReportManager) {
		crashReportManager.addCrashReporter(new SentryCrashReporter(this.context));
	}

	/**
	 * Built on the shared ThreadManager executor.
	 */
	protected CrashReportManager createCrashReportManager() {
		return new DefaultCrashReportManager(ThreadManager.getInstance().getExecutor());
	}

	/**
	 * Called from the background detail load; passes each module's section builders, keyed by
	 * name, to the factory in module order, skipping modules that return null.
	 */
	protected void registerDetailSections(DetailSectionProviderFactory sectionProviderFactory) {
		for (Module module : this.modules) {
			 Map<String, Function3<Cursor, DetailsView, DataObject, DetailsSection>> sectionBuilders =
				 module.getDetailsSectionBuilders();

			 if (sectionBuilders == null) {
			 	continue;
			 }

			 for (Map.Entry<String, Function3<Cursor, DetailsView, DataObject, DetailsSection>>
				 sectionBuilder : sectionBuilders.entrySet()
			 ) {
				 sectionProviderFactory.registerSectionProvider(
				 	sectionBuilder.getKey(),
				 	sectionBuilder.getValue()
				 );
			 }
		}
	}

	/**
	 * The base runs r at once on the calling thread.
	 */
	public void runWithLoader(Runnable r, Loader loader) {
		r.run();
	}

	/**
	 * Besides keeping the module, records its version as a crash report attribute under the
	 * lowercased name, e.g. a module named Push sets push_module_version.
	 */
	protected final void registerModule(Module module) {
		this.modules.add(module);
		this.crashReportManager.setAttribute(
			module.getName().toLowerCase() + "_module_version", module.getVersion()
		);

		com.selbero.azimov.util.Log.info(TAG, "Registered " +
			module.getName() + " (" +
			module.getVersion() + ")"
		);
	}

	/**
	 * Core, push and beacon modules, in that order, which sets the iteration order for all later
	 * module loops.
	 */
	protected void registerDefaultModules() {
		this.registerModule(new CoreModule(this.context, this));
		this.registerModule(new PushModule(this.context, this));
		this.registerModule(new com.pritelor.beacon.BeaconModule(this.context, this));
	}

	public AccessRestrictionValidator createAccessRestrictionValidator() {
		return AccessRestrictionValidatorFactory.create();
	}

	protected final void registerScreenComponent(Class<? extends ScreenComponent> type,
												 ScreenComponent component) {

		this.screenComponents.put(type, component);
	}

	/**
	 * Unlike getScreenComponent, runs no initializer; app initializers are started only by
	 * onAppStart and onTermsAccepted.
	 */
	public final <T extends AppComponent> T getAppComponent(Class<T> type) {
		AppComponent component = this.requireComponent(type, this.appComponents.get(type));
		return (T) component;
	}

	public AttendeeApi createAttendeeApi() {
		return new AttendeeApiWithUsernamePassword();
	}

	/**
	 * Same pattern as registerModuleComponents for screen components; their lazy initializers go
	 * to the screen map and run on the first getScreenComponent for that class.
	 */
	protected void registerScreenComponents() {
		for (Module module : this.modules) {
			ComponentBundle[] componentBundles = module.getScreenComponents();

			if (componentBundles == null) {
				continue;
			}

			for (ComponentBundle componentBundle : componentBundles) {
				this.registerScreenComponent(
					JvmClassMappingKt.getJavaClass(componentBundle.getKClass()),
					(ScreenComponent) componentBundle.getComponent()
				);

				LazyInitializer lazyInitializer = componentBundle.getLazyInitializer();

				if (lazyInitializer != null) {
					this.registerScreenLazyInitializer(
						JvmClassMappingKt.getJavaClass(componentBundle.getKClass()),
						lazyInitializer
					);
				}
			}
		}
	}

	/**
	 * Empty hooks for subclasses: onComponentsReady runs at the end of the constructor,
	 * onModulesReady and onReady at the end of initialize, onScreensReady in onAppStart after
	 * screen paths are registered.
	 */
	protected void onModulesReady() {

	}

	protected void onComponentsReady() {

	}

	protected void onReady() {

	}

	protected void onScreensReady() {

	}

	/**
	 * The registered modules, name to class name, in registration order (debug screen).
	 */
	public java.util.Map<String, String> getModules() {
		java.util.Map<String, String> names = new java.util.LinkedHashMap<>();
		for (Module module : this.modules) {
			// Modules sharing a name keep the class of the last one registered.
			names.put(module.getName(), module.getClass().getName());
		}
		return names;
	}

	public BarcodeScannerFactory createBarcodeScannerFactory() {
		return new GenericBarcodeScannerFactory();
	}

	/**
	 * A later initializer for the same class replaces the earlier one.
	 */
	protected final <T extends AppComponent> void registerAppLazyInitializer(
		Class<T> type, LazyInitializer<T> initializer
	) {
		this.appLazyInitializers.put(type, initializer);
	}

	/**
	 * The Nav travels in the fragment arguments so it is still there when the system recreates the
	 * fragment.
	 */
	public DialogFragment createBarcodeViewerDialog(Nav nav) {
		BarcodeViewerDialogFragment viewerDialogFragment = new BarcodeViewerDialogFragment();

		Bundle arguments = new Bundle();
		NavUtil.putNav(nav, arguments);

		viewerDialogFragment.setArguments(arguments);

		return viewerDialogFragment;
	}

	protected final <T extends ScreenComponent> void registerScreenLazyInitializer(
		Class<T> type, LazyInitializer<T> initializer
	) {
		this.screenLazyInitializers.put(type, initializer);
	}

	public final CrashReportManager getCrashReportManager() {
		return this.crashReportManager;
	}

	/**
	 * Arrays.asList gives a fixed-size list, so callers cannot add to it; the media controller is
	 * given the activity's R.id.x1 view.
	 */
	public Collection<LifeCycleObserver> createLifeCycleObservers(Activity activity) {
		return Arrays.<LifeCycleObserver>asList(
			new LogoutController(activity),
			new GenericAzimovMediaController(activity, activity.findViewById(R.id.x1), this)
		);
	}

	public EventAdapter createDetailEventAdapter(
		FragmentActivity activity, View.OnClickListener clickListener
	) {
		return new DetailEventAdapter(activity, clickListener);
	}

	public GetDocumentsRequest createGetDocumentsRequest() {
		return new GetDocumentsRequest();
	}

	public EventAdapter createEventAdapter(
		FragmentActivity activity, Cursor cursor, View.OnClickListener clickListener
	) {
		return new EventAdapter(activity, cursor, clickListener);
	}

	public EventAdapter createEventDetailAdapter(
		FragmentActivity activity, View.OnClickListener clickListener
	) {
		return new EventDetailEventAdapter(activity, clickListener);
	}

	/**
	 * A new VotingConfiguration is read on every call, so the choice follows its enabled state at
	 * that moment.
	 */
	public IFavoriteFactory createFavoriteFactory() {
		VotingConfiguration votingConfiguration = new VotingConfiguration();

		if (votingConfiguration.isEnabled()) {
			return new VotingFavoriteFactory();
		} else {
			return new DefaultFavoriteFactory();
		}
	}

	public IFavoriteIconFactory createFavoriteIconFactory() {
		return new FavoriteIconFactory();
	}

	public FavoriteSyncApi createFavoriteSyncApi() {
		return new FavoriteSyncApi();
	}

	public EventAdapter createFavoritesEventsAdapter(
		FragmentActivity activity, Cursor cursor, View.OnClickListener clickListener
	) {
		return new FavoritesEventsAdapter(activity, cursor, clickListener);
	}

	public Fragment createFavoritesFragment() {
		return new Favorites_EventsList_F();
	}

	public FeedbackList_F createFeedbackFragment() {
		return new FeedbackList_F();
	}

	/**
	 * Returns the shared instance, unlike createFavoriteSyncApi, which builds a new one per call.
	 */
	public FeedbackSyncApi createFeedbackSyncApi() {
		return FeedbackSyncApi.getInstance();
	}

	public EventAdapter createIndexDetailAdapter(
		FragmentActivity activity, DataObject indexKeys, View.OnClickListener clickListener
	) {
		return new IndexDetailEventAdapter(activity, indexKeys, clickListener);
	}

	public FavoriteListItem createFavoriteListItem(Meeting meeting, FragmentActivity activity) {
		return new MeetingFavoriteListItem(meeting, activity);
	}

	/**
	 * The base supplies no registration API, status or meeting adapter and returns null; callers
	 * get null unless a subclass overrides these.
	 */
	public RegistrationApi createRegistrationApi() {
		return null;
	}

	public com.selbero.azimov.services.RegistrationSession.RegistrationStatus createRegistrationStatus(Context context, Event event) {
		return null;
	}

	public MeetingAdapter createMeetingAdapter() {
		return null;
	}
}
