/*
 * Holds the column names and the creation statement of the events table. EventStore imports these
 * constants for its inserts, updates and cursor reads, so renaming one changes both the schema and
 * every query that uses it.
 */
package com.pritelor.multievent.data

/**
 * The events table of the app database (app.db): one row per event of a cluster, keyed by the app
 * code the cluster guide was fetched with and the event id. AppDatabaseHelper creates it and adds
 * the private_code, private_codes and min_app_version columns to older databases.
 */
class AppDatabaseEventsTable {
    companion object {
        const val TABLE_NAME = "events"

        /**
         * Together with id this forms the primary key, so the same event id can be stored once per
         * app code.
         */
        const val COLUMN_APP_CODE = "app_code"
        const val COLUMN_ID = "id"
        const val COLUMN_TITLE = "title"
        /**
         * Start and end hold ISO zoned date-time text written by EventStore, with both offset and
         * zone id, so parsing gives back the same zone.
         */
        const val COLUMN_START_DATE_TIME = "start_date_time"
        const val COLUMN_END_DATE_TIME = "end_date_time"
        /**
         * Holds a zone id text, read back with ZoneId.of.
         */
        const val COLUMN_TIME_ZONE = "time_zone"
        const val COLUMN_CITY = "city"
        const val COLUMN_COUNTRY = "country"
        /**
         * Latitude and longitude are nullable REAL columns, and a NULL value is read back as null.
         */
        const val COLUMN_LATITUDE = "latitude"
        const val COLUMN_LONGITUDE = "longitude"
        const val COLUMN_IMAGE = "image"
        const val COLUMN_THUMB_IMAGE = "thumb_image"
        const val COLUMN_BACKGROUND_IMAGE = "background_image"
        const val COLUMN_DESCRIPTION = "description"
        const val COLUMN_WEBSITE = "website"
        const val COLUMN_VENUE = "venue"
        /**
         * The integer flags default to 0 and are written as 1 or 0; EventStore reads any non-zero
         * value as true and NULL as false.
         */
        const val COLUMN_ACTIVE = "active"
        const val COLUMN_ORIGINAL_ID = "original_id"
        const val COLUMN_ORIGINAL_CODE = "original_code"
        const val COLUMN_REGISTRATION_LINK = "registration_link"
        const val COLUMN_PASSWORD_RESET_PAGE_URL = "password_reset_page_url"
        const val COLUMN_AUTH_URL = "auth_url"
        const val COLUMN_AUTH_TOKEN = "auth_token"
        const val COLUMN_LOGIN_REQUIRED = "login_required"
        const val COLUMN_EXTRA = "extra"
        const val COLUMN_MAGIC_LINK_ENABLED = "magic_link_enabled"
        /**
         * Milliseconds since the epoch, or NULL when the event has no access date; saveEvents
         * carries a stored value over when a refreshed event has none.
         */
        const val COLUMN_ACCESS_DATE = "access_date"
        const val COLUMN_FEATURED = "featured"
        const val COLUMN_PRIVATE_CODE = "private_code"
        /**
         * JSON array text of the codes; EventStore writes [] for an empty set and reads empty text
         * or NULL as no codes.
         */
        const val COLUMN_PRIVATE_CODES = "private_codes"
        /**
         * CREATE TABLE IF NOT EXISTS does nothing when the table already exists, so a column added
         * after this one needs its own ALTER TABLE for databases that already exist.
         */
        const val COLUMN_MIN_APP_VERSION = "min_app_version"

        /**
         * The statement that creates the table with every column of the current version.
         */
        const val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            COLUMN_APP_CODE + " TEXT NOT NULL, " +
            COLUMN_ID + " TEXT NOT NULL, " +
            COLUMN_TITLE + " TEXT, " +
            COLUMN_START_DATE_TIME + " TEXT NOT NULL, " +
            COLUMN_END_DATE_TIME + " TEXT NOT NULL, " +
            COLUMN_TIME_ZONE + " TEXT NOT NULL, " +
            COLUMN_CITY + " TEXT, " +
            COLUMN_COUNTRY + " TEXT, " +
            COLUMN_LATITUDE + " REAL, " +
            COLUMN_LONGITUDE + " REAL, " +
            COLUMN_IMAGE + " TEXT, " +
            COLUMN_THUMB_IMAGE + " TEXT, " +
            COLUMN_BACKGROUND_IMAGE + " TEXT, " +
            COLUMN_DESCRIPTION + " TEXT, " +
            COLUMN_WEBSITE + " TEXT, " +
            COLUMN_VENUE + " TEXT, " +
            COLUMN_ACTIVE + " INTEGER NOT NULL DEFAULT 0, " +
            COLUMN_ORIGINAL_ID + " TEXT, " +
            COLUMN_ORIGINAL_CODE + " TEXT, " +
            COLUMN_REGISTRATION_LINK + " TEXT, " +
            COLUMN_PASSWORD_RESET_PAGE_URL + " TEXT, " +
            COLUMN_AUTH_URL + " TEXT, " +
            COLUMN_AUTH_TOKEN + " TEXT, " +
            COLUMN_LOGIN_REQUIRED + " INTEGER NOT NULL DEFAULT 0, " +
            COLUMN_EXTRA + " TEXT, " +
            COLUMN_MAGIC_LINK_ENABLED + " INTEGER NOT NULL DEFAULT 0, " +
            COLUMN_ACCESS_DATE + " INTEGER, " +
            COLUMN_FEATURED + " INTEGER NOT NULL DEFAULT 0, " +
            COLUMN_PRIVATE_CODE + " TEXT, " +
            COLUMN_PRIVATE_CODES + " TEXT, " +
            COLUMN_MIN_APP_VERSION + " TEXT, " +
            "PRIMARY KEY (" + COLUMN_APP_CODE + ", " + COLUMN_ID + "))"
    }
}
