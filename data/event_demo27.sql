-- The multi-event guide's second event, "Azimov Spring Meetup" (demo27, cluster_event in backend.sql):
-- build/eventdb.py builds its database from schema.sql and event.sql and then this file, so it
-- holds the first event's sessions under its own info row and its own settings. Its sign-in is the
-- proxy's (auth_source 'eventbase': ProductCustom builds the proxy attendee API), where the first
-- event signs in through LoginV2; its proxy calls go out under its own event code.

UPDATE info SET name = 'demo27' WHERE serial = 1;

-- My Agenda lists the proxy's meetings with the attendee's personal times: the personal-times flag takes
-- effect with the meetings flag off (the meetings flag wins when both are on)
INSERT OR REPLACE INTO settings_kv (key, value, default_value) VALUES
 ('auth_source', '"eventbase"', ''),
 ('API_EB_proxy_event_code', 'demo27', ''),
 ('CONFIG_proxy_uses_meetings', '0', ''),
 ('CONFIG_proxy_uses_personal_times', '1', ''),
 ('SEMANTICS_app_title', 'Azimov Spring Meetup', ''),
 ('INFO_app_name', 'Azimov Spring Meetup', ''),
 ('INFO_share_subject', 'Azimov Spring Meetup', ''),
 ('INFO_primary_url', 'http://127.0.0.1:8089/event/demo27', '');

-- an exhibitor's page asks to be contacted (ContactMeModule's "contact_request" section; the proxy
-- takes the request at v1/contact_me/demo27)
INSERT INTO details_display (serial, type, style, header_title, data_extension_key, options, sort_order, tabs_ref_uid) VALUES
 (30, 'et_exhib', 'contact_request', 'Contact me', '', '{}', 3, 1);

-- the menu's Surveys are the proxy's web surveys (ProxyModule's /websurveys screen)
UPDATE navigation SET link_url = '/websurveys' WHERE serial = 11;

-- its sessions take registrations (a session's registration requirement makes its row's control the
-- proxy's register / cancel control: ProxyRegistrationFavoriteFactory)
UPDATE event SET registration_requirement = '1';
