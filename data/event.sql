-- A small event for the event database: "Azimov Demo Summit", two days (2026-12-17 .. 18, UTC),
-- twelve sessions in four categories and four venues, speakers and exhibitors, one map,
-- and the settings that switch on the screens and build the navigation menu.
-- Every host points at the backend stand-in (stubs/backend/server.py) on http://127.0.0.1:8089/.

INSERT INTO info VALUES (1, 1, 'demo26', '2026-12-01 00:00:00');

-- ---------------------------------------------------------------- settings
INSERT INTO settings_kv (key, value, default_value) VALUES
 ('API_url_prefix_secure', 'http://127.0.0.1:8089/', ''),
 ('API_live_url_prefix_secure', 'http://127.0.0.1:8089/', ''),
 ('API_url_favorite_sync', 'http://127.0.0.1:8089/v1/favorite/sync/', ''),
 ('API_url_note_sync', 'http://127.0.0.1:8089/v1/note/sync/', ''),
 ('API_url_feedback_sync', 'http://127.0.0.1:8089/v2/feedback/sync/', ''),
 ('API_url_live_authenticate', 'http://127.0.0.1:8089/v1/live/authenticate/', ''),
 ('API_url_logout', 'http://127.0.0.1:8089/v1/live/logout/', ''),
 ('API_url_message_sync', 'http://127.0.0.1:8089/v1/message/sync/', ''),
 ('API_url_message_email', 'http://127.0.0.1:8089/v1/message/email/', ''),
 ('API_url_profile_update', 'http://127.0.0.1:8089/v1/profile/update/', ''),
 ('API_attendee_data', 'http://127.0.0.1:8089/v1/profile/get-data/', ''),
 ('API_psn_message', 'http://127.0.0.1:8089/v2/streams/{:pid:}/messages/', ''),
 ('API_url_magic_link', 'http://127.0.0.1:8089/v3/events/{:pid:}/request-magic-link/', ''),
 ('API_url', 'http://127.0.0.1:8089/', ''),
 ('API_ticket_status_url', 'http://127.0.0.1:8089/v1/tickets/status/', ''),
 ('API_EB_proxy_host', 'http://127.0.0.1:8089/', ''),
 ('API_EB_proxy_version', 'v1', ''),
 ('API_EB_proxy_event_code', 'demo26', ''),
 ('API_EB_proxy_favorite_types_to_sync', '[]', ''),
 -- its sign-in is LoginV2's: without this, a multi-event app's event signs in through the proxy
 -- (ProxyAuthSourceHelper's default 'eventbase')
 ('auth_source', '"proxy"', ''),
 ('AUTH_host', 'http://127.0.0.1:8089/', ''),
 ('AUTH_web_host', 'http://127.0.0.1:8089/', ''),
 ('AUTH_web_host_2', 'http://127.0.0.1:8089/', ''),
 ('AUTH_linkedin_key', 'demo26-linkedin-client', ''),
 ('CONFIG_proxy_uses_meetings', '1', ''),
 ('CONFIG_proxy_uses_registrations', '1', ''),
 ('CONFIG_proxy_registration_dropswap_enabled', '1', ''),
 ('CONFIG_proxy_uses_favorites', '0', ''),
 ('CONFIG_proxy_uses_personal_times', '0', ''),
 ('CONFIG_surveys_base_url', 'http://127.0.0.1:8089/', ''),
 ('CONFIG_surveys_sync_enabled', '1', ''),
 ('CONFIG_login_magic_link_enabled', '1', ''),
 ('CONFIG_has_favorite_sync', '1', ''),
 ('CONFIG_has_note_sync', '1', ''),
 ('CONFIG_has_feedback_sync', '1', ''),
 ('CONFIG_has_live_authenticate', '1', ''),
 ('CONFIG_enable_share_my_schedule', '1', ''),
 ('CONFIG_share_my_schedule_enable_invite', '1', ''),
 ('CONFIG_zensarix_emergency_call_deeplink', '/zensarix_emergency_call?number=5550100&police=1', ''),
 ('CONFIG_meetings_enabled', '1', ''),
 ('CONFIG_enable_search', '1', ''),
 ('CONFIG_enable_event_search', '1', ''),
 ('CONFIG_enable_index_search', '1', ''),
 ('CONFIG_enable_venue_search', '1', ''),
 ('CONFIG_enable_attendee_search', '1', ''),
 ('CONFIG_enable_reminders', '1', ''),
 ('CONFIG_enable_category_color_in_schedule', '1', ''),
 ('CONFIG_show_event_row_thumbnail', '1', ''),
 ('CONFIG_show_index_row_thumbnail', '1', ''),
 ('CONFIG_show_attendee_row_thumbnail', '1', ''),
 ('CONFIG_show_map_venue_list', '1', ''),
 ('CONFIG_schedule_show_all', '1', ''),
 ('CONFIG_force_detail_event_view', '1', ''),
 ('CONFIG_filter_screen_filter_categories', '1', ''),
 ('CONFIG_settings_show_logout', '1', ''),
 ('CONFIG_settings_show_attendee_optin', '1', ''),
 ('CONFIG_show_my_profile_logout_button', '1', ''),
 ('CONFIG_attendees_enable_profile_editing', '1', ''),
 ('CONFIG_import_profile_sources', 'manual,linkedin', ''),
 ('CONFIG_feedback_show_submit_button', '1', ''),
 ('CONFIG_passwordless_login_enabled', '0', ''),
 ('CONFIG_maps_use_packaged', '0', ''),
 ('SEMANTICS_app_title', 'Azimov Demo Summit', ''),
 ('SEMANTICS_search_event_header_M', 'Sessions', ''),
 ('SEMANTICS_actions_rules', '<h2>How to play</h2><p>Visit the exhibitors'' stands and enter the code shown there, meet other players and enter their codes, and open the links on the links page: each action scores its points. The leaderboard ranks the players by their points.</p>', ''),
 ('INFO_app_name', 'Azimov Demo Summit', ''),
 ('INFO_about_info_text', 'Two days of talks and an exhibition hall at the Harbour Centre.', ''),
 ('INFO_share_subject', 'Azimov Demo Summit', ''),
 ('INFO_share_message', 'Join me at the Azimov Demo Summit, 17-18 December 2026.', ''),
 ('INFO_feedback_email_address', 'feedback@demo26.invalid', ''),
 ('INFO_feedback_email_subject', 'Azimov Demo Summit app', ''),
 ('INFO_primary_url', 'http://127.0.0.1:8089/event/demo26', ''),
 ('INFO_tell_a_friend_subject', 'Azimov Demo Summit', ''),
 ('INFO_tell_a_friend_text', 'Get the Azimov Demo Summit app.', ''),
 ('INFO_has_interstitial_images', '0', ''),
 ('INFO_latitude', '51.5072', ''),
 ('INFO_longitude', '-0.0275', ''),
 ('INFO_default_latitude', '51.5072', ''),
 ('INFO_default_longitude', '-0.0275', '');

-- ---------------------------------------------------------------- navigation menu
INSERT INTO navigation_section (serial, name, pinned, device, sort_order) VALUES
 (1, 'Event', 1, 'all', 1),
 (2, 'People', 0, 'all', 2),
 (3, 'My event', 0, 'all', 3);
INSERT INTO navigation (serial, navigation_section_ref, icon, title, link_url, options, device, sort_order) VALUES
 (1, 1, '', 'Schedule', '/schedule', '', 'all', 1),
 (16, 1, '', 'Today', '/today', '', 'all', 0),
 (2, 1, '', 'Categories', '/event_categories', '', 'all', 2),
 (3, 1, '', 'Map', '/map', '', 'all', 3),
 (4, 1, '', 'Venues', '/venues', '', 'all', 4),
 (5, 2, '', 'Speakers', '/indexes?category=1', '', 'all', 5),
 (6, 2, '', 'Exhibitors', '/indexes?category=2', '', 'all', 6),
 (7, 2, '', 'Attendees', '/attendees', '', 'all', 7),
 (8, 3, '', 'My Favorites', '/favorites', '', 'all', 8),
 (9, 3, '', 'My Notes', '/notes', '', 'all', 9),
 (10, 3, '', 'Recommended for you', '/recommendations?obj_types=e', '', 'all', 10),
 (11, 3, '', 'Surveys', '/surveys', '', 'all', 11),
 (12, 3, '', 'Login', '/login', '', 'all', 12),
 (13, 3, '', 'Search', '/search', '', 'all', 13),
 (14, 3, '', 'Settings', '/settings', '', 'all', 14),
 (15, 3, '', 'About', '/about', '', 'all', 15),
 (17, 3, '', 'Ask the assistant', '/bot?id=1', '', 'all', 16);
INSERT INTO application_shortcut VALUES
 (1, 'Schedule', 'All sessions', '', '/schedule', 1),
 (2, 'Map', 'Harbour Centre', '', '/map', 2);

-- ---------------------------------------------------------------- venues and the map
INSERT INTO map_region (serial, name, tiles_url, gps_lat, gps_long, zoom_level, show_main_map, min_zoom, max_zoom, sort_order, subtitle) VALUES
 (1, 'Harbour Centre', '', 51.5072, -0.0275, 17, 1, 14, 20, 1, 'Ground and first floor');
INSERT INTO venue_category (serial, name, parent_ref, sort_order) VALUES
 (1, 'Rooms', 0, 1),
 (2, 'Halls', 0, 2);
INSERT INTO venue (serial, original_serial, name, subtitle, description, address_street, gps_lat, gps_long, venue_category_ref, sort_order) VALUES
 (1, 'v-1', 'Main Hall', 'Ground floor', 'The keynote hall, seats 800.', '1 Harbour Way', 51.50720, -0.02750, 2, 1),
 (2, 'v-2', 'Room A', 'First floor', 'Workshop room, seats 60.', '1 Harbour Way', 51.50731, -0.02741, 1, 2),
 (3, 'v-3', 'Room B', 'First floor', 'Workshop room, seats 60.', '1 Harbour Way', 51.50712, -0.02768, 1, 3),
 (4, 'v-4', 'Expo Hall', 'Ground floor', 'Exhibitor stands and coffee.', '1 Harbour Way', 51.50705, -0.02732, 2, 4);
INSERT INTO venue_venue_category_links VALUES (1, 2), (2, 1), (3, 1), (4, 2);
INSERT INTO venue_map_region_links VALUES (1, 1), (2, 1), (3, 1), (4, 1);

-- ---------------------------------------------------------------- session categories
INSERT INTO event_category (serial, name, background_color, text_color, parent_ref, sort_order) VALUES
 (1, 'Keynotes', '#B3261E', '#FFFFFF', 0, 1),
 (2, 'Engineering', '#1E5AB3', '#FFFFFF', 0, 2),
 (3, 'Design', '#2E7D32', '#FFFFFF', 0, 3),
 (4, 'Networking', '#F9A825', '#000000', 0, 4);
INSERT INTO event_category_closure VALUES (1,1,0), (2,2,0), (3,3,0), (4,4,0);

INSERT INTO type (id, name) VALUES (1, 'Session'), (2, 'Social');
INSERT INTO type_definition VALUES (1, 'event'), (2, 'event');

-- ---------------------------------------------------------------- sessions (UTC)
INSERT INTO event (serial, original_serial, name, name_index, subtitle, description, time_start, time_stop, venue, tickets_url, price, rank) VALUES
 (1, 's-101', 'Opening Keynote', 'O', 'Welcome to Azimov', 'Where events and apps meet.', '2026-12-17 09:00:00', '2026-12-17 10:00:00', 1, '', '', 1),
 (2, 's-102', 'Building Offline-First Apps', 'B', 'Engineering track', 'Syncing data with a flaky network.', '2026-12-17 10:30:00', '2026-12-17 11:30:00', 2, '', '', 2),
 (3, 's-103', 'Design Systems at Scale', 'D', 'Design track', 'Tokens, themes and many brands.', '2026-12-17 10:30:00', '2026-12-17 11:30:00', 3, '', '', 3),
 (4, 's-104', 'Lunch and Expo', 'L', 'Networking', 'Lunch is served in the Expo Hall.', '2026-12-17 12:00:00', '2026-12-17 13:00:00', 4, '', '', NULL),
 (5, 's-105', 'SQLite in Production', 'S', 'Engineering track', 'Schema changes without downtime.', '2026-12-17 13:30:00', '2026-12-17 14:30:00', 2, '', '', 4),
 (6, 's-106', 'Accessible Interfaces', 'A', 'Design track', 'Colour, contrast and screen readers.', '2026-12-17 13:30:00', '2026-12-17 14:30:00', 3, '', '', 5),
 (7, 's-107', 'Evening Reception', 'E', 'Networking', 'Drinks on the terrace.', '2026-12-17 18:00:00', '2026-12-17 20:00:00', 4, 'http://127.0.0.1:8089/tickets/s-107', '25.00', NULL),
 (8, 's-201', 'Day Two Keynote', 'D', 'The road ahead', 'Plans for the next year.', '2026-12-18 09:00:00', '2026-12-18 10:00:00', 1, '', '', 6),
 (9, 's-202', 'Testing Android Without a Device', 'T', 'Engineering track', 'JVM tests for Android code.', '2026-12-18 10:30:00', '2026-12-18 11:30:00', 2, '', '', 7),
 (10, 's-203', 'Maps and Wayfinding', 'M', 'Design track', 'Helping people find the room.', '2026-12-18 10:30:00', '2026-12-18 11:30:00', 3, '', '', 8),
 (11, 's-204', 'Hands-on Workshop: Sync Protocols', 'H', 'Engineering track', 'Bring a laptop.', '2026-12-18 13:00:00', '2026-12-18 15:00:00', 2, 'http://127.0.0.1:8089/tickets/s-204', '40.00', 9),
 (12, 's-205', 'Closing Panel', 'C', 'Keynotes', 'Questions from the floor.', '2026-12-18 15:30:00', '2026-12-18 16:30:00', 1, '', '', 10);
INSERT INTO event_event_category_links (event, event_category, group_name) VALUES
 (1,1,'Keynotes'), (2,2,'Engineering'), (3,3,'Design'), (4,4,'Networking'), (5,2,'Engineering'),
 (6,3,'Design'), (7,4,'Networking'), (8,1,'Keynotes'), (9,2,'Engineering'), (10,3,'Design'),
 (11,2,'Engineering'), (12,1,'Keynotes');
INSERT INTO type_event_links (type_id, event_id) VALUES
 (1,1),(1,2),(1,3),(2,4),(1,5),(1,6),(2,7),(1,8),(1,9),(1,10),(1,11),(1,12);

-- ---------------------------------------------------------------- speakers and exhibitors ("index")
INSERT INTO entity (serial, name, sort_order) VALUES (1, 'Speaker', 1), (2, 'Moderator', 2), (3, 'Exhibitor', 3);
INSERT INTO event_type_category (serial, name, parent_ref, sort_order) VALUES
 (1, 'Speakers', 0, 1),
 (2, 'Exhibitors', 0, 2);
INSERT INTO event_type_category_closure VALUES (1,1,0), (2,2,0);
INSERT INTO event_type (serial, original_serial, name, name_index, name_last, subtitle, description, display_style, details_display_type, sort_order, venue_ref, badge_text) VALUES
 (1, 'p-1', 'Ada Varga', 'V', 'Varga', 'CTO, Northwind Labs', 'Builds sync engines.', 'et_speak', 'et_speak', 1, 0, ''),
 (2, 'p-2', 'Bruno Okafor', 'O', 'Okafor', 'Design Lead, Kestrel', 'Design systems for many brands.', 'et_speak', 'et_speak', 2, 0, ''),
 (3, 'p-3', 'Chen Liang', 'L', 'Liang', 'Android Engineer, Tidewater', 'Testing on the JVM.', 'et_speak', 'et_speak', 3, 0, ''),
 (4, 'p-4', 'Dana Ruiz', 'R', 'Ruiz', 'Accessibility Consultant', 'Interfaces for everyone.', 'et_speak', 'et_speak', 4, 0, ''),
 (5, 'x-1', 'Northwind Labs', 'N', 'Northwind Labs', 'Stand 12', 'Offline-first databases.', 'et_exhib', 'et_exhib', 5, 4, 'Gold'),
 (6, 'x-2', 'Kestrel Studio', 'K', 'Kestrel Studio', 'Stand 7', 'Design tooling.', 'et_exhib', 'et_exhib', 6, 4, ''),
 (7, 'x-3', 'Tidewater Maps', 'T', 'Tidewater Maps', 'Stand 3', 'Indoor maps.', 'et_exhib', 'et_exhib', 7, 4, '');
INSERT INTO event_type_event_type_category_links (event_type, event_type_category, group_name) VALUES
 (1,1,'Speakers'), (2,1,'Speakers'), (3,1,'Speakers'), (4,1,'Speakers'),
 (5,2,'Exhibitors'), (6,2,'Exhibitors'), (7,2,'Exhibitors');
INSERT INTO event_event_type_links (event, event_type, entity_ref) VALUES
 (1,1,1), (2,1,1), (3,2,1), (5,3,1), (6,4,1), (8,2,1), (9,3,1), (10,2,1), (11,1,1), (12,1,2), (12,4,1),
 (4,5,3), (4,6,3), (4,7,3), (7,5,3), (7,6,3), (7,7,3);
INSERT INTO event_type_event_type_links VALUES (5, 1), (6, 2), (7, 3);

INSERT INTO sponsor (serial, title, logo_url, visit_url) VALUES (1, 'Northwind Labs', '', 'http://127.0.0.1:8089/sponsors/1');
INSERT INTO sponsor_event_links VALUES (1, 1), (1, 8);
INSERT INTO sponsor_event_type_links VALUES (1, 5);

-- ---------------------------------------------------------------- details screens and feedback
INSERT INTO details_display_tabs (serial, name, sort_order) VALUES (1, 'About', 1);
INSERT INTO details_display (serial, type, style, header_title, data_extension_key, options, sort_order, tabs_ref_uid) VALUES
 (1, 'e', 'description_show_more', 'About this session', 'description', '', 1, 1),
 (2, 'e', 'participants', 'Speakers', '', '', 2, 1),
 (3, 'e', 'feedback', 'Rate this session', 'feedback', '', 3, 1),
 (4, 'et', 'description_show_more', 'About', 'description', '', 1, 1),
 (5, 'et', 'subevents', 'Sessions', '', '', 2, 1),
 (6, 'v', 'description_show_more', 'About', 'description', '', 1, 1),
 (7, 'v', 'schedule', 'Sessions here', '', '', 2, 1),
 (8, 'e', 'reminder', 'Reminder', '', '', 4, 1),
 (9, 'et_speak', 'description_show_more', 'About', 'description', '', 1, 1),
 (10, 'et_speak', 'schedule', 'Sessions', '', '', 2, 1),
 (11, 'et_exhib', 'description_show_more', 'About', 'description', '', 1, 1),
 (12, 'et_exhib', 'schedule', 'Sessions', '', '', 2, 1),
 (13, 'a', 'description_show_more', 'Profile', 'bio', '', 1, 1),
 (14, 'e', 'header', '', '', '', 0, 1),
 (15, 'e', 'add_favorite', 'Add to My Favorites', '', '', 0, 1),
 (16, 'e', 'notes', 'My Notes', '', '', 5, 1),
 (17, 'e', 'add_reminder', 'Add to calendar', '', '', 6, 1),
 (18, 'e', 'action_web', 'Links', 'links', '', 7, 1),
 (20, 'e', 'session_live_stream', 'Live stream', '', '', 5, 1),
 (21, 'e', 'session_live_polls', 'Polls', '', '', 6, 1),
 (22, 'e', 'schedule', '', '', '', 0, 1),
 (23, 'et_speak', 'header', '', '', '', 0, 1),
 (24, 'et_exhib', 'header', '', '', '', 0, 1),
 (25, 'v', 'header', '', '', '', 0, 1),
 (26, 'v', 'venue_map', 'Map', '', '', 3, 1),
 (27, 'e', 'survey', 'Survey', '', '', 4, 1);
-- the About sections' text (description_show_more reads the data extension under the row's key)
INSERT INTO data_extensions (table_name, serial_ref, key, value, sort_order) SELECT 'e', serial, 'description', description, 0 FROM event;
INSERT INTO data_extensions (table_name, serial_ref, key, value, sort_order) SELECT 'et', serial, 'description', description, 0 FROM event_type;
INSERT INTO data_extensions (table_name, serial_ref, key, value, sort_order) SELECT 'v', serial, 'description', description, 0 FROM venue;
INSERT INTO feedback_question (serial, title, options, hint, type, required, parent) VALUES
 (1, 'How would you rate this session?', '1,2,3,4,5', '', 'NUMBER', '1', 0),
 (2, 'Would you recommend it?', '', '', 'YESNO', '0', 0),
 (3, 'Comments', '', 'Anything else?', 'DESCRIPTION', '0', 0);
INSERT INTO feedback_set (serial, set_id, feedback_question_ref, sort_order) VALUES (1, 1, 1, 1), (2, 1, 2, 2), (3, 1, 3, 3);
INSERT INTO data_extensions (table_name, serial_ref, key, value, sort_order) VALUES
 ('e', 1, 'feedback', '1', 1), ('e', 2, 'feedback', '1', 1), ('e', 3, 'feedback', '1', 1),
 ('e', 5, 'feedback', '1', 1), ('e', 6, 'feedback', '1', 1), ('e', 8, 'feedback', '1', 1),
 ('e', 9, 'feedback', '1', 1), ('e', 10, 'feedback', '1', 1), ('e', 11, 'feedback', '1', 1),
 ('e', 12, 'feedback', '1', 1);
INSERT INTO data_extensions (table_name, serial_ref, key, value, title, link, sort_order) VALUES
 ('e', 1, 'links', 'http://127.0.0.1:8089/sessions/s-101/slides', 'Slides', 'http://127.0.0.1:8089/sessions/s-101/slides', 1),
 ('e', 2, 'links', 'http://127.0.0.1:8089/sessions/s-102/slides', 'Slides', 'http://127.0.0.1:8089/sessions/s-102/slides', 1);

-- ---------------------------------------------------------------- pages and discover
INSERT INTO page (serial, name, content) VALUES
 (1, 'About', '<h1>Azimov Demo Summit</h1><p>17-18 December 2026, Harbour Centre.</p>');
INSERT INTO discover_links (serial_ref, type, size, group_id, sort_order) VALUES
 (1, 'e', 'large', 0, 1), (5, 'et', 'small', 0, 2), (1, 'v', 'small', 0, 3);
INSERT INTO tag (serial, tag) VALUES (1, 'android'), (2, 'design'), (3, 'sync');
-- the action links page (/action_links)
INSERT INTO action_links (serial, title, picture_url_android, action_type, action_value, picture_size, sort_order) VALUES
 (1, 'About the summit', '', 'aboutus', '', 'small', 1),
 (2, 'Rate this app', '', 'rate_this_app', '', 'small', 2);
-- the About screen's sections: the terms of use row besides the action list and the event's text
INSERT INTO settings_kv (key, value, default_value) VALUES ('CONFIG_about_sections',
 '[{"type":"info_image"},{"type":"action_list"},{"type":"view_terms_of_service"},{"type":"info_text"}]', '');

-- ---------------------------------------------------------------- access status: everything visible
INSERT INTO Allowed (id, type, allowed) SELECT CAST(serial AS TEXT), 'event', 1 FROM event;
INSERT INTO Allowed (id, type, allowed) SELECT CAST(serial AS TEXT), 'event_type', 1 FROM event_type;
INSERT INTO Allowed (id, type, allowed) SELECT CAST(serial AS TEXT), 'venue', 1 FROM venue;

-- seats per session where they are limited (the stand-in waitlists registrations past this)
INSERT INTO data_extensions (table_name, serial_ref, key, value, sort_order) VALUES ('e', 11, 'capacity', '2', 2);
-- the keynotes' recordings: audio links (EventObj's media links; the backend stand-in serves them)
INSERT INTO data_extensions (table_name, serial_ref, key, value, sort_order) VALUES
 ('e', 1, 'music', 'http://127.0.0.1:8089/media/keynote.mp3', 1),
 ('e', 8, 'music', 'http://127.0.0.1:8089/media/day-two-keynote.mp3', 1);

-- the create-account form's fields (CONFIG.getCreateAccountFields, /create_account)
INSERT INTO settings_kv (key, value, default_value) VALUES ('CONFIG_create_account_fields',
 '[{"type":"text","key":"first_name","hint_text":"First name","required":true,"empty_error_text":"Please enter your first name"},{"type":"email","key":"email","hint_text":"Email","required":true,"empty_error_text":"Please enter your email"},{"type":"password","key":"password","hint_text":"Password","confirm_hint_text":"Confirm password","required":true,"min_length":6,"empty_error_text":"Please enter a password"}]', '');

-- the conversational bot: it answers through the "eventbase" service (the backend stand-in)
INSERT INTO bot (id, name, avatar) VALUES (1, 'Summit Assistant', '');
INSERT INTO bot_source (id, name) VALUES (1, 'eventbase');
INSERT INTO bot_bot_source (bot_id, bot_source_id) VALUES (1, 1);
INSERT INTO bot_introduction_message (id, text) VALUES (1, 'Hi! Ask me about the sessions of the summit.');
INSERT INTO bot_bot_introduction_message (bot_id, bot_introduction_message_id, sort_order) VALUES (1, 1, 1);

-- the theme (Theme.loadFromDatabase: android/all rows needed before the main screen): "w" is every screen's background (Themer)
INSERT INTO theme (name, type, value, resolution, os, requirement) VALUES
 ('w', 'color', '#FFF8E1', '', 'all', 'pre-main'),
 ('nav_bar_title', 'string', 'Azimov Demo Summit', '', 'android', 'pre-main');
-- an attendee's details sync their auxiliary data (AuxAttendeeSyncApi, GET v1/profile/get-data/)
INSERT INTO settings_kv (key, value, default_value) VALUES ('CONFIG_attendee_json_data_extensions', '1', '');
-- the map region's tile archive, served by the backend stand-in (MapTileDownloader)
UPDATE map_region SET tiles_url = 'http://127.0.0.1:8089/v1/maps/demo26/1.zip' WHERE serial = 1;

-- the sponsorship service (schedule banners) and the Today header images: the backend stand-in (D)
INSERT INTO settings_kv (key, value, default_value) VALUES
 ('CONFIG_sponsorship_service_base_url', 'http://127.0.0.1:8089/', '');
-- the bot's answers that name sessions ("find_sessions") show them as session tiles
INSERT INTO settings_kv (key, value, default_value) VALUES
 ('CONFIG_conversation_bot_compound_intent_map', '{"find_sessions": "session"}', '');
-- beacons: the Hall A door greets arrivals with a signal above -80 dBm; the registration desk points to badges
INSERT INTO beacon_device (serial, major, minor, label, original_serial) VALUES
 ('7', '1', '2', 'Hall A door', 'b-hall-a'), ('8', '1', '3', 'Registration desk', 'b-reg');
INSERT INTO beacon_action (serial, message, deep_link_url, trigger_time_start, trigger_time_stop, on_departure,
  on_arrival, linger_seconds, fallback_deep_link_url, fallback_message, background_mode, in_range, track_footfall,
  trigger_frequency, trigger_min_rssi, trigger_max_rssi, description) VALUES
 ('70', 'Welcome to Hall A', '', NULL, NULL, 0, 1, 0, '', '', 1, 1, 0, 0, -80, 0, 'hall a'),
 ('80', 'Pick up your badge at the registration desk', '', NULL, NULL, 0, 1, 0, '', '', 1, 1, 0, 0, -80, 0, 'registration');
INSERT INTO beacon_link (beacon_device_serial, beacon_action_serial) VALUES ('7', '70'), ('8', '80');
-- sharing: a session's details offer sharing by email and by text message
INSERT INTO details_display (serial, type, style, header_title, data_extension_key, options, sort_order, tabs_ref_uid) VALUES
 (19, 'e', 'share', 'Share', '', '{"share": ["share_email", "share_sms"]}', 5, 1);
-- an attendee's header: on the signed-in attendee's own profile it offers editing it (first and last name)
INSERT INTO details_display (serial, type, style, header_title, data_extension_key, options, sort_order, tabs_ref_uid, editable) VALUES
 (1601, 'a', 'header', '', '', '', 0, 1, 1);
INSERT INTO settings_kv (key, value, default_value) VALUES
 ('SEMANTICS_detail_event_share_email_title', 'Share by email', ''),
 ('SEMANTICS_detail_event_share_sms_title', 'Share by text message', '');
