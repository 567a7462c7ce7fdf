-- The multi-event guide's second event, "Azimov Spring Meetup" (demo27, cluster_event in backend.sql):
-- build/eventdb.py builds its database from schema.sql and event.sql and then this file, so it
-- holds the first event's sessions under its own info row and its own settings. Its sign-in is the
-- proxy's (auth_source 'eventbase': ProductCustom builds the proxy attendee API), where the first
-- event signs in through LoginV2; its proxy calls go out under its own event code.

UPDATE info SET name = 'demo27' WHERE serial = 1;

INSERT OR REPLACE INTO settings_kv (key, value, default_value) VALUES
 ('auth_source', '"eventbase"', ''),
 ('API_EB_proxy_event_code', 'demo27', ''),
 ('CONFIG_proxy_uses_personal_times', '1', ''),
 ('SEMANTICS_app_title', 'Azimov Spring Meetup', ''),
 ('INFO_app_name', 'Azimov Spring Meetup', ''),
 ('INFO_share_subject', 'Azimov Spring Meetup', ''),
 ('INFO_primary_url', 'http://127.0.0.1:8089/event/demo27', '');
