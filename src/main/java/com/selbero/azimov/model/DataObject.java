/*
 * Base class for objects stored as rows in the shared SqliteDB returned by Database.getSqliteDb(),
 * with subclasses supplying the table, type name and type code. Static factories map type names,
 * table names and short type codes to subclass instances, and static helpers run raw SQL for
 * single values or build the discover queries. Instance accessors read single columns of the row
 * whose serial matches this object through getDatabase(), while name, description, url and valid
 * are filled lazily by the subclass's load() via ensureLoaded(). Loader builders assemble SqlQuery
 * text for categories, parents, related objects and data extensions, and parseTemplate rewrites
 * {:column:} placeholders using those same accessors. RowQuery gives subclasses a reusable
 * single-row hydrate step.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.AgendaObj;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.LegacyFavoritesUtil;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Base class for objects that are represented in the database
 */
@SuppressWarnings( { "WeakerAccess", "unused", "SameParameterValue" } )
public abstract class DataObject {
	// Row id in getTableName(); the no-arg constructor sets it to -1, and every per-row query
	// binds it as the "serial = ?" argument.
	protected long serial;
	// Starts true; isValid() returns it only after ensureLoaded() has run load(), so a subclass's
	// load can change it first.
	protected boolean valid = true;
	// name, description and url are expected to be set by load(); their getters call
	// ensureLoaded() before reading them.
	protected String name;
	protected String description;
	protected String url;
	// Cache for getOriginalSerial(); it is only kept when non-empty, so an empty value is queried
	// again on the next call.
	protected String originalSerial;

	// Set to true before load() runs and cleared by invalidate(), so the next getter reloads.
	boolean loaded = false;

	// A serial of -1 marks an object that is not tied to a row yet.
	protected DataObject() {
		this.loaded = false;
		this.serial = -1;
	}

	public DataObject ( long serial ) {
		this.serial = serial;
	}

	// Unknown type names give null; for example ofType("venue", 7) returns new Venue(7). The
	// "advertising_banners" case narrows the serial to int for AdOld. A null type throws, as
	// switching on a null String does.
	public static DataObject ofType( String type, long serial ) {
		DataObject returnObject;

		switch( type ) {
			case "event":
				returnObject = new Event( serial );
				break;
			case "event_type":
				returnObject = new Index( serial );
				break;
			case "venue" :
				returnObject = new Venue( serial );
				break;
			case "attendee" :
				returnObject = new Attendee( serial );
				break;
			case "advertising_banners":
				returnObject = new AdOld ( (int) serial );
				break;
			default:
				returnObject = null;
		}

		return returnObject;
	}

	/**
	 * Given a table name and serial return the corresponding object.
	 * @param table the table name (slashes are removed)
	 * @param serial the serial
	 * @return return the DataObject
	 */
	public static DataObject fromTableName( String table, long serial ) {
		// Slashes are stripped so a path-like name such as "/event/" matches the case "event".
		table = table.replace("/", "");

		// Singular, plural and category spellings collapse onto one class each; "messages" also
		// yields an Attendee, and any other name returns null.
		switch( table ) {
			case"event" : {
				return new Event( serial );
			}
			case "index" :
			case "event_type" : {
				return new Index( serial );
			}
			case "venue" : {
				return new Venue( serial );
			}
			case "index_category" :
			case "index_categories" :
			case "indexes" : {
				return new IndexCategory( serial );
			}
			case "event_category" :
			case "event_categories" :
			case "events" : {
				return new EventCategory( serial );
			}
			case "venue_category" :
			case "venue_categories" :
			case "venues" : {
				return new VenueCategory( serial );
			}
			case "meeting" : {
				return new Meeting( serial );
			}
			case "attendee":
			case "messages": {
				return new Attendee( serial );
			}
		}

		return null;
	}

	// The codes here are the same values that queryDiscoverLinks joins on (type='e' to event, 'et'
	// to event_type, 'v' to venue, 'ad' to advertising_banners); an unknown code is logged and
	// null is returned.
	public static DataObject byTypeCode( String code, long serial ) {
		switch ( code ) {
			case "e" :
				return new Event( serial );
			case "et" :
				return new Index( serial );
			case "v" :
				return new Venue( serial );
			case "a" :
				return new Attendee( serial );
			case "ad" :
				return new AdOld( serial );
			default:
		}

		Log.debug( "DataObject", "Object type unknown: " + code );
		return null;
	}

	// Turns an outside id into the local serial by delegating to each subclass's own lookup, after
	// stripping slashes as fromTableName does; unknown tables give -1 and a null table throws on
	// replace.
	public static long getSerialsTable(String table, String serialId ) {
		table = table.replace("/", "");
		switch (table) {
			case "event":
				return Event.findSerial( serialId );
			case "index":
			case "event_type":
				return Index.findSerialByName( serialId );
			case "venue" :
				return Venue.getSerialByOriginal( serialId );
			case "attendee":
			case "messages":
				return Attendee.getSerialByOriginal( serialId );
			case "meeting" :
				return Meeting.findIdByOriginalId( serialId );
		}
		return -1;
	}

	// The type is mapped onto a fixed table name, so only these four names can reach the SQL; a
	// null argument or any other type returns -1 without querying.
	public static long findSerialInTable( String type, String originalSerial ) {
		if ( type != null && originalSerial != null ) {
			String table = null;
			switch( type ) {
				case "event":
					table = "event";
					break;
				case "venue":
					table = "venue";
					break;
				case "attendee":
					table = "attendee";
					break;
				case "event_type":
					table = "event_type";
					break;
			}

			if ( table != null ) {
				// quotes are doubled so the value stays inside the SQL string literal
				return getSettingLong( "SELECT serial FROM " + table + " WHERE original_serial = '" + originalSerial.replace( "'", "''" ) + "'", -1l );
			}
		}

		return -1;
	}

	// With no database the table counts as empty; otherwise count(*) is read with 0 as the default
	// handed to queryInteger, and any count of 0 or less means empty.
	public static boolean isTableEmpty( String table ) {
		SqliteDB sqliteDb = Database.getSqliteDb();
		if ( sqliteDb == null ) {
			return true;
		}

		int count = sqliteDb.queryInteger( table, "count(*)", null, null, null, null, null, 0 ).intValue();

		return count <= 0;
	}

	// Exact, case-sensitive comparison with the subclass's getTypeName() override.
	public boolean hasTypeName(String className ) {
		return getTypeName().equals( className );
	}

	// The flag is set before load() so that if load() itself calls name() or another getter,
	// ensureLoaded() sees true and does not start a second load.
	protected void ensureLoaded() {
		if ( !loaded ) {
			loaded = true;
			load();
		}
	}

	protected abstract void load();

	// Fields keep their old values; only the next getter call triggers load() again.
	public void invalidate() {
		loaded = false;
	}

	// Reads the serial column back from the table, so it is true only when a row with this serial
	// exists and a database is open; a missing row or no database gives the -1 default and false.
	public boolean hasSerial() {
		return this.getLongData( "serial", -1L ) != -1L;
	}

	public abstract String getTableName();

	public String getTypeName() {
		return "DataObject";
	}

	public long getSerial() {
		return serial;
	}

	// Returns the same value as getSerial().
	public long getSerialId() {
        return serial;
    }

    public String getSerialString() {
		return String.valueOf( this.serial );
	}

	public AgendaObj getAgendaObj () {
		return null;
	}

	// Null or empty cached values fall through to a query of the original_serial column, which may
	// itself return null.
	public String getOriginalSerial() {
		if ( TextUtils.isEmpty(this.originalSerial) ) {
			this.originalSerial = this.getDataValue( "original_serial" );
		}
		return originalSerial;
	}


    // A missing subtitle, or no database, yields "" instead of null.
    public String getSubtitle() {
        return getDataValueOrDefault( "subtitle", "" );
    }

	// The name is a full SQL statement run by rawString; an empty result maps to "" and no result
	// to defaultValue.
	@Deprecated
	public static String getSetting( String name, String defaultValue ) {
		return getSettingOrDefault( name, defaultValue, "" );
	}

    // name is the query handed to queryDouble; a null result, or no database, returns defaultValue
    // unchanged, so the return may be null if defaultValue is.
    static Double getSettingDouble(String name, Double defaultValue) {
        SqliteDB db = Database.getSqliteDb();
        Double settingValue = null;
        if (db != null) {
            settingValue = db.queryDouble( name );
        }

        if (settingValue == null) {
            settingValue = defaultValue;
        }

        return settingValue;
    }

	public String getExtraInfo() {
		return "";
	}

    /**
     * Get a string value from the database
     * @param name the query
     * @param defaultSetting a default value
     * @param defaultEmpty a default value for the empty string
     * @return the value or the default
     */
    @Deprecated
	public static String getSettingOrDefault(String name, String defaultSetting, String defaultEmpty) {
		SqliteDB database = Database.getSqliteDb();
		String returnVal = null;
		if ( database != null ) {
			returnVal = database.rawString( name );
		}

		//If the value is the empty string, return the empty default
		if (returnVal != null)
			if( returnVal.equals( "" ) ) {
				return defaultEmpty;
			} else {
				return returnVal;
			}

		//Else just return the default
		return defaultSetting;
	}

	// The query result is read as a Double and truncated by intValue(), so 2.9 becomes 2; values
	// outside int range are narrowed as Java narrowing dictates.
	public static int getSettingInt( String name, int defaultValue ) {
		SqliteDB db = Database.getSqliteDb();
		Double dbVal = null;
		if ( db != null ) {
			dbVal = db.queryDouble( name );
		}

		if ( dbVal != null ) {
			return dbVal.intValue();
		}

		return defaultValue;
	}

	// Same as getSettingInt but truncated by longValue(); findSerialInTable relies on its default
	// of -1 when no row matches.
	public static long getSettingLong( String name, long defaultValue ) {
		SqliteDB db = Database.getSqliteDb();
		Double dbVal = null;
		if ( db != null ) {
			dbVal = db.queryDouble( name );
		}

		if ( dbVal != null ) {
			return dbVal.longValue();
		}

		return defaultValue;
	}

	// Reads one column of this object's row, selected by serial in getTableName(); with no
	// database the default is returned without a query.
	public Integer getIntegerData(String column, Integer defaultVal) {
		SqliteDB db = getDatabase();
		if ( db != null )
			return db.queryInteger(
					getTableName(),
					column,
					"serial = ?",
					new String[] { String.valueOf( this.serial ) },
					null, null, null, defaultVal );
		return defaultVal;
	}

	// Long counterpart of getIntegerData with the same serial-based row selection.
	public long getLongData(String column, long defaultVal) {
		SqliteDB db = getDatabase();
		if ( db != null )
			return db.queryLong(
					getTableName(),
					column,
					"serial = ?",
					new String[] { String.valueOf( this.serial ) },
					null, null, null, defaultVal );
		return defaultVal;
	}

	// Every instance read goes through this method, so a subclass can point it at another
	// database; the static helpers and RowQuery call Database.getSqliteDb() directly instead.
	protected SqliteDB getDatabase() {
		return Database.getSqliteDb();
	}

	public String getDataValue( String column ) {
		return getDataValueOrDefault(column, null);
	}

	public String getDataValueOrDefault(String column, String defaultVal ) {
		return queryDataValue( column, defaultVal, getTableName(), serial );
	}

	// Can read any table by id, not only this object's; when queryStringOr yields null the given
	// default is kept.
	public String queryDataValue(String column, String defaultVal, String table, long id ) {
		SqliteDB db = getDatabase();
		String dbVal = null;
		if ( db != null ) {
			dbVal = db.queryStringOr(
					table,
					column,
					"serial = ?",
					new String[] { String.valueOf( id ) },
					null, null, null, defaultVal );
		}
		if ( dbVal != null ) {
			defaultVal = dbVal;
		}

		return defaultVal;
	}

	// The column argument is forwarded as the sql parameter, which rawString runs as a statement;
	// an empty result becomes "".
	public String getDataString( String column, String defaultValue ) {
		return getDataStringOrDefault( column, defaultValue, "" );
	}

	// Same three-way outcome as getSettingOrDefault, but through the overridable getDatabase().
	public String getDataStringOrDefault( String sql, String defaultSetting, String defaultEmpty ) {
		SqliteDB database = getDatabase();
		String returnVal = null;
		if ( database != null ) {
			returnVal = database.rawString( sql );
		}

		//If the value is the empty string, return the empty default
		if (returnVal != null)
			if( returnVal.equals( "" ) ) {
				return defaultEmpty;
			} else {
				return returnVal;
			}

		//Else just return the default
		return defaultSetting;
	}

	// Returns null when there is no database, no blob, or bytes that BitmapFactory cannot decode;
	// any Throwable from decoding, including an OutOfMemoryError, is logged and also gives null.
	public Bitmap getImage( String column ) {
		SqliteDB db = getDatabase();
		if ( db != null ) {

			byte[] data = db.queryBlob(
					getTableName(),
					column,
					"serial = ?",
					new String[] { String.valueOf( this.serial ) },
					null, null, null
			);

			if ( data != null ) {
				// return of stored image
				try {
					return BitmapFactory.decodeByteArray( data, 0, data.length );
				} catch ( Throwable t ) {
					Log.errorWithThrowable( "DataObject", "getImage(" + column + ")", t );
				}
			}
		}

		return null;
	}

	// Only event_type objects look at the display type; "et_speak" is tested before "et_exhib", so
	// a value such as "et_speaker_list" gives SPEAKER and any display type containing neither
	// falls back to INDEX.
	public ViewUtil.PLACEHOLDER_TYPE getPlaceholderType() {
		ViewUtil.PLACEHOLDER_TYPE type;
		if ( TextUtils.equals( getTypeName(), "event" ) ) {
			type = ViewUtil.PLACEHOLDER_TYPE.EVENT;
		} else if ( TextUtils.equals( getTypeName(), "event_type" ) ) {
			// speakers and exhibitors are told apart by their display type
			String displayType = getDetailsDisplayType();
			type = displayType.contains( "et_speak" ) ? ViewUtil.PLACEHOLDER_TYPE.SPEAKER
					: displayType.contains( "et_exhib" ) ? ViewUtil.PLACEHOLDER_TYPE.EXHIBITOR : ViewUtil.PLACEHOLDER_TYPE.INDEX;
		} else {
			type = TextUtils.equals( getTypeName(), "venue" ) ? ViewUtil.PLACEHOLDER_TYPE.VENUE : ViewUtil.PLACEHOLDER_TYPE.GENERIC;
		}
		return type;
	}

	// Each of these getters loads the object on first use and then returns the cached field.
	public String name() {
		ensureLoaded();
		return name;
	}

	public String getDescription() {
		ensureLoaded();
		return description;
	}

	public String getUrl() {
		ensureLoaded();
		return url;
	}

	public boolean isValid() {
		ensureLoaded();
		return valid;
	}

	// Equality needs the same concrete class and serial, so Event(5) equals Event(5) but not
	// Venue(5); name and other loaded fields are ignored.
	@Override
	public boolean equals( Object o ) {
		if ( this == o ) {
			return true;
		}
		if ( o == null || getClass() != o.getClass() ) {
			return false;
		}

		DataObject that = (DataObject) o;

		return serial == that.serial;

	}

	@Override
	public int hashCode() {
		// The serial is narrowed to int, dropping its upper 32 bits, and mixed with the type name;
		// equal objects share a class and so the same type name, which keeps the hash consistent
		// with equals.
		int result = (int) serial;
		final String t = getTypeName();
		result = 31 * result + ( t != null ? t.hashCode() : 0 );

		return result;
	}

	// Wraps this object in a Nav and posts it on the event bus inside a ReplaceInfo; whatever
	// subscribes to ReplaceInfo performs the navigation.
	public void postNavigation() {
		Nav nav = new Nav(this);

		BusProvider.post( new ReplaceInfo( nav ) );
	}

	// Asks LegacyFavoritesUtil on every call using the type name and serial; isFavorite() below
	// repeats that lookup each time it is called.
	public int getFavoriteCount() {
		return LegacyFavoritesUtil.getFavoriteCountByType( Controller.getInstance(), getTypeName(), getSerial() );
	}

	/**
	 * Whether the current user has this object among their favorites (a favorite count above 0).
	 */
	public boolean isFavorite() {
		return getFavoriteCount() > 0;
	}

	// Defaults to not collapsible.
	public boolean isCollapsible() {
		return false;
	}

	/**
	 * The row height (layout code) to use after currentHeight; unchanged by default. Favorites
	 * cycle it (see Event, Attendee).
	 */
	public int getLayoutHeight(Context context, int currentHeight) {
		return currentHeight;
	}

	/**
	 * A second line of text for rows; none ("") by default.
	 */
	public String getSecondaryText() {
		return "";
	}

	// Any type name other than event or event_type is handled with the venue tables. Events are
	// limited to categories with show_on_detail = 1, and only when that column exists in the
	// event_category table.
	public SqlCursorLoader getCategoryLoader(Context c) {
		SqlQuery query = new SqlQuery();

		String linkTable = null;
		String linkId = null;
		String categoryTable = null;
		String catId = null;
		String showOnDetailClause = "";

		if (this.getTypeName().equals("event")) {
			linkTable   = "event_event_category_links";
			linkId      = "event";
			categoryTable = "event_category";
			catId       = "event_category";
			if ( SqliteDB.fieldExistsInDefault(categoryTable, "show_on_detail") ) {
				showOnDetailClause = " AND cat.show_on_detail = 1";
			}
		} else if (this.getTypeName().equals("event_type")) {
			linkTable   = "event_type_event_type_category_links";
			linkId      = "event_type";
			categoryTable = "event_type_category";
			catId       = "event_type_category";

		} else {
			linkTable   = "venue_venue_category_links";
			linkId      = "venue";
			categoryTable = "venue_category";
			catId       = "venue_category";
		}

		// num is counted through the second join to the same link table, so it is the number of
		// objects of any serial linked to the category; a category shared by three events shows 3.
		// ?1 is bound to this serial.
		query.appendRaw("SELECT DISTINCT cat.serial AS _id, count(all_links." + linkId + ") as num, cat.name, cat.picture_url FROM " + linkTable + " links JOIN " + categoryTable + " cat ON links." + catId + " = cat.serial LEFT JOIN " + linkTable + " all_links ON all_links." + catId + " = cat.serial WHERE links." + linkId + " = ?1" + showOnDetailClause + " GROUP BY cat.serial  ORDER BY cat.sort_order ASC, cat.name COLLATE NOCASE ASC");
		query.addArg(Long.toString(this.getSerial()));

		return new SqlCursorLoader(c, query, Database.getSqliteDb().getDatabase() );

	}

	// Lists the objects whose link row names this one as child; the serial is always bound as the
	// single ? argument.
	public SqlCursorLoader getParentsLoader(Context c) {
		SqlQuery query = new SqlQuery();
		String linkTable;
		String objId;
		String parentId;

		query.appendRaw("SELECT DISTINCT ");

		if (this.getTypeName().equals("event")) {
			linkTable = "event_event_links";
			objId = "event_child";
			parentId = "event_parent";
			query.appendRaw(Event.getProjection().join());
            query.appendRaw(" FROM event");
			// The venue and main_parent joins supply columns that Event.getProjection() selects.
			query.appendRaw(" JOIN " + linkTable + " ON " + linkTable + "." + parentId + " = event.serial");
			query.appendRaw(" LEFT JOIN venue ON event.venue = venue.serial" );
			query.appendRaw(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");
			// With category colours enabled, events are joined to categories that have a non-empty
			// background_color, plain or LEFT joins depending on the config; the WHERE clause
			// added below then keeps only rows where that colour is non-null.
			boolean isEnableCategoryColorInSchedule = CONFIG.isEnableCategoryColorInSchedule();
			if ( isEnableCategoryColorInSchedule ) {
				if ( CONFIG.isCategoryColorInScheduleAllowLeftJoin() ) {
					query.appendRaw(" LEFT");
				}
				query.appendRaw(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
				if ( CONFIG.isCategoryColorInScheduleAllowLeftJoin() ) {
					query.appendRaw(" LEFT");
				}
				query.appendRaw(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
			}
			query.appendRaw(" WHERE " + linkTable + "." + objId + " = ?");
			if ( isEnableCategoryColorInSchedule ) {
				query.appendRaw(" AND main_event_category.background_color IS NOT NULL");
			}
			// Grouping by event.serial collapses the extra rows the category joins create when a
			// parent has several categories.
			query.appendRaw(" GROUP BY event.serial");
		}
		else if (this.getTypeName().equals("event_type")) {
			linkTable = "event_type_event_type_links";
			objId = "event_type_child";
			parentId = "event_type_parent";

            // The category joins only feed the ORDER BY, which sorts by category order, group name
            // and then the index's own order and names.
            query.appendRaw(Index.getProjection().join());
			query.appendRaw(" FROM event_type");
			query.appendRaw(" JOIN " + linkTable + " ON " + linkTable + "." + parentId + " = event_type.serial");
			query.appendRaw(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
			query.appendRaw(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
			query.appendRaw(" WHERE " + linkTable + "." + objId + " = ?");
			query.appendRaw(" GROUP BY event_type.serial");
			query.appendRaw(" ORDER BY event_type_category.sort_order, event_type_event_type_category_links.group_name, event_type_category.name, event_type.sort_order, event_type.name_index COLLATE NOCASE, event_type.name COLLATE NOCASE");
		}
		else if (this.getTypeName().equals( "venue" ) ) {
			// For venues the only column is parent_ref, returned as _id and only when it is
			// positive.
			query.appendRaw("venue.parent_ref _id");
			query.appendRaw(" FROM venue");
			query.appendRaw(" WHERE venue.serial = ?");
			query.appendRaw(" AND venue.parent_ref > 0");
		}

		query.addArg(Long.toString(this.getSerial()));

		return new SqlCursorLoader( c, query );
	}

	// Returns null unless a query was built: an event needs a non-empty getRelatedEvents() list, a
	// venue needs the venue_related_venue_links table, and other types always get null.
	public SqlCursorLoader getRelatedLoader(Context c) {
		String sql = null;
		String[] args = null;
		if (this.getTypeName().equals("event")) {
			Event e = (Event)this;
			String serials = e.getRelatedEvents();
			if (!TextUtils.isEmpty( serials )) {
				// The related serial list is pasted into the IN (...) clause as text, so it has to
				// be a comma-separated list of numbers.
				sql = "SELECT " + Event.getProjection().join() + " FROM event LEFT JOIN venue ON event.venue = venue.serial LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial WHERE event.serial IN (" + serials + ")  ORDER BY event.time_start";
			}
		} else if (this.getTypeName().equals("venue")) {
			if (SqliteDB.tableExists(this.getDatabase(), "venue_related_venue_links")) {
				sql = "select related_venue as _id from venue_related_venue_links where venue = ?1";
				args = new String[]{ Long.toString(this.getSerial()) };
			}
		}

		SqliteDB database = getDatabase();
		if ( database != null && sql != null ) {
			return new SqlCursorLoader(c, database.getDatabase(), sql, args );
		}
		return null;

	}

	// Only replaces when the table prefix names this object's own type, reading the column from
	// this row; an empty value leaves the placeholder untouched. Example: on a Venue whose name is
	// "Hall A", "Hi {:venue.name:}" becomes "Hi Hall A".
	protected String replaceColumnMatch(String message, Map<String, String> details, String fullMatch, String tableAndColumn, String tableName, String columnName, boolean isForUrl) {
		if (("event".equals(tableName) && hasTypeName("event")) || ("venue".equals(tableName) && hasTypeName("venue")) || ("event_type".equals(tableName) && hasTypeName("event_type"))) {
			String val = this.getDataValue(columnName);
			if (Util.isNotEmpty(val)) {
				if (Util.isNotEmptyMap(details)) {
					String strip = details.get(tableAndColumn);
					if (Util.isNotEmpty(strip)) {
						// The details entry, keyed by "table.column", is used as a regular
						// expression, so a pattern such as "\\s+" removes all whitespace from the
						// value.
						val = val.replaceAll(strip, "");
					}
				}

				if(isForUrl) {
					try {
						// If UTF-8 encoding fails, the raw value is still inserted after logging.
						val = URLEncoder.encode(val, "UTF-8");
					}
					catch(UnsupportedEncodingException e) {
						Log.verbose("DataObject", "parseMatch: UnsupportedEncodingException when encoding column value.");
					}
					message = message.replace(fullMatch, val);
				}
				else {
					message = message.replace(fullMatch, val);
				}

			}
		}
		return message;
	}

	// Returns the value column of the first matching extension row, or null when there is none;
	// query errors are logged, and the cursor is closed in finally even when they occur.
	public String getDataExtension( String key ) {
		Cursor query = null;
		String value = null;
		try {
			SqlQuery sql = buildExtensionQuery( key );

			try {
				SqliteDB database = getDatabase();
				if ( database != null ) {
					query = database.rawQueryFromBuilder( sql );
				}
				if ( query != null && query.moveToFirst() ) {
					// Column 0 is sort_order aliased as _id, so index 1 is the value column.
					value = query.getString( 1 );
				}
			} catch ( Exception e ) {
				Log.error( "DataObject", "getDataExtensionByKey: " + e.getMessage() );
			}
		} finally {
			DatabaseUtil.closeQuietly( query );
		}

		return value;
	}

	// Falls back to an empty loader rather than null when no database is open, so callers always
	// get a loader.
	public SqlCursorLoader getExtensionLoader( String key ) {
		Context context = Controller.getAppContext();
		SqliteDB sqliteDb = getDatabase();
		if ( sqliteDb == null ) {
			return SqlCursorLoader.createEmpty( context );
		}
		SQLiteDatabase db = sqliteDb.getDatabase();
		if ( db == null ) {
			return SqlCursorLoader.createEmpty( context );
		}
		SqlQuery sql = buildExtensionQuery( key );
		return new SqlCursorLoader( context, sql, db );
	}

	// Rows are matched on key, on table_name equal to getTypeCode() (not getTableName()), and on
	// this serial; sort_order is aliased to _id, the id column Android cursor adapters expect.
	protected SqlQuery buildExtensionQuery( String key ) {
		SqlQuery sql = new SqlQuery();
		sql.appendRaw( "SELECT sort_order as _id, value, title, subtitle, link, picture_url, table_name, serial_ref, serial FROM data_extensions WHERE key = ? AND table_name = ? AND serial_ref = ? ORDER BY sort_order" );
		sql.addArg( key );
		sql.addArg( this.getTypeCode() );
		sql.addArg( Long.toString( this.getSerial() ) );
		return sql;
	}

	// Produces one comma-separated string such as "Music, Talks"; as in getCategoryLoader, types
	// other than event and event_type use the venue tables. With no database it returns "".
	public String getCategoryNames() {
		SqlQuery query = new SqlQuery();

		String categoryTable = null;
		String linkTable = null;
		String linkId = null;
		String catId = null;

		if (this.getTypeName().equals( "event" )) {
			linkTable   = "event_event_category_links";
			linkId      = "event";
			categoryTable = "event_category";
			catId       = "event_category";

		} else if (this.getTypeName().equals( "event_type" )) {
			linkTable   = "event_type_event_type_category_links";
			linkId      = "event_type";
			categoryTable = "event_type_category";
			catId       = "event_type_category";

		} else {
			linkTable   = "venue_venue_category_links";
			linkId      = "venue";
			categoryTable = "venue_category";
			catId       = "venue_category";
		}

		query.appendRaw("SELECT group_concat(cat.name, ', ') FROM " + linkTable + " links JOIN " + categoryTable + " cat ON links." + catId + " = cat.serial WHERE links." + linkId + " = ?1 GROUP BY links." + linkId + " ORDER BY cat.sort_order ASC, cat.name COLLATE NOCASE ASC");
		query.addArg(Long.toString(this.getSerial()));

		SqliteDB db = getDatabase();
		if ( db != null ) {
			return db.queryString( query );
		} else {
			return "";
		}
	}

	public String getDetailsDisplayType() {

		// A row without a details_display_type falls back to the type code.
		return getDataValueOrDefault( "details_display_type", getTypeCode() );
    }

	// Defaults for subclasses: view type 0, resolveInt always 0, and no-op attach and detach
	// hooks.
	public int getViewType() {
		return 0;
	}

	public int resolveInt( Context context, int value ) {
		return 0;
	}

	public void onAttach( Context context ) {}

	public void onDetach( Context context ) {}

	// The default code "do"; subclasses' codes drive template prefixes, data_extensions lookups
	// and the display-type fallback.
	public String getTypeCode() {
		return "do";
	}

	// Returns null for a null message. The matcher keeps scanning the original text while each
	// result is applied to the rewritten copy by exact text, so a placeholder that repeats is
	// replaced everywhere on its first match.
	public String parseTemplate( Context context, String message, Map<String, String> details, boolean isForUrl ) {

		if ( message == null ) {
			return null;
		}

		// The URL form matches percent-encoded "{:" and ":}" and allows at most one dotted part
		// and no "|"; the plain form also accepts a "|fallback" suffix, as in "{:name|Guest:}".
		String pStr = isForUrl ? "%7B%3A(\\w+\\.?\\w*)%3A%7D" : "\\{:(\\w+[\\.\\|]?\\w*)+:\\}";
		String opening = isForUrl ? "%7B%3A" : "{:";
		String ending = isForUrl ? "%3A%7D" : ":}";
		Pattern paternToMatch = Pattern.compile( pStr );
		Matcher pattern = paternToMatch.matcher( message );
		while ( pattern.find() ) {
			String match = pattern.group();
			// Stripping the delimiters leaves the inner text, so "{:venue.name:}" becomes
			// "venue.name" and "{:name|Guest:}" becomes "name|Guest".
			String column = match.replace( opening, "" ).replace( ending, "" ); // "uid", "name_index", etc
			if ( column.equals( "uid" ) ) {
				column = "serial";
			}

			message = parseMatch( context, message, details, match, column, isForUrl );
		}

		return message;
	}

	// Text after "|" is kept only as a fallback; a prefix of the own type code plus "." is
	// dropped, so for code X the key "X.name" is treated as "name". Dotted keys go to
	// replaceColumnMatch, and "index" is an alias for the event_type table.
	protected String parseMatch( Context context, String message, Map<String, String> details, String fullMatch, String tableAndColumn, boolean isForUrl ) {
		String[] split = tableAndColumn.split( "\\|" );
		String tableAndColumnName = split[0];
		String value = "";

		if ( tableAndColumnName.startsWith( getTypeCode() + "." ) ) {
			tableAndColumnName = tableAndColumnName.replace( getTypeCode() + ".", "" );
		}

		if ( tableAndColumnName.indexOf( "." ) != -1 ) {
			String[] subSplit = tableAndColumnName.split( "\\." );

			if ( subSplit.length == 2 ) {
				String tableName = subSplit[0];

				if ( tableName.equals( "index" ) ) {
					tableName = "event_type";
				}

				String columnName = subSplit[1];

				message = replaceColumnMatch( message, details, fullMatch, tableAndColumnName, tableName, columnName, isForUrl );
			}
		}
		else {
			// A real column of this table wins over the special keys below, so a table with a name
			// column uses its raw value rather than name().
			if ( SqliteDB.fieldExists( getDatabase(), getTableName(), tableAndColumnName ) ) {
				value = this.getDataValue( tableAndColumnName );

				if ( value == null ) {
					value = "";
				}

				if ( details != null ) {
					String strip = details.get( tableAndColumnName );

					if ( !TextUtils.isEmpty( strip ) ) {
						value = value.replaceAll( strip, "" );
					}
				}

			}
			else if ( tableAndColumnName.equals( "name" ) ) {
				value = this.name();

				if ( value == null ) {
					// A null loaded name is shown with the opted-out attendee name from SEMANTICS.
					value = SEMANTICS.optedOutAttendeeName();
				}
			}
			else if ( "start_time_display".equals( tableAndColumnName ) ) {
				// start_time_display only yields text for Event objects; for other types it
				// becomes "".
				if ( this instanceof Event ) {
					value = ( (Event) this ).getDateTimeDisplay();
				}
			}
			else {
				// Any other key is looked up in data_extensions; a null result leaves the
				// placeholder unchanged in the message.
				value = getDataExtension( tableAndColumnName );
			}

			if ( value != null ) {
				if ( isForUrl ) {
					try {
						value = URLEncoder.encode( value, "UTF-8" );
					}
					catch ( UnsupportedEncodingException e ) {
						Log.debugWithThrowable( "DataObject", "parseMatch", e );
					}
				}

				message = message.replace( fullMatch, value );
			}
		}

		// so if the value is empty, we can then check if there was any text in
		// the split array after our tableAndColumnName
		if ( TextUtils.isEmpty( message ) ) {
			// Example: a message that was only "{:nickname|Guest:}", with an empty nickname,
			// becomes "" and so "Guest" is returned.
			if ( split.length >= 2 ) {
				return split[1];
			}
		}

		return message;
	}

	// Wraps each next column in a COALESCE that treats '' as null: ("a","b") becomes "COALESCE(
	// CASE a WHEN '' THEN null ELSE a END, b )", and a third column wraps that whole expression
	// again. Zero columns give "".
	private static String coalesceColumns( String... columns ) {
		if ( columns.length == 1 ) {
			return columns[0];
		}
		String hit = "";
		if ( columns.length > 1 ) {
			for ( String col : columns ) {
				if ( hit.equals( "" ) ) {
					hit = col;
				}
				else {
					hit = "COALESCE( CASE " + hit + " WHEN '' THEN null ELSE " + hit + " END, " + col + " )";
				}
			}
		}
		return hit;
	}

	// Each discover_links row joins only the table its type code names, so at most one of the e,
	// et, v and ad aliases is non-null per row and the coalesced columns take their values from
	// it. An empty groupId selects all groups, rows with the same sort_order come in random order,
	// and at most 250 are returned.
	public static Cursor queryDiscoverLinks( SqliteDB sqliteDb, String groupId ) throws SQLException {
		StringBuilder query = new StringBuilder();
		query.append( "SELECT " );
		query.append( "dl.type," );
		query.append( discoverColumn( "serial" ) );
		query.append( "," );
		query.append( discoverColumn( "name" ) );
		query.append( "," );
		query.append( discoverColumn( "picture_url" ) );
		query.append( "," );
		query.append( discoverColumn( "video_link" ) );
		query.append( "," );
		query.append( discoverColumn( "music_link" ) );
		query.append( "," );
		query.append( "dl.size,dl.background_url" );
		// The cursor has nine columns when event.left_image_url exists and eight otherwise, so
		// readers should find columns by name.
		if ( SqliteDB.fieldExists( sqliteDb, "event", "left_image_url" ) ) {
			query.append( "," );
			query.append( discoverColumn( "left_image_url" ) );
		}
		query.append( " FROM discover_links dl" );
		query.append( " LEFT JOIN event e ON type='e' AND e.serial=dl.serial_ref" );
		query.append( " LEFT JOIN event_type et ON type='et' AND et.serial=dl.serial_ref" );
		query.append( " LEFT JOIN venue v ON type='v' AND v.serial=dl.serial_ref" );
		query.append( " LEFT JOIN advertising_banners ad ON type='ad' AND ad.serial=dl.serial_ref" );
		if ( !TextUtils.isEmpty( groupId ) ) {
			// groupId is appended as raw SQL text rather than bound, so it has to be a valid SQL
			// value on its own.
			query.append( " WHERE dl.group_id=" ).append( groupId );
		}
		query.append( " ORDER BY dl.sort_order, RANDOM() LIMIT 250" );
		return sqliteDb.rawQueryArgs( query.toString(), null );
	}

	// The three subqueries produce matching column lists, so UNION can stack them; UNION also
	// drops identical rows. An SQLException is logged and null is returned.
	public static Cursor queryDiscoverObjects( SqliteDB db ) {
		StringBuilder query;
		try {
			query = new StringBuilder();
			query.append( "SELECT * FROM (" );
			query.append( discoverSubquery( "event", "e" ) );
			query.append( " UNION " );
			query.append( discoverSubquery( "event_type", "et" ) );
			query.append( " UNION " );
			query.append( discoverSubquery( "advertising_banners", "ad" ) );
			query.append( ") ORDER BY discover_sort_order, RANDOM() LIMIT 250" );
			return db.rawQueryArgs( query.toString(), null );
		} catch ( SQLException e ) {

			Log.debugWithThrowable( "DataObject",
					"EventObj.discoverObjects(topfilter_serial, db)",
					e );
			return null;
		}
	}

	// Always builds ten columns in the same order so the UNION lines up: type literal, serial,
	// name or text, picture, video, music, discover_size, NULL, left image and sort order. Unset
	// sort orders become 999999 and sort last.
	private static String discoverSubquery( String table, String type ) {
		StringBuilder result = new StringBuilder();
		result.append( "SELECT DISTINCT " );

		ArrayList<String> columns = new ArrayList<>( 9);

		columns.add( "'" + type + "'" );
		columns.add( "t.serial" );


		if ( table.equals( "advertising_banners" ) ) {
			// Banners have no data extensions here, so their video and music columns are NULL.
			columns.add( "t.text" );
			columns.add( "t.picture_url" );
			columns.add( "NULL" );
			columns.add( "NULL" );
		} else {
			columns.add( "t.name" );
			columns.add( "t.picture_big_url" );
			columns.add( "(" + dataExtensionSql( "videos", "t.serial", type ) + ") AS video_link" );
			columns.add( "(" + dataExtensionSql( "music", "t.serial", type ) + ") AS music_link" );
		}

		columns.add( "t.discover_size" );
		columns.add( "NULL" );

		// Only event rows can carry left_image_url, and only if the column exists; other tables
		// get NULL to keep the column count equal.
		if ( !table.equals( "event" ) || !SqliteDB.fieldExists( Database.getSqliteDb(), "event", "left_image_url" ) ) {
			columns.add( "NULL" );
		} else {
			columns.add( "t.left_image_url" );
		}

		columns.add( "ifnull(t.discover_sort_order,999999) AS discover_sort_order" );
		result.append( TextUtils.join( ",", columns ) );
		result.append( " FROM " ).append( table ).append( " AS t" );
		if ( !table.equals( "advertising_banners" ) ) {
			result.append( " LEFT JOIN top_filter ON t.top_filter_ref = top_filter.serial" );
		}

		// A negative or NULL discover_size fails this test; non-banner rows also need a non-empty
		// picture_big_url.
		result.append( " WHERE t.discover_size >= 0" );
		if ( !table.equals( "advertising_banners" ) ) {
			result.append( " AND t.picture_big_url IS NOT NULL AND t.picture_big_url <> ''" );
		}

		return result.toString();
	}

	// Builds a scalar subquery text taking the first extension by sort_order, using value and
	// falling back to link when value is null. value is a SQL expression, e.g. ("videos",
	// "t.serial", "e") compares de.serial_ref = t.serial, and key and type go in as quoted
	// literals.
	public static String dataExtensionSql( String key, String value, String type ) {
		StringBuilder sql = new StringBuilder();
		sql.append( "SELECT IFNULL(de.value,de.link) FROM data_extensions de WHERE de.serial_ref = " )
				.append( value ).append( " AND de.table_name = '" )
				.append( type ).append( "' AND de.key = '" ).append( key ).append( "' ORDER BY de.sort_order LIMIT 1" );
		return sql.toString();
	}

	// name prefers banner text and picture_url prefers big pictures over small, with '' skipped
	// through coalesceColumns. Other columns use a plain COALESCE, e.g. "serial" gives
	// "COALESCE(ad.serial, e.serial, et.serial, v.serial) serial", where '' is not skipped.
	public static String discoverColumn( String column ) {
		switch ( column ) {
			case "name" :
				return coalesceColumns( "ad.text", "e.name", "et.name", "v.name" ) + " name";
			case "video_link" :
				return "COALESCE(" + "(" + dataExtensionSql( "videos", "e.serial", "e" ) + ")," + "(" + dataExtensionSql( "videos", "et.serial", "et" ) + ")," + "(" + dataExtensionSql( "videos", "v.serial", "v" ) + ")" + ") AS video_link";
			case "music_link" :
				return "COALESCE(" + "(" + dataExtensionSql( "music", "e.serial", "e" ) + ")," + "(" + dataExtensionSql( "music", "et.serial", "et" ) + ")," + "(" + dataExtensionSql( "music", "v.serial", "v" ) + ")" + ") AS music_link";
			case "picture_url" :
				return coalesceColumns( "ad.picture_url", "e.picture_big_url", "e.picture_url", "et.picture_big_url", "et.picture_url", "v.picture_big_url", "v.picture_url" ) +
						" picture_url";
			case "left_image_url" :
				return "e.left_image_url left_image_url";
		}
		return "COALESCE(ad." + column + ", e." + column + ", et." + column + ", v." + column + ") " + column;
	}

	// Holds only the fixed SQL text that subclasses run.
	static class Query {
		protected final String sql;

		Query(String sql) {
			this.sql = sql;
		}
	}

	// One-row loader: a subclass gives the SQL and hydrateFromCursor, and by default the object's
	// serial is the only bound argument. Only the first row is used; no database, or no row,
	// leaves the object unchanged.
	protected abstract static class RowQuery extends Query {

		protected RowQuery(String sql) {
			super(sql);
		}

		protected String[] getArgs( DataObject dataObject ) {
			return new String[] { Long.toString( dataObject.getSerial() ) };
		}

		protected String getErrorMessage( DataObject dataObject ) {
			return "hydrate( " + dataObject.getSerial() + " )";
		}

		protected SQLiteDatabase openDatabase() {
			SqliteDB sqliteDB = Database.getSqliteDb();
			return sqliteDB != null ? sqliteDB.getDatabase() : null;
		}

		protected abstract void hydrateFromCursor( DataObject dataObject, Cursor cursor ) throws SQLException;

		public void hydrate( DataObject dataObject ) {
			SQLiteDatabase database = openDatabase();
			if ( database == null ) {
				return;
			}

			// try-with-resources closes the cursor on every path, and any Throwable, including
			// errors from hydrateFromCursor, is logged instead of thrown.
			try ( Cursor cursor = database.rawQuery( sql, getArgs( dataObject ) ) ) {
				if ( cursor != null && cursor.moveToFirst() ) {
					hydrateFromCursor( dataObject, cursor );
				}
			} catch ( Throwable t ) {
				Log.errorWithThrowable( "DataObject", getErrorMessage(dataObject), t );
			}
		}
	}
}
