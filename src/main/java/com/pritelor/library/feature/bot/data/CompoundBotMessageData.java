package com.pritelor.library.feature.bot.data;

import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines an abstract compound bot message, a message whose data is a
 * group of typed data items.
 */

public abstract class CompoundBotMessageData implements BotMessageData {

    /**
     * A JSONException is swallowed, so malformed data leaves the items as they were; null data is
     * a no-op.
     */
    @Override
    public final void deserialize(String data) {
        try {
            new CompoundBotMessageData.Creator(this).parse(data);
        } catch (JSONException ex) {
            // ignore nothing to do
        }
    }

    public List<CompoundDataItem> getItems() {
        return Collections.emptyList();
    }

    public List<CompoundDataItem> getItemsOfType(
            CompoundDataType compoundDataType) {
        return Collections.emptyList();
    }

    /**
     * Always writes the "all" form, so data first read from the per-type FEED_ keys comes back as
     * "all" on the next serialize.
     */
    @Override
    public final String serialize() {
        return new CompoundBotMessageData.Creator(this).toJsonString();
    }

    protected void setItems(List<CompoundDataItem> items) {
        // not implemented
    }

    /**
     * Defines a creator class that will parse compound data items for a
     * data item type.
     */
    public static final class Creator {

        /**
         * Items are read and written only through the owner's getItems and setItems.
         */
        private final CompoundBotMessageData owner;

        /**
         * Constructs a new instance.
         *
         * @param owner the owner
         */
        Creator(CompoundBotMessageData owner) {
            this.owner = owner;
        }

        /**
         * Parses id only compound data items from the given array and
         * adds them to the items provided. These items are parsed from
         * the per type message format.
         *
         * @param compoundDataType the compound data item type
         * @param array the array carrying the data item ids
         * @param allItems the output list to add items to
         */
        private void parseIdItems(
                CompoundDataType compoundDataType,
                final JSONArray array,
                List<CompoundDataItem> allItems
        ) {
            // A missing key gives a null array, which adds nothing.
            if (array == null) {
                return;
            }

            for (int index = 0; index < array.length(); index++) {
                try {
                    // A non-numeric entry is logged and skipped, so one bad id does not drop the
                    // others.
                    long id = array.getLong(index);
                    allItems.add(new CompoundDataItem(compoundDataType, id));
                } catch (JSONException ex) {
                    Log.verbose("BotMessageData", ex.getMessage());
                }
            }
        }

        /**
         * Parses all the items in the array provided into appropriate
         * compound data items.
         *
         * @param array the json array of the data items
         * @return the data items
         */
        private List<CompoundDataItem> parseItems(final JSONArray array) {
            List<CompoundDataItem> dataItems = new ArrayList<>();
            if (array == null) {
                return dataItems;
            }

            for (int index = 0; index < array.length(); index++) {
                try {
                    JSONObject json = array.getJSONObject(index);
                    // Each entry needs "type" and "id". The type must match a CompoundDataType
                    // constant name, as written by toJsonArray. An unknown name makes valueOf
                    // throw IllegalArgumentException, which skips only that entry.
                    String typeStr = json.getString("type");
                    long id = json.getLong("id");

                    dataItems.add(new CompoundDataItem(
                            CompoundDataType.valueOf(typeStr), id));
                } catch (JSONException | IllegalArgumentException ex) {
                    Log.verbose("BotMessageData", ex.getMessage());
                }
            }

            return dataItems;
        }

        /**
         * Converts the items provided into a JSON array.
         *
         * @param dataItems the data items to make into JSON
         * @return the JSON array version of the input
         */
        private JSONArray toJsonArray(List<CompoundDataItem> dataItems) {
            JSONArray array = new JSONArray();
            for (CompoundDataItem dataItem : dataItems) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("type", dataItem.getType().name());
                    json.put("id", dataItem.getId());

                    array.put(json);
                } catch (JSONException ex) {
                    Log.verbose("BotMessageData", ex.getMessage());
                }
            }

            return array;
        }

        /**
         * Parses the string containing all the bot message data items.
         *
         * @param data the data as serialized JSON to parse
         */
        public final void parse(String data) throws JSONException {
            if (data == null) {
                return;
            }

            JSONObject json = new JSONObject(data);
            // When "all" is present it wins and every FEED_ key is ignored.
            JSONArray allItems = json.optJSONArray("all");

            if (allItems != null) {
                owner.setItems(parseItems(allItems));
            } else {
                // Items are grouped by type in this fixed order (session, speaker, artist,
                // exhibitor, entity, location), not in the order of the source document.
                List<CompoundDataItem> dataItems = new ArrayList<>();
                parseIdItems(CompoundDataType.SESSION, json.optJSONArray
                        ("FEED_session"), dataItems);
                parseIdItems(CompoundDataType.SPEAKER, json.optJSONArray
                        ("FEED_speaker"), dataItems);
                parseIdItems(CompoundDataType.ARTIST, json.optJSONArray
                        ("FEED_artist"), dataItems);
                parseIdItems(CompoundDataType.EXHIBITOR, json.optJSONArray
                        ("FEED_exhibitor"), dataItems);
                parseIdItems(CompoundDataType.ENTITY, json.optJSONArray
                        ("FEED_entity"), dataItems);
                parseIdItems(CompoundDataType.LOCATION, json.optJSONArray
                        ("FEED_location"), dataItems);

                owner.setItems(dataItems);
            }
        }

        /**
         * Generates a serialized JSON document containing the items in
         * this data object.
         *
         * @return the JSON document string
         */
        public final String toJsonString() {
            JSONObject root = new JSONObject();
            try {
                // If the put fails, the result is an empty JSON object, "{}".
                root.put("all", toJsonArray(owner.getItems()));
            } catch (JSONException ex) {
                Log.verbose("BotMessageData", ex.getMessage());
            }

            return root.toString();
        }
    }
}
