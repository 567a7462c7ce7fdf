-- The event database ("schedule" database) in its plainest working form: the tables and columns
-- that the app's own queries read (com.selbero.azimov.model.*, the *Table classes, Settings,
-- the navigation store, com.pritelor.database.schedule). Times are UTC "YYYY-MM-DD HH:MM:SS".
-- Built into <out>/databases/<event code>.sqlite by build/eventdb.py.

-- ScheduleDatabaseFactory: SELECT db_version FROM info WHERE serial = 1
CREATE TABLE info (serial INTEGER PRIMARY KEY, db_version INTEGER NOT NULL, name TEXT, created TEXT);

-- Settings / KeyValueDbTable("settings_kv", "key", "value", "default_value")
CREATE TABLE settings_kv (key TEXT PRIMARY KEY, value TEXT, default_value TEXT);

-- The navigation menu (DefaultNavigationStore)
CREATE TABLE navigation_section (serial INTEGER PRIMARY KEY, name TEXT, pinned INTEGER DEFAULT 0,
  device TEXT DEFAULT 'all', sort_order INTEGER DEFAULT 0);
CREATE TABLE navigation (serial INTEGER PRIMARY KEY, navigation_section_ref INTEGER, icon TEXT, title TEXT,
  link_url TEXT, options TEXT DEFAULT '', device TEXT DEFAULT 'all', sort_order INTEGER DEFAULT 0);
CREATE TABLE navigation_roles (id INTEGER PRIMARY KEY, navigation_id INTEGER, role_id INTEGER);
CREATE TABLE application_shortcut (serial INTEGER PRIMARY KEY, title TEXT, subtitle TEXT, picture_url TEXT,
  link_url TEXT, sort_order INTEGER DEFAULT 0);

CREATE TABLE top_filter (serial INTEGER PRIMARY KEY, name TEXT, sort_order INTEGER DEFAULT 0);

CREATE TABLE venue (serial INTEGER PRIMARY KEY, original_serial TEXT, name TEXT, name_index TEXT, subtitle TEXT,
  description TEXT, address_street TEXT, gps_lat REAL, gps_long REAL, picture_url TEXT DEFAULT '',
  picture_big_url TEXT DEFAULT '', pin_picture_url TEXT DEFAULT '', parent_ref INTEGER DEFAULT 0,
  venue_main_ref INTEGER DEFAULT 0, venue_category_ref INTEGER DEFAULT 0, details_display_type TEXT DEFAULT 'v',
  access_restriction TEXT DEFAULT '', access_effect TEXT DEFAULT '', top_filter_ref INTEGER DEFAULT 0,
  sort_order INTEGER DEFAULT 0, website_link TEXT DEFAULT '');

CREATE TABLE venue_category (serial INTEGER PRIMARY KEY, name TEXT, picture_url TEXT DEFAULT '',
  pin_picture_url TEXT DEFAULT '', parent_ref INTEGER DEFAULT 0, sort_order INTEGER DEFAULT 0,
  top_filter_ref INTEGER DEFAULT 0);
CREATE TABLE venue_venue_category_links (venue INTEGER, venue_category INTEGER);
CREATE TABLE venue_related_venue_links (venue INTEGER, related_venue INTEGER);

-- "index" objects: speakers, exhibitors
CREATE TABLE event_type (serial INTEGER PRIMARY KEY, original_serial TEXT, name TEXT, name_index TEXT,
  name_last TEXT, subtitle TEXT, description TEXT, picture_url TEXT DEFAULT '', picture_big_url TEXT DEFAULT '',
  top_right_image_url TEXT DEFAULT '', display_style TEXT DEFAULT '', details_display_type TEXT DEFAULT 'et',
  top_filter_ref INTEGER DEFAULT 0, favoritable INTEGER DEFAULT 1, sort_order INTEGER DEFAULT 0,
  venue_ref INTEGER DEFAULT 0, badge_text TEXT DEFAULT '', website_link TEXT DEFAULT '');
CREATE TABLE event_type_category (serial INTEGER PRIMARY KEY, name TEXT, picture_url TEXT DEFAULT '',
  background_color TEXT DEFAULT '', text_color TEXT DEFAULT '', parent_ref INTEGER DEFAULT 0,
  sort_order INTEGER DEFAULT 0, top_filter_ref INTEGER DEFAULT 0);
CREATE TABLE event_type_category_closure (parent_ref INTEGER, child_ref INTEGER, depth INTEGER);
CREATE TABLE event_type_event_type_category_links (event_type INTEGER, event_type_category INTEGER, group_name TEXT);
CREATE TABLE event_type_event_type_links (event_type_parent INTEGER, event_type_child INTEGER);

-- sessions
CREATE TABLE event (serial INTEGER PRIMARY KEY, original_serial TEXT, name TEXT, name_index TEXT, subtitle TEXT,
  description TEXT, time_start TEXT, time_stop TEXT, time_display TEXT DEFAULT '', show_whatson INTEGER DEFAULT 1,
  picture_url TEXT DEFAULT '', picture_big_url TEXT DEFAULT '', top_right_image_url TEXT DEFAULT '',
  left_image_url TEXT DEFAULT '', access_restriction TEXT DEFAULT '', access_effect TEXT DEFAULT '',
  registration_requirement TEXT DEFAULT '', display_style TEXT DEFAULT '', details_display_type TEXT DEFAULT 'e',
  tickets_url TEXT DEFAULT '', price TEXT DEFAULT '', event_type INTEGER DEFAULT 0, venue INTEGER DEFAULT 0,
  top_filter_ref INTEGER DEFAULT 0, favoritable INTEGER DEFAULT 1, is_tba INTEGER DEFAULT 0,
  group_event INTEGER, sort_order INTEGER DEFAULT 0, rank INTEGER, related_events TEXT DEFAULT '',
  website_link TEXT, title TEXT, message TEXT);
CREATE TABLE event_category (serial INTEGER PRIMARY KEY, name TEXT, picture_url TEXT DEFAULT '',
  left_image_url TEXT DEFAULT '', background_color TEXT DEFAULT '', text_color TEXT DEFAULT '',
  parent_ref INTEGER DEFAULT 0, sort_order INTEGER DEFAULT 0, top_filter_ref INTEGER DEFAULT 0,
  show_in_filters INTEGER DEFAULT 1, show_in_list INTEGER DEFAULT 1, show_on_detail INTEGER DEFAULT 1);
CREATE TABLE event_category_closure (parent_ref INTEGER, child_ref INTEGER, depth INTEGER);
CREATE TABLE event_event_category_links (event INTEGER, event_category INTEGER, group_name TEXT);
CREATE TABLE event_category_top_filter_links (event_category INTEGER, top_filter INTEGER);
CREATE TABLE event_top_filter_links (event INTEGER, top_filter INTEGER);
CREATE TABLE event_event_type_links (event INTEGER, event_type INTEGER, entity_ref INTEGER DEFAULT 0);
CREATE TABLE event_event_links (event_parent INTEGER, event_child INTEGER);
CREATE TABLE entity (serial INTEGER PRIMARY KEY, name TEXT, sort_order INTEGER DEFAULT 0);

-- session types (DefaultLocalDataSource, interests, registration, recommendations)
CREATE TABLE type (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE type_definition (type_id INTEGER, table_name TEXT);
CREATE TABLE type_event_links (type_id INTEGER, event_id INTEGER);

-- details screens
CREATE TABLE details_display_tabs (serial INTEGER PRIMARY KEY, name TEXT, sort_order INTEGER DEFAULT 0);
CREATE TABLE details_display (serial INTEGER PRIMARY KEY, type TEXT, style TEXT, header_title TEXT DEFAULT '',
  data_extension_key TEXT DEFAULT '', options TEXT DEFAULT '', access_restriction TEXT DEFAULT '',
  editable INTEGER DEFAULT 0, hidden INTEGER DEFAULT 0, sort_order INTEGER DEFAULT 0, tabs_ref_uid INTEGER);
CREATE TABLE data_extensions (serial INTEGER PRIMARY KEY, table_name TEXT, serial_ref INTEGER, key TEXT,
  value TEXT, title TEXT DEFAULT '', subtitle TEXT DEFAULT '', link TEXT DEFAULT '', picture_url TEXT DEFAULT '',
  sort_order INTEGER DEFAULT 0);

-- maps
CREATE TABLE map_region (serial INTEGER PRIMARY KEY, name TEXT, tiles_url TEXT, gps_lat REAL, gps_long REAL,
  zoom_level REAL, show_main_map INTEGER DEFAULT 1, min_zoom REAL, max_zoom REAL, sort_order INTEGER DEFAULT 0,
  subtitle TEXT DEFAULT '', ocean_map INTEGER DEFAULT 0, is_deep_map INTEGER DEFAULT 0,
  deep_map_centre_id TEXT DEFAULT '', meridian_map_id TEXT DEFAULT '');
CREATE TABLE venue_map_region_links (venue INTEGER, map_region INTEGER);

-- sponsors, ads, discover
CREATE TABLE sponsor (serial INTEGER PRIMARY KEY, title TEXT, logo_url TEXT, visit_url TEXT);
CREATE TABLE sponsor_event_links (sponsor INTEGER, event INTEGER);
CREATE TABLE sponsor_event_type_links (sponsor INTEGER, event_type INTEGER);
CREATE TABLE advertising_banners (serial INTEGER PRIMARY KEY, text TEXT, sponsor TEXT, link_url TEXT,
  time_start TEXT, time_stop TEXT, gps_lat REAL, gps_long REAL, picture_url TEXT, ad_type TEXT,
  sort_order INTEGER DEFAULT 0);
CREATE TABLE advertising_links (serial_ref INTEGER, page TEXT, sort_order INTEGER DEFAULT 0);
CREATE TABLE discover_links (serial_ref INTEGER, type TEXT, size TEXT, background_url TEXT DEFAULT '',
  group_id INTEGER DEFAULT 0, sort_order INTEGER DEFAULT 0);

-- action tiles
CREATE TABLE action_sections (serial INTEGER PRIMARY KEY, name TEXT, sort_order INTEGER DEFAULT 0);
CREATE TABLE action_links (serial INTEGER PRIMARY KEY, title TEXT, picture_url_android TEXT, action_type TEXT,
  action_value TEXT, picture_size TEXT, access_restriction TEXT DEFAULT '', access_effect TEXT DEFAULT '',
  parent_ref INTEGER DEFAULT 0, action_sections_ref INTEGER, platform TEXT DEFAULT 'all', tablet TEXT DEFAULT '',
  landscape TEXT DEFAULT '', sort_order INTEGER DEFAULT 0, navigation_page_ref INTEGER DEFAULT 0);

-- session feedback (FeedbackQuestionObj / FeedbackQuestionSet)
CREATE TABLE feedback_question (serial INTEGER PRIMARY KEY, title TEXT, options TEXT DEFAULT '', hint TEXT DEFAULT '',
  type TEXT, required TEXT DEFAULT '0', parent INTEGER DEFAULT 0);
CREATE TABLE feedback_set (serial INTEGER PRIMARY KEY, set_id INTEGER, feedback_question_ref INTEGER,
  sort_order INTEGER DEFAULT 0);

-- pages, intro, theme, tags
CREATE TABLE page (serial INTEGER PRIMARY KEY, name TEXT, content TEXT);
CREATE TABLE page_image (serial INTEGER PRIMARY KEY, page_serial INTEGER, image BLOB);
CREATE TABLE intro (serial INTEGER PRIMARY KEY, type TEXT, title TEXT, desc TEXT, action_text TEXT, action_url TEXT,
  picture_url TEXT, bg_url TEXT, page INTEGER, mandatory INTEGER DEFAULT 0, action_skip TEXT DEFAULT '',
  sort_order INTEGER DEFAULT 1);
CREATE TABLE theme (name TEXT, type TEXT, value TEXT, resolution TEXT DEFAULT '', os TEXT DEFAULT 'all',
  requirement TEXT DEFAULT '');
CREATE TABLE tag (serial INTEGER PRIMARY KEY, tag TEXT);

-- access status per object (DataObjectStatus: 1 enabled, 0 disabled, -1 invisible); the app's
-- session lists join it (DefaultLocalDataSource keeps only events that have a row here)
CREATE TABLE Allowed (id TEXT, type TEXT, allowed INTEGER DEFAULT 1, PRIMARY KEY (id, type));

-- the conversational bot (com.pritelor.library.feature.bot DatabaseBotStore; /bot?id=<bot id>)
CREATE TABLE bot (id INTEGER PRIMARY KEY, name TEXT, avatar TEXT);
CREATE TABLE bot_source (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE bot_bot_source (id INTEGER PRIMARY KEY, bot_id INTEGER, bot_source_id INTEGER);
CREATE TABLE bot_introduction_message (id INTEGER PRIMARY KEY, text TEXT);
CREATE TABLE bot_bot_introduction_message (id INTEGER PRIMARY KEY, bot_id INTEGER,
  bot_introduction_message_id INTEGER, sort_order INTEGER DEFAULT 0);

-- Beacons (BeaconDAOFactory): devices, their actions and the links between them
CREATE TABLE beacon_device (serial TEXT PRIMARY KEY, major TEXT, minor TEXT, label TEXT, original_serial TEXT);
CREATE TABLE beacon_action (serial TEXT PRIMARY KEY, message TEXT, deep_link_url TEXT, trigger_time_start TEXT,
  trigger_time_stop TEXT, on_departure INTEGER DEFAULT 0, on_arrival INTEGER DEFAULT 0, linger_seconds INTEGER DEFAULT 0,
  fallback_deep_link_url TEXT DEFAULT '', fallback_message TEXT DEFAULT '', background_mode INTEGER DEFAULT 0,
  in_range INTEGER DEFAULT 0, track_footfall INTEGER DEFAULT 0, trigger_frequency INTEGER DEFAULT 0,
  trigger_min_rssi INTEGER DEFAULT 0, trigger_max_rssi INTEGER DEFAULT 0, description TEXT DEFAULT '');
CREATE TABLE beacon_link (beacon_device_serial TEXT, beacon_action_serial TEXT);
