package com.pritelor.library.feature.bot.domain.compound;

import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.pritelor.library.feature.bot.Config;
import com.pritelor.library.feature.bot.data.BotMessageData;
import com.pritelor.library.feature.bot.data.CompoundBotMessageData;
import com.pritelor.library.feature.bot.data.CompoundDataItem;
import com.pritelor.library.feature.bot.data.CompoundDataType;
import com.pritelor.library.feature.bot.data.GenericCompoundBotMessageData;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Index;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation which assumes the types point to Session, Index, Location, etc. models.
 *
 * We use a number of caches on any data we look up using this method to improve performance
 * {@link androidx.collection.LruCache}'s will auto purge anything we no longer use
 *
 * We also act as a database update listener to clear the caches after a database update so the
 * data stays in sync
 */
public class DefaultCompoundItemFactory implements CompoundItemFactory, Model.OnDatabaseUpdateCompleteListener {

    private final Config config;

    /**
     * The three caches are keyed by serial, one per model kind, so a session and a venue with the
     * same numeric serial never collide. Each holds up to 400 entries, counting every entry as
     * one.
     */
    private LruCache<Long, CompoundBotResult> sessionCache = new LruCache<>(400);
    /**
     * Speakers, artists, exhibitors and entities share this cache under the serial alone, so an
     * entry keeps the type string it was first built with.
     */
    private LruCache<Long, CompoundBotResult> indexCache = new LruCache<>(400);
    private LruCache<Long, CompoundBotResult> venueCache = new LruCache<>(400);

    public DefaultCompoundItemFactory(Config config) {
        this.config = config;
    }

    /**
     * Handles adding all items from a {@link CompoundBotMessageData} to the list
     * of {@link CompoundBotResult}s to display. This should be called in situations where
     * we don't have a keyword to filter by.
     * @param results of compound bot results
     * @param compoundData  the data to convert
     */
    private void addResultsFromItems(List<CompoundBotResult> results, CompoundBotMessageData compoundData) {
        // Results keep the order of the items. An item whose type has no case below, or whose
        // model yields no result, is dropped, so the list can be shorter than the items.
        for (CompoundDataItem item : compoundData.getItems()) {
            long id = item.getId();
            // each item in a response should have an id and a type
            CompoundBotResult result = null;
            switch (item.getType()) {
                case SESSION:
                    result = getSessionResult(new Event(id));
                    break;
                case SPEAKER:
                    result = getIndexResult("speaker", new Index(id));
                    break;
                case ARTIST:
                    result = getIndexResult("artist", new Index(id));
                    break;
                case EXHIBITOR:
                    result = getIndexResult("exhibitor", new Index(id));
                    break;
                case ENTITY:
                    result = getIndexResult("entity", new Index(id));
                    break;
                case LOCATION:
                    result = getVenueResult(new Venue(id));
                    break;
            }
            if (result != null) {
                results.add(result);
            }
        }
    }

    /**
     * Handles filter the items in the {@link CompoundBotMessageData} to only display those items
     * that match a particular keyword.
     * @param results of compound bot results
     * @param type  type of compound keyword to filter by
     * @param compoundData the items to filter
     */
    private void addResultsForType(List<CompoundBotResult> results, String type, CompoundBotMessageData compoundData) {
        // The type comes from the intent map in the config. Only items of the matching data type
        // are kept. A value other than these six adds nothing, which leaves the list empty.
        switch (type) {
            case "session":
                results.addAll(
                        getSessionResults(compoundData.getItemsOfType(CompoundDataType.SESSION))
                );
                break;
            case "speaker":
                results.addAll(
                        getIndexResults(type, compoundData.getItemsOfType(CompoundDataType.SPEAKER))
                );
                break;
            case "artist":
                results.addAll(
                        getIndexResults(type, compoundData.getItemsOfType(CompoundDataType.ARTIST))
                );
                break;
            case "exhibitor":
                results.addAll(
                        getIndexResults(type, compoundData.getItemsOfType(CompoundDataType.EXHIBITOR))
                );
                break;
            case "entity":
                results.addAll(
                        getIndexResults(type, compoundData.getItemsOfType(CompoundDataType.ENTITY))
                );
                break;
            case "location":
                results.addAll(
                        getVenueResults(compoundData.getItemsOfType(CompoundDataType.LOCATION))
                );
                break;
        }
    }

    /**
     * Creates an actual {@link CompoundBotResult} for a specific Index object
     * @param type  the type of this result
     * @param index an Index model
     * @return a {@link CompoundBotResult}
     */
    private CompoundBotResult getIndexResult(String type, Index index) {
        CompoundBotResult result = indexCache.get(index.getSerial());
        // A cached result is returned as is. Otherwise a result is built only when the model has a
        // serial, and null is returned for callers to drop.
        if (result == null && index.hasSerial()) {
            // The picture uri prefers the URL and falls back to the description. When both are
            // empty, pictureUri is null.
            String description = index.getUrl();
            if (TextUtils.isEmpty(description)) {
                description = index.getDescription();
            }
            Uri pictureUri = Util.isNotEmpty(description) ? Uri.parse(description) : null;
            Uri uri = Uri.parse(new Nav(index).buildUrl(true));
            result = new GenericCompoundBotResult(index.getSerial(), type, index.name(), index.getSubtitle(), pictureUri, uri);
            indexCache.put(index.getSerial(), result);
        }
        return result;
    }

    private List<CompoundBotResult> getIndexResults(String type, List<CompoundDataItem> items) {
        List<CompoundBotResult> results = new ArrayList<>();
        for (CompoundDataItem item : items) {
            if (item != null) {
                CompoundBotResult result = getIndexResult(type, new Index(item.getId()));
                if (result != null) {
                    results.add(result);
                }
            }
        }
        return results;
    }

    /**
     * Creates an actual {@link CompoundBotResult} for a specific Event object
     * @param event an Event model
     * @return a {@link CompoundBotResult}
     */
    private CompoundBotResult getSessionResult(Event event) {
        CompoundBotResult result = sessionCache.get(event.getSerial());
        if (result == null && event.hasSerial()) {
            String description = event.getUrl();
            if (TextUtils.isEmpty(description)) {
                description = event.getDescription();
            }
            Uri pictureUri = Util.isNotEmpty(description) ? Uri.parse(description) : null;
            Uri uri = Uri.parse(new Nav(event).buildUrl(true));
            // The venue label falls back to the config default text when the event has no venue
            // serial or the venue name is empty.
            Venue venue = new Venue(event.getVenueId());
            String venueName = null;
            if (venue.hasSerial()) {
                venueName = venue.name();
            }
            if (TextUtils.isEmpty(venueName)) {
                venueName = config.getDefaultText();
            }
            result = new SessionCompoundBotResult(
                    event.getSerial(),
                    event.name(),
                    event.getStartDate(),
                    event.getEndDate(),
                    venueName,
                    pictureUri,
                    uri,
                    event.isRegistrationRequired()
            );
            sessionCache.put(event.getSerial(), result);
        }

        return result;
    }

    private List<CompoundBotResult> getSessionResults(List<CompoundDataItem> items) {
        List<CompoundBotResult> results = new ArrayList<>();
        for (CompoundDataItem item : items) {
            // The caller already filters by type. This check also drops non-session items if a
            // mixed list is passed.
            if (item != null && item.getType() == CompoundDataType.SESSION) {
                CompoundBotResult result = getSessionResult(new Event(item.getId()));
                if (result != null) {
                    results.add(result);
                }
            }
        }
        return results;
    }

    /**
     * Creates an actual {@link CompoundBotResult} for a specific Venue object
     * @param venue a Venue model
     * @return a {@link CompoundBotResult}
     */
    private CompoundBotResult getVenueResult(Venue venue) {
        CompoundBotResult result = venueCache.get(venue.getSerial());
        if (result == null && venue.hasSerial()) {
            String description = venue.getUrl();
            if (TextUtils.isEmpty(description)) {
                description = venue.getDescription();
            }
            Uri pictureUri = Util.isNotEmpty(description) ? Uri.parse(description) : null;
            Uri uri = Uri.parse(new Nav(venue).buildUrl(true));
            String name = venue.name();
            // A venue with an empty name still gets the default text as its label.
            if (TextUtils.isEmpty(name)) {
                name = config.getDefaultText();
            }
            result = new GenericCompoundBotResult(venue.getSerial(), "location", name, venue.getSubtitle(), pictureUri, uri);
            venueCache.put(venue.getSerial(), result);
        }

        return result;
    }

    private List<CompoundBotResult> getVenueResults(List<CompoundDataItem> items) {
        List<CompoundBotResult> results = new ArrayList<>();
        for (CompoundDataItem item : items) {
            if (item != null) {
                CompoundBotResult result = getVenueResult(new Venue(item.getId()));
                if (result != null) {
                    results.add(result);
                }
            }
        }
        return results;
    }

    @Override
    public List<CompoundBotResult> resolveResults(String intent, BotMessageData compoundData) {
        // Data that is not compound gives an empty list, never null.
        ArrayList<CompoundBotResult> results = new ArrayList<>();
        if (compoundData instanceof CompoundBotMessageData) {
            CompoundBotMessageData compoundBotMessageData = (CompoundBotMessageData)compoundData;
            // An intent with no mapping, or with an empty one, shows every item. A mapped intent
            // shows only its own type.
            String type = config.getCompoundIntentMap().get(intent);
            if (Util.isNotEmpty(type)) {
                addResultsForType(results, type, compoundBotMessageData);
            } else {
                addResultsFromItems(results, compoundBotMessageData);
            }
        }

        return results;
    }

    @Override
    public CompoundBotMessageData toCompoundData(List<CompoundBotResult> results) {
        List<CompoundDataItem> items = new ArrayList<>();
        // Only the type and id survive the round trip. These type strings must match the ones in
        // addResultsForType. A result with an unknown type is skipped.
        for (CompoundBotResult result : results) {
            CompoundDataType type = null;
            switch (result.getType()) {
                case "session":
                    type = CompoundDataType.SESSION;
                    break;
                case "speaker":
                    type = CompoundDataType.SPEAKER;
                    break;
                case "artist":
                    type = CompoundDataType.ARTIST;
                    break;
                case "exhibitor":
                    type = CompoundDataType.EXHIBITOR;
                    break;
                case "entity":
                    type = CompoundDataType.ENTITY;
                    break;
                case "location":
                    type = CompoundDataType.LOCATION;
                    break;
            }
            if (type != null) {
                items.add(new CompoundDataItem(type, result.getId()));
            }
        }
        return new GenericCompoundBotMessageData(items);
    }

    @Override
    public void onDatabaseUpdateComplete() {
        // clear out caches when the database resyncs
        sessionCache.evictAll();
        // All three caches are cleared together, so names, venues and URLs are rebuilt from the
        // updated data instead of lingering until evicted.
        indexCache.evictAll();
        venueCache.evictAll();
    }
}
