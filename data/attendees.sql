-- The attendee database (AttendeeDatabaseFactory, com.selbero.azimov.model.Attendee,
-- AttendeeCategory). The app does not bundle it: it downloads it through
-- v1/attendee-list/get-updates from the backend stand-in, which serves the file that
-- build/eventdb.py builds from this SQL. info.version is ISO 8601 (AttendeeDbVersion).
CREATE TABLE info (key TEXT PRIMARY KEY, value TEXT);
CREATE TABLE attendee (serial INTEGER PRIMARY KEY, original_serial TEXT, first_name TEXT, last_name TEXT,
  subtitle TEXT DEFAULT '', picture_url TEXT DEFAULT '', active INTEGER DEFAULT 1, sort_order TEXT,
  details_display_type TEXT DEFAULT 'a', attendee_top_filter_ref TEXT, action_sections_ref INTEGER,
  messaging INTEGER DEFAULT 1, email TEXT, company TEXT, job_title TEXT);
CREATE TABLE attendee_category (serial INTEGER PRIMARY KEY, title TEXT, picture_url TEXT DEFAULT '',
  active INTEGER DEFAULT 1, sort_order INTEGER DEFAULT 0);
CREATE TABLE attendee_category_links (attendee INTEGER, category INTEGER);
CREATE TABLE attendee_top_filter (uid TEXT PRIMARY KEY, name TEXT);
CREATE TABLE permission (serial INTEGER PRIMARY KEY, permission TEXT);
CREATE TABLE attendee_permission_links (attendee INTEGER, permission INTEGER);
CREATE TABLE data_extensions (serial INTEGER PRIMARY KEY, table_name TEXT, serial_ref INTEGER, key TEXT,
  value TEXT, title TEXT DEFAULT '', subtitle TEXT DEFAULT '', link TEXT DEFAULT '', picture_url TEXT DEFAULT '',
  sort_order INTEGER DEFAULT 0);
CREATE TABLE details_display (serial INTEGER PRIMARY KEY, type TEXT, style TEXT, header_title TEXT DEFAULT '',
  data_extension_key TEXT DEFAULT '', options TEXT DEFAULT '', access_restriction TEXT DEFAULT '',
  editable INTEGER DEFAULT 0, hidden INTEGER DEFAULT 0, sort_order INTEGER DEFAULT 0, tabs_ref_uid INTEGER);

INSERT INTO info VALUES ('version', '2026-12-01T00:00:00Z');
INSERT INTO attendee_top_filter VALUES ('all', 'Everyone');
INSERT INTO attendee_category (serial, title, sort_order) VALUES (1, 'Speakers', 1), (2, 'Exhibitors', 2), (3, 'Delegates', 3);
INSERT INTO attendee (serial, original_serial, first_name, last_name, subtitle, sort_order, attendee_top_filter_ref, email, company, job_title) VALUES
 (1, 'a-1', 'Ada', 'Varga', 'CTO, Northwind Labs', 'Varga Ada', 'all', 'ada@demo26.invalid', 'Northwind Labs', 'CTO'),
 (2, 'a-2', 'Bruno', 'Okafor', 'Design Lead, Kestrel', 'Okafor Bruno', 'all', 'bruno@demo26.invalid', 'Kestrel Studio', 'Design Lead'),
 (3, 'a-3', 'Chen', 'Liang', 'Android Engineer, Tidewater', 'Liang Chen', 'all', 'chen@demo26.invalid', 'Tidewater Maps', 'Android Engineer'),
 (4, 'a-4', 'Dana', 'Ruiz', 'Accessibility Consultant', 'Ruiz Dana', 'all', 'dana@demo26.invalid', '', 'Consultant'),
 (5, 'a-5', 'Emil', 'Sato', 'Product Manager, Northwind Labs', 'Sato Emil', 'all', 'emil@demo26.invalid', 'Northwind Labs', 'Product Manager'),
 (6, 'a-6', 'Farah', 'Nolan', 'Developer', 'Nolan Farah', 'all', 'farah@demo26.invalid', '', 'Developer');
INSERT INTO attendee_category_links VALUES (1,1), (2,1), (3,1), (4,1), (5,2), (6,3);
INSERT INTO permission (serial, permission) VALUES (1, 'attendee');
INSERT INTO details_display (serial, type, style, header_title, data_extension_key, sort_order) VALUES (1, 'a', 'description_show_more', 'Profile', 'bio', 1);
-- the tags attendees pick for their profile (AddTags_Fragment, /tags) and the ones each carries ("tags" field)
-- a tag's serial is its name: the tag lists (/tags_list?serial={serial}) and the search rows (column 0) name it so
CREATE TABLE tag (serial TEXT PRIMARY KEY, tag TEXT);
INSERT INTO tag (serial, tag) VALUES ('android', 'android'), ('design', 'design'), ('sync', 'sync'),
 ('accessibility', 'accessibility'), ('maps', 'maps');
INSERT INTO data_extensions (table_name, serial_ref, key, value, sort_order) VALUES
 ('a', 2, 'tags', '["design"]', 2),
 ('a', 3, 'tags', '["android","maps"]', 2),
 ('a', 4, 'tags', '["accessibility","design"]', 2);
-- each attendee's profile text (the Profile section's data extension)
INSERT INTO data_extensions (table_name, serial_ref, key, value, sort_order) VALUES
 ('a', 1, 'bio', 'Builds sync engines at Northwind Labs.', 1),
 ('a', 2, 'bio', 'Leads design systems for many brands at Kestrel Studio.', 1),
 ('a', 3, 'bio', 'Tests Android apps on the JVM at Tidewater Maps.', 1),
 ('a', 4, 'bio', 'Helps teams build interfaces for everyone.', 1),
 ('a', 5, 'bio', 'Plans the offline-first database at Northwind Labs.', 1),
 ('a', 6, 'bio', 'Writes apps for small shops.', 1);
