-- Data that only the backend stand-in (stubs/backend/server.py) holds: the accounts it accepts
-- at login, the surveys it syncs and the web surveys it lists. It is never bundled in the app.
CREATE TABLE account (id INTEGER PRIMARY KEY, email TEXT UNIQUE, password TEXT, attendee_serial INTEGER,
  first_name TEXT, last_name TEXT, permissions TEXT DEFAULT 'attendee', roles TEXT DEFAULT '');
CREATE TABLE survey (id TEXT PRIMARY KEY, name TEXT, type TEXT, link_type TEXT, link_parent TEXT);
CREATE TABLE survey_item (id TEXT PRIMARY KEY, survey_id TEXT, text TEXT, type TEXT, question_type TEXT,
  is_required INTEGER, options TEXT, parameters TEXT, sort_order INTEGER);
CREATE TABLE survey_link (id TEXT PRIMARY KEY, survey_id TEXT, object_id TEXT, object_type TEXT);
CREATE TABLE websurvey (id TEXT PRIMARY KEY, name TEXT, url TEXT, object_id TEXT);

-- attendee_serial refers to attendee.serial in the attendee database (data/attendees.sql)
INSERT INTO account (id, email, password, attendee_serial, first_name, last_name, roles) VALUES
 (1001, 'ada@demo26.invalid', 'ada-pass', 1, 'Ada', 'Varga', 'Speaker,Workshop Host'),
 (1005, 'emil@demo26.invalid', 'emil-pass', 5, 'Emil', 'Sato', 'Exhibitor'),
 (1006, 'farah@demo26.invalid', 'farah-pass', 6, 'Farah', 'Nolan', 'Delegate');

-- share my schedule: the account shares its schedule with the attendee (attendee_serial); an account's
-- schedule is its sessions here (event.serial) and the favourites it synced
CREATE TABLE friend_share (account_id INTEGER, attendee_serial INTEGER, PRIMARY KEY (account_id, attendee_serial));
INSERT INTO friend_share VALUES (1005, 1), (1006, 1);
CREATE TABLE account_schedule (account_id INTEGER, event_serial INTEGER, PRIMARY KEY (account_id, event_serial));
INSERT INTO account_schedule VALUES (1005, 1), (1005, 5), (1005, 9), (1006, 3), (1006, 6);

-- item type "title" or "question"; question_type text, single_select, multi_select, rating, true_false;
-- options are [{"id","text","external_id"}]; a rating's parameters {"min_value","max_value",...}
INSERT INTO survey VALUES ('sv-1', 'Event survey', 'event', 'entity', NULL),
                          ('sv-2', 'Session feedback', 'session', 'entity', NULL);
INSERT INTO survey_item VALUES
 ('q-0', 'sv-1', 'About the summit', 'title', NULL, 0, '[]', '{}', 0),
 ('q-1', 'sv-1', 'How did you hear about the summit?', 'question', 'single_select', 0,
  '[{"id":"o-1","text":"Colleague","external_id":"o-1"},{"id":"o-2","text":"Social media","external_id":"o-2"},{"id":"o-3","text":"Newsletter","external_id":"o-3"}]', '{}', 1),
 ('q-2', 'sv-1', 'Overall rating', 'question', 'rating', 1, '[]',
  '{"min_value":1,"min_text":"Poor","max_value":5,"max_text":"Great","default":3,"increment":1}', 2),
 ('q-3', 'sv-2', 'Was the session useful?', 'question', 'true_false', 1,
  '[{"id":"true","text":"Yes","external_id":"true"},{"id":"false","text":"No","external_id":"false"}]', '{}', 1),
 ('q-4', 'sv-2', 'What should we change?', 'question', 'text', 0, '[]', '{}', 2);
-- the surveys screen (/surveys) asks for the event's own surveys: type event, linked to the event (its code)
INSERT INTO survey_link VALUES ('l-0', 'sv-1', 'demo26', 'event');
-- a session's survey section asks for the surveys linked to the session's serial (type session)
INSERT INTO survey_link VALUES ('l-1', 'sv-2', '2', 'session'), ('l-2', 'sv-2', '5', 'session');
INSERT INTO websurvey VALUES ('ws-1', 'Venue feedback', 'http://127.0.0.1:8089/websurveys/ws-1', ''),
 ('ws-2', 'Catering feedback', 'http://127.0.0.1:8089/websurveys/ws-2', '');

-- meetings the stand-in lists for each participant (venue refers to venue.serial in the event data)
CREATE TABLE meeting (id TEXT PRIMARY KEY, name TEXT, start_time TEXT, end_time TEXT, status TEXT,
  description TEXT, venue INTEGER, organizer_id INTEGER);
CREATE TABLE meeting_participant (meeting_id TEXT, account_id INTEGER);
INSERT INTO meeting VALUES
 ('m-1', 'Partnership chat', '2026-12-17T15:00:00Z', '2026-12-17T15:30:00Z', 'accepted', 'Talk about the sync engine.', 4, 1005),
 ('m-2', 'Speaker briefing', '2026-12-18T08:30:00Z', '2026-12-18T08:50:00Z', 'pending', 'Room check before the keynote.', 1, 1001);
INSERT INTO meeting_participant VALUES ('m-1', 1005), ('m-1', 1001), ('m-2', 1001), ('m-2', 1006);

-- live polls per session (session = event.original_serial); options are a JSON array of labels; grp is the id
-- of the first poll of a pair (a question asked before and after a talk), NULL for a poll on its own; both open
-- the day before the event and close at the end of the next year (a poll's row shows its close time), so that
-- they can be answered on either day of the event and after it
CREATE TABLE poll (id INTEGER PRIMARY KEY, session TEXT, question TEXT, type TEXT, options TEXT, layout TEXT,
  grp INTEGER, open_time TEXT, close_time TEXT, active INTEGER);
INSERT INTO poll VALUES
 (1, 's-101', 'Which platform do you build for?', 'single', '["Android","iOS","Both"]', 'horz', NULL,
  '2026-12-16T08:00:00Z', '2027-12-31T23:59:59Z', 1),
 (2, 's-202', 'Which test tools do you use?', 'multi', '["JUnit","Robolectric","Espresso"]', 'vert', NULL,
  '2026-12-16T08:00:00Z', '2027-12-31T23:59:59Z', 1);

-- theme service: values per feature, item and property (ThemeServiceV1Api)
CREATE TABLE theme_item (feature TEXT, item TEXT, type TEXT, property TEXT, value TEXT);
INSERT INTO theme_item VALUES
 ('schedule', 'header', 'view', 'background_color', '#1E5AB3'),
 ('schedule', 'header', 'view', 'text_color', '#FFFFFF'),
 ('schedule', 'session_row', 'view', 'background_color', '#FFFFFF'),
 ('navigation', 'menu', 'view', 'background_color', '#10213F'),
 ('navigation', 'menu', 'view', 'text_color', '#FFFFFF');

-- the multi-event guide (v1/admin/info/cluster/guides): the cluster's other events; the stand-in's own
-- event (info.name of the event data) is listed first, from the event data
CREATE TABLE cluster_event (id TEXT PRIMARY KEY, cluster TEXT, title TEXT, start_date TEXT, end_date TEXT, tz TEXT,
  city TEXT, country TEXT, gps_lat REAL, gps_lng REAL, venue TEXT, description TEXT, featured INTEGER DEFAULT 0,
  private_code TEXT, login_required INTEGER DEFAULT 0, magic_link_enabled INTEGER DEFAULT 0);
INSERT INTO cluster_event VALUES
 ('demo27', 'demo', 'Azimov Spring Meetup', '2027-04-20T09:00:00Z', '2027-04-20T17:00:00Z', 'Europe/Lisbon',
  'Lisbon', 'Portugal', 38.7223, -9.1393, 'Riverside Hall', 'A one-day meetup on offline-first apps.', 0, NULL, 0, 0),
 ('demo25', 'demo', 'Azimov Build Day', '2025-10-02T09:00:00Z', '2025-10-02T18:00:00Z', 'Europe/Berlin',
  'Berlin', 'Germany', 52.52, 13.405, 'Werkhalle', 'Last year''s hands-on build day.', 0, NULL, 1, 0),
 ('demo28', 'demo', 'Partner Summit', '2027-06-01T09:00:00Z', '2027-06-02T17:00:00Z', 'Europe/London',
  'London', 'United Kingdom', 51.5033, -0.1196, 'Harbour Loft', 'Invite-only partner days.', 0, 'VIP27', 1, 0);

-- personal times (an attendee's own blocks in the schedule) the stand-in lists for their account
CREATE TABLE personal_time (id TEXT PRIMARY KEY, account_id INTEGER, name TEXT, description TEXT, location TEXT,
  start_time TEXT, end_time TEXT);
INSERT INTO personal_time VALUES
 ('pt-1', 1001, 'Rehearse the keynote demo', 'Run the sync demo once more.', 'Speaker lounge', '2026-12-17T07:30:00Z', '2026-12-17T08:30:00Z'),
 ('pt-2', 1001, 'Call the office', NULL, 'Hotel', '2026-12-17T17:00:00Z', '2026-12-17T17:30:00Z'),
 ('pt-3', 1005, 'Booth setup', 'Stand 12', 'Expo Hall', '2026-12-17T07:00:00Z', '2026-12-17T08:00:00Z');

-- sponsorship service (EventbaseSponsorshipService): a banner after every `interval` schedule items, the assets in
-- turn; next_check_in is in seconds. Image urls point at the stand-in.
CREATE TABLE sponsorship (event_code TEXT PRIMARY KEY, interval INTEGER, next_check_in INTEGER);
CREATE TABLE sponsorship_asset (id INTEGER PRIMARY KEY, event_code TEXT, alt_text TEXT, alt_text_color TEXT,
  link TEXT, color TEXT, sort_order INTEGER);
CREATE TABLE sponsorship_image (asset_id INTEGER, url TEXT, width INTEGER, height INTEGER);
INSERT INTO sponsorship VALUES ('demo26', 3, 3600), ('demo27', 3, 3600);
INSERT INTO sponsorship_asset VALUES
 (1, 'demo26', 'Northwind Labs: offline-first databases', '#FFFFFF', 'http://127.0.0.1:8089/sponsors/1', '#1E5AB3', 1),
 (2, 'demo26', 'Kestrel Studio: design tooling', '#000000', 'http://127.0.0.1:8089/sponsors/2', '#F9A825', 2),
 (3, 'demo27', 'Northwind Labs: offline-first databases', '#FFFFFF', 'http://127.0.0.1:8089/sponsors/3', '#1E5AB3', 1),
 (4, 'demo27', 'Kestrel Studio: design tooling', '#000000', 'http://127.0.0.1:8089/sponsors/4', '#F9A825', 2);
INSERT INTO sponsorship_image VALUES
 (1, 'http://127.0.0.1:8089/images/sponsor-1-wide.png', 600, 200),
 (1, 'http://127.0.0.1:8089/images/sponsor-1-narrow.png', 300, 100),
 (2, 'http://127.0.0.1:8089/images/sponsor-2-wide.png', 600, 200),
 (3, 'http://127.0.0.1:8089/images/sponsor-3-wide.png', 600, 200),
 (4, 'http://127.0.0.1:8089/images/sponsor-4-wide.png', 600, 200);

-- today service (EventbaseTodayImageStore): header images per part of the day (morning, afternoon, evening; a part
-- without its own takes the "all" images); color: the placeholder's one colour, dark under the greeting's 70% white
CREATE TABLE today_image (event_code TEXT, period TEXT, url TEXT, width INTEGER, height INTEGER, sort_order INTEGER, color TEXT);
INSERT INTO today_image VALUES
 ('demo26', 'morning', 'http://127.0.0.1:8089/images/today-morning.png', 1080, 600, 1, '#0D47A1'),
 ('demo26', 'afternoon', 'http://127.0.0.1:8089/images/today-afternoon.png', 1080, 600, 1, '#37474F'),
 ('demo26', 'evening', 'http://127.0.0.1:8089/images/today-evening.png', 1080, 600, 1, '#1A237E'),
 ('demo26', 'all', 'http://127.0.0.1:8089/images/today-all.png', 1080, 600, 1, '#263238'),
 ('demo26', 'all', 'http://127.0.0.1:8089/images/today-all-small.png', 540, 300, 2, '#263238'),
 ('demo27', 'all', 'http://127.0.0.1:8089/images/demo27-today-all.png', 1080, 600, 1, '#263238');

-- the game (v1/action/...): its actions, the points each gives and how often; a code entered in the app credits
-- the action with that code ("player_code": another player's own code)
CREATE TABLE game_action (key TEXT PRIMARY KEY, title TEXT, description TEXT, points INTEGER, max_uses INTEGER,
  code TEXT DEFAULT '', sort_order INTEGER DEFAULT 0);
INSERT INTO game_action (key, title, description, points, max_uses, code, sort_order) VALUES
 ('stand_northwind', 'Visit Northwind Labs', 'Enter the code shown at stand 12.', 50, 1, 'NW-12', 1),
 ('stand_kestrel', 'Visit Kestrel Studio', 'Enter the code shown at stand 7.', 30, 1, 'KS-07', 2),
 ('player_code', 'Meet a player', 'Enter another player''s code.', 20, 10, '', 3),
 ('action_link', 'Open a link', 'Open a link from the links page.', 5, 3, '', 4);
-- the accounts play it (the app asks for the action.connections permission before it shows the game's tabs)
UPDATE account SET permissions = permissions || ',action';
