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
 (1001, 'ada@demo26.invalid', 'ada-pass', 1, 'Ada', 'Varga', 'Speaker'),
 (1005, 'emil@demo26.invalid', 'emil-pass', 5, 'Emil', 'Sato', 'Exhibitor'),
 (1006, 'farah@demo26.invalid', 'farah-pass', 6, 'Farah', 'Nolan', 'Delegate');

-- item type "title" or "question"; question_type text, single_select, multi_select, rating, true_false;
-- options are [{"id","text","external_id"}]; a rating's parameters {"min_value","max_value",...}
INSERT INTO survey VALUES ('sv-1', 'Event survey', 'event', 'all', NULL),
                          ('sv-2', 'Session feedback', 'session', 'entity', NULL);
INSERT INTO survey_item VALUES
 ('q-0', 'sv-1', 'About the summit', 'title', NULL, 0, '[]', '{}', 0),
 ('q-1', 'sv-1', 'How did you hear about the summit?', 'question', 'single_select', 0,
  '[{"id":"o-1","text":"Colleague","external_id":"o-1"},{"id":"o-2","text":"Social media","external_id":"o-2"},{"id":"o-3","text":"Newsletter","external_id":"o-3"}]', '{}', 1),
 ('q-2', 'sv-1', 'Overall rating', 'question', 'rating', 1, '[]',
  '{"min_value":1,"min_text":"Poor","max_value":5,"max_text":"Great","default":3,"increment":1}', 2),
 ('q-3', 'sv-2', 'Was the session useful?', 'question', 'true_false', 1, '[]', '{}', 1),
 ('q-4', 'sv-2', 'What should we change?', 'question', 'text', 0, '[]', '{}', 2);
INSERT INTO survey_link VALUES ('l-1', 'sv-2', 's-102', 'session'), ('l-2', 'sv-2', 's-105', 'session');
INSERT INTO websurvey VALUES ('ws-1', 'Venue feedback', 'http://127.0.0.1:8089/websurveys/ws-1', '');

-- meetings the stand-in lists for each participant (venue refers to venue.serial in the event data)
CREATE TABLE meeting (id TEXT PRIMARY KEY, name TEXT, start_time TEXT, end_time TEXT, status TEXT,
  description TEXT, venue INTEGER, organizer_id INTEGER);
CREATE TABLE meeting_participant (meeting_id TEXT, account_id INTEGER);
INSERT INTO meeting VALUES
 ('m-1', 'Partnership chat', '2026-12-17T15:00:00Z', '2026-12-17T15:30:00Z', 'accepted', 'Talk about the sync engine.', 4, 1005),
 ('m-2', 'Speaker briefing', '2026-12-18T08:30:00Z', '2026-12-18T08:50:00Z', 'pending', 'Room check before the keynote.', 1, 1001);
INSERT INTO meeting_participant VALUES ('m-1', 1005), ('m-1', 1001), ('m-2', 1001), ('m-2', 1006);

-- live polls per session (session = event.original_serial); options are a JSON array of labels
CREATE TABLE poll (id INTEGER PRIMARY KEY, session TEXT, question TEXT, type TEXT, options TEXT, layout TEXT,
  grp INTEGER, open_time TEXT, close_time TEXT, active INTEGER);
INSERT INTO poll VALUES
 (1, 's-101', 'Which platform do you build for?', 'single', '["Android","iOS","Both"]', 'horz', 1,
  '2026-12-17T09:30:00Z', NULL, 1),
 (2, 's-202', 'Which test tools do you use?', 'multi', '["JUnit","Robolectric","Espresso"]', 'vert', 1,
  '2026-12-18T10:45:00Z', NULL, 1);

-- theme service: values per feature, item and property (ThemeServiceV1Api)
CREATE TABLE theme_item (feature TEXT, item TEXT, type TEXT, property TEXT, value TEXT);
INSERT INTO theme_item VALUES
 ('schedule', 'header', 'view', 'background_color', '#1E5AB3'),
 ('schedule', 'header', 'view', 'text_color', '#FFFFFF'),
 ('schedule', 'session_row', 'view', 'background_color', '#FFFFFF'),
 ('navigation', 'menu', 'view', 'background_color', '#10213F'),
 ('navigation', 'menu', 'view', 'text_color', '#FFFFFF');
