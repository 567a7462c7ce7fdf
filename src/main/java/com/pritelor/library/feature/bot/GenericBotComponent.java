/*
 * Acts as the bot feature's dependency container. It supplies the bot screen's fragment, route and
 * menu item, and builds the stores, use cases, factories and parsers, many of which receive this
 * component in their constructors. Some objects are cached in fields on first request, while
 * others are created anew on every call, so a getter does not always mean a shared instance. The
 * bot store is rebuilt after a model database update, and both stores are rebuilt on attendee
 * logout. Both rebuilds only happen after onRelease has registered the component with the event
 * bus and Model.
 */
package com.pritelor.library.feature.bot;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pritelor.core.navigation.view.viewholder.MenuItemInflater;
import com.pritelor.core.navigation.view.viewholder.MenuItemViewHolder;
import com.pritelor.library.feature.bot.data.BotApiServiceManager;
import com.pritelor.library.feature.bot.data.BotMessageStore;
import com.pritelor.library.feature.bot.data.BotMessageTable;
import com.pritelor.library.feature.bot.data.BotResponseTransformer;
import com.pritelor.library.feature.bot.data.BotStore;
import com.pritelor.library.feature.bot.data.DatabaseBotMessageStore;
import com.pritelor.library.feature.bot.data.DatabaseBotStore;
import com.pritelor.library.feature.bot.data.GenericBotApiServiceManager;
import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContentParser;
import com.pritelor.library.feature.bot.data.additionalcontent.DefaultAdditionalContentParser;
import com.pritelor.library.feature.bot.data.dataprovider.DefaultMessageDataProviderRegistry;
import com.pritelor.library.feature.bot.data.dataprovider.MessageDataProviderRegistry;
import com.pritelor.library.feature.bot.domain.BotMessageTransformerProvider;
import com.pritelor.library.feature.bot.domain.BotUpdateResponseUseCase;
import com.pritelor.library.feature.bot.domain.BotUseCase;
import com.pritelor.library.feature.bot.domain.DefaultBotMessageTransformerProvider;
import com.pritelor.library.feature.bot.domain.DefaultBotUpdateResponseUseCase;
import com.pritelor.library.feature.bot.domain.DefaultBotUseCase;
import com.pritelor.library.feature.bot.domain.DefaultMessageBotUseCase;
import com.pritelor.library.feature.bot.domain.DefaultQueryBotUseCase;
import com.pritelor.library.feature.bot.domain.DefaultSuggestionChipUseCase;
import com.pritelor.library.feature.bot.domain.MessageBotUseCase;
import com.pritelor.library.feature.bot.domain.QueryBotUseCase;
import com.pritelor.library.feature.bot.domain.SuggestionChipUseCase;
import com.pritelor.library.feature.bot.domain.additionalcontent.AdditionalContentTransformer;
import com.pritelor.library.feature.bot.domain.compound.CompoundItemFactory;
import com.pritelor.library.feature.bot.domain.compound.DefaultCompoundItemFactory;
import com.pritelor.library.feature.bot.domain.message.DefaultDomainBotMessageFactory;
import com.pritelor.library.feature.bot.domain.message.DomainBotMessageFactory;
import com.pritelor.library.feature.bot.view.BotFragment;
import com.pritelor.library.feature.bot.view.BotMenuItemVH;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.SqliteDB;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Generic bot component which provides useful default implementations for a bot.
 *
 */
public class GenericBotComponent implements BotComponent, Model.OnDatabaseUpdateCompleteListener {

    /**
     * Cache of api service manager
     */
    private BotApiServiceManager apiServiceManager;

    /**
     * Cache of bot store
     */
    private volatile BotStore botStore;

    /**
     * Cache of bot message store
     */
    private BotMessageStore botMessageStore;

    /**
     * Cache of compound item factory
     */
    private DefaultCompoundItemFactory compoundItemFactory;

    /**
     * Bot config
     */
    private final BotConfig botConfig = new BotConfig();

    /**
     * Cache of update response use case
     */
    private DefaultBotUpdateResponseUseCase updateResponseUseCase;

    /**
     * Cache of MessageDataProviderRegistry
     */
    private MessageDataProviderRegistry messageDataProviderRegistry;

    /**
     * Cache of QueryBotUseCase
     */
    private DefaultQueryBotUseCase queryBotUseCase;

    /**
     * @see ScreenComponent#getFragment()
     */
    @Override
    public Fragment getFragment() {
        // A new fragment is returned on every call; none is kept.
        return new BotFragment();
    }

    /**
     * @see ScreenComponent#getPath()
     */
    @Override
    public String getPath() {
        return "/bot";
    }

    /**
     * @see ScreenComponent#getMenuItemInflater()
     */
    @Override
    public MenuItemInflater getMenuItemInflater() {
        // The method reference adapts createMenuItemViewHolder to MenuItemInflater, so each
        // inflation builds a new holder tied to this component.
        return this::createMenuItemViewHolder;
    }

    /**
     * @see BotComponent#getUpdateResponseUseCase()
     */
    @Override
    public BotUpdateResponseUseCase getUpdateResponseUseCase() {
        // Created on the first request and then reused; neither logout nor a database update
        // resets it.
        if (updateResponseUseCase == null) {
            updateResponseUseCase = new DefaultBotUpdateResponseUseCase();
        }

        return updateResponseUseCase;
    }

    /**
     * Recreate the stores when the attendee logs out.
     */
    @Subscribe
    public void onAttendeeLogout(AttendeeApi.OnAttendeeLogout event) {
        // Both stores are replaced, not cleared. A caller that kept the earlier instance still
        // holds it, and only later getter calls see the new stores.
        botStore = createBotStore();
        // This also re-registers and re-creates the bot_message table in the user data database on
        // each logout.
        botMessageStore = createBotMessageStore();
    }

    /**
     * Register for bus events and database updates.
     */
    @Override
    public void onRelease() {
        // These registrations are made only here. Until onRelease runs, logout events and database
        // updates reach neither this component nor botConfig.
        BusProvider.register(this);
        Model.addDatabaseUpdateListener(this);
        // Registering botConfig lets its cached compound intent map be cleared after each database
        // update.
        Model.addDatabaseUpdateListener(botConfig);
    }

    /**
     * Helper method for creating an instance of BotStore
     *
     * @return
     */
    private synchronized BotStore createBotStore() {
        SqliteDB sqliteDb = Database.getSqliteDb();
        // When no SqliteDB is available, a null database is passed to DatabaseBotStore rather than
        // failing here.
        SQLiteDatabase db = (sqliteDb != null ? sqliteDb.getDatabase() : null);
        return new DatabaseBotStore(db);
    }

    /**
     * Helper method for create bot message store
     *
     * @return an instance of BotMessageStore
     */
    private synchronized BotMessageStore createBotMessageStore() {
        UserData userData = UserData.getInstance();
        // The user data database is used here, not the model database that backs the bot store.
        SQLiteDatabase sqLiteDatabase = userData.getDatabase();

        // Create bot_message table
        registerBotMessageTable(sqLiteDatabase);
        // The table class is registered in user_table_info before createTable is called. This
        // sequence runs on every message store creation.
        userData.createTable(BotMessageTable.INSTANCE);

        // Each message store gets its own new additional content parser.
        return new DatabaseBotMessageStore(sqLiteDatabase, createAdditionalContentParser());
    }

    /**
     * Register the bot message table class for the "bot_message" entry of the user table info.
     *
     * @param sqLiteDatabase
     */
    private void registerBotMessageTable(SQLiteDatabase sqLiteDatabase) {
        try {
            ContentValues cv = new ContentValues();
            // The class column receives the fully qualified runtime class name of
            // BotMessageTable.INSTANCE.
            cv.put("class", BotMessageTable.INSTANCE.getClass().getName());
            sqLiteDatabase.beginTransaction();
            // An UPDATE only changes an existing row named bot_message; if no such row exists,
            // nothing is written.
            sqLiteDatabase.update("user_table_info", cv, "name = ?", new String[]{"bot_message"});
            // Reached only when the update did not throw; otherwise endTransaction in the finally
            // block rolls the change back.
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Helper method for creating bot menu item
     *
     * @param layoutInflater layout inflater
     * @param viewGroup
     *
     * @return
     */
    private MenuItemViewHolder createMenuItemViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Inflated with attachToRoot false, so the view takes the parent's layout params but is
        // not added to the parent here.
        View rootView = layoutInflater.inflate(R.layout.m, viewGroup, false);
        return new BotMenuItemVH(rootView, this);
    }

    /**
     * @see BotComponent#createDomainMessageFactory()
     */
    @Override
    public DomainBotMessageFactory createDomainMessageFactory() {
        // A new factory is built on every call.
        return new DefaultDomainBotMessageFactory(this);
    }

    /**
     * @see BotComponent#getQueryBotUseCase()
     */
    @Override
    public QueryBotUseCase getQueryBotUseCase() {
        // Built once with this component and reused on later calls.
        if (queryBotUseCase == null) {
            queryBotUseCase = new DefaultQueryBotUseCase(this);
        }
        return queryBotUseCase;
    }

    /**
     * @see BotComponent#createResponseTransformer()
     */
    @Override
    public BotResponseTransformer createResponseTransformer() {
        // A new transformer is returned on every call.
        return new BotResponseTransformer();
    }

    /**
     * @see BotComponent#getBotStore()
     */
    @Override
    public BotStore getBotStore() {
        // botStore is volatile, so a store replaced by a database update or logout on another
        // thread is visible here. If it is still null, it is created on demand.
        if (botStore == null) {
            botStore = createBotStore();
        }
        return botStore;
    }

    /**
     * @see BotComponent#getSuggestionChipUseCase()
     */
    @Override
    public SuggestionChipUseCase getSuggestionChipUseCase() {
        // A new instance is returned on every call.
        return new DefaultSuggestionChipUseCase();
    }

    /**
     * @see BotComponent#getBotUseCase()
     */
    @Override
    public BotUseCase getBotUseCase() {
        // A new use case is built on every call, each holding this component.
        return new DefaultBotUseCase(this);
    }

    /**
     * @see BotComponent#createAdditionalContentParser()
     */
    @Override
    public BotAdditionalContentParser createAdditionalContentParser() {
        // A new parser is returned on every call, including the ones built for message stores.
        return new DefaultAdditionalContentParser();
    }

    /**
     * @see BotComponent#getMessageTransformerProvider()
     */
    @Override
    public BotMessageTransformerProvider getMessageTransformerProvider() {
        // A new provider is built on every call.
        return new DefaultBotMessageTransformerProvider(this);
    }

    /**
     * @see BotComponent#getCompoundItemFactory()
     */
    @Override
    public CompoundItemFactory getCompoundItemFactory() {
        // The factory is created and registered with Model only on the first call, so the listener
        // is added once per component.
        if (compoundItemFactory == null) {
            compoundItemFactory = new DefaultCompoundItemFactory(getConfig());
            Model.addDatabaseUpdateListener(compoundItemFactory);
        }
        return compoundItemFactory;
    }

    /**
     * @see BotComponent#getApiServiceManager()
     */
    @Override
    public BotApiServiceManager getApiServiceManager() {
        if (apiServiceManager == null) {
            // Created once and shared, so services registered by BotLazyInitializer remain
            // available to later callers.
            apiServiceManager = new GenericBotApiServiceManager();
        }
        return apiServiceManager;
    }

    /**
     * @see BotComponent#getConfig()
     */
    @Override
    public Config getConfig() {
        // The same BotConfig is returned for the component's lifetime, so all callers share its
        // compound intent cache.
        return botConfig;
    }

    /**
     * @see BotComponent#getMessageDataProviderRegistry()
     */
    @Override
    public MessageDataProviderRegistry getMessageDataProviderRegistry() {
        if (messageDataProviderRegistry == null) {
            DefaultMessageDataProviderRegistry defaultMessageDataProviderRegistry = new DefaultMessageDataProviderRegistry(this);
            // The registry is registered as a database listener before it is stored in the field,
            // and only on the first call.
            Model.addDatabaseUpdateListener(defaultMessageDataProviderRegistry);
            messageDataProviderRegistry = defaultMessageDataProviderRegistry;
        }
        return messageDataProviderRegistry;
    }

    /**
     * @see BotComponent#createAdditionalContentTransformer()
     */
    @Override
    public AdditionalContentTransformer createAdditionalContentTransformer() {
        // A new transformer is returned on every call.
        return new AdditionalContentTransformer();
    }

    /**
     * @see BotComponent#getMessageBotUseCase()
     */
    @Override
    public MessageBotUseCase getMessageBotUseCase() {
        // A new use case is built on every call, even though it is documented as a getter.
        return new DefaultMessageBotUseCase(this);
    }

    /**
     * @see Model.OnDatabaseUpdateCompleteListener#onDatabaseUpdateComplete()
     */
    @Override
    public void onDatabaseUpdateComplete() {
        // force re-creation of bot store instance
        botStore = createBotStore();
    }

    /**
     * @see BotComponent#getBotMessageStore()
     */
    @Override
    public BotMessageStore getBotMessageStore() {
        if (botMessageStore == null) {
            // Creating the store also registers and creates the bot_message table, so the first
            // call does database work.
            botMessageStore = createBotMessageStore();
        }
        return botMessageStore;
    }
}
