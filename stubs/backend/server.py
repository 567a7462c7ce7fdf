#!/usr/bin/env python3
"""Backend stand-in for the app's backend (the event platform API and its "proxy" API).

The real backend can't be had here, so this small HTTP server (Python 3 standard library only)
answers the endpoints that the app's code calls, on http://127.0.0.1:8089/ by default. It reads
the same event data as the app (the SQL in <repo>/data, or the databases that build/eventdb.py
made), keeps what it is sent (accounts' tokens, favourites, notes, feedback, messages,
registrations, survey answers, ...) in memory and in a JSON file under the temp dir, and answers
from what it holds. A login is refused unless the account exists in data/backend.sql.

usage: python3 stubs/backend/server.py [--port 8089] [--host 127.0.0.1]
                                       [--db-dir <eventdb.py out dir>] [--state FILE] [--fresh]
                                       [--no-tls]

The app's HTTP clients force https (ForceHttpsInterceptor) on the hosts it is given, so the same
port also answers TLS: a self-signed certificate for 127.0.0.1/localhost is made once with the
openssl tool beside the state file, with a PKCS12 trust store made by the JDK's keytool (password
"changeit") for a JVM that talks to the stand-in (-Djavax.net.ssl.trustStore=<that file>).
"""
import argparse
import datetime
import hashlib
import hmac
import html
import http.server
import importlib.util
import json
import os
import re
import secrets
import socket
import sqlite3
import ssl
import subprocess
import sys
import tempfile
import threading
import urllib.parse
import io
import math
import struct
import zipfile
import zlib

REPO = os.path.abspath(os.path.join(os.path.dirname(__file__), "..", ".."))
LOCK = threading.RLock()
# the key the app's bot login signs its device id with (its resource bot_hmac_key)
BOT_HMAC_KEY = b"local-bot-salt"


def now_iso():
    return datetime.datetime.now(datetime.timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")


def iso_time(stored):
    """A time kept as "YYYY-MM-DD HH:MM:SS" (UTC) in ISO 8601, the form the app sends and reads."""
    return (stored or "").replace(" ", "T") + "Z"


def parse_time(value):
    """ISO 8601 or "YYYY-MM-DD HH:MM:SS" (UTC) to a comparable string; None when unreadable."""
    if not value:
        return None
    value = str(value).strip().replace("T", " ").rstrip("Z")
    try:
        return datetime.datetime.strptime(value[:19], "%Y-%m-%d %H:%M:%S").strftime("%Y-%m-%d %H:%M:%S")
    except ValueError:
        return None


def to_int(value, default=0):
    """An int from "7", "7.0", "1.0-7" (the last number) or "Version(7)"; default otherwise."""
    try:
        return int(float(str(value)))
    except (TypeError, ValueError):
        pass
    try:
        return int(float(str(value).split("-")[-1]))
    except (TypeError, ValueError):
        found = re.findall(r"\d+", str(value if value is not None else ""))
        return int(found[-1]) if found else default


def tile_png(shade):
    """A 256x256 one-colour PNG tile (the venues' count tints it)."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    row = b"\x00" + bytes((230, 230 - 10 * (shade % 10), 200)) * 256
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 256, 256, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * 256)) + chunk(b"IEND", b""))


# ------------------------------------------------------------------------------------------ data
class Data:
    """The event data: the schedule and attendee databases and the backend-only tables."""

    def __init__(self, db_dir, work_dir):
        sys.dont_write_bytecode = True  # no __pycache__ in the repo's build/
        spec = importlib.util.spec_from_file_location("eventdb", os.path.join(REPO, "build", "eventdb.py"))
        eventdb = importlib.util.module_from_spec(spec)
        spec.loader.exec_module(eventdb)
        if not db_dir or not os.path.isdir(os.path.join(db_dir, "databases")):
            db_dir = os.path.join(work_dir, "eventdb")  # built afresh from data/*.sql at each start
            eventdb.main(["eventdb.py", REPO, db_dir, "--attendee"])
        schedules = [f for f in sorted(os.listdir(os.path.join(db_dir, "databases"))) if f.endswith(".sqlite")]
        self.schedule_path = os.path.join(db_dir, "databases", schedules[0])
        self.attendee_path = os.path.join(db_dir, "attendee", "attendees.sqlite")
        if not os.path.exists(self.attendee_path):  # the attendee database is not an app asset
            self.attendee_path = eventdb.build([os.path.join(REPO, "data", "attendees.sql")],
                                               os.path.join(work_dir, "eventdb", "attendee", "attendees.sqlite"))
        self.event = sqlite3.connect("file:%s?mode=ro" % self.schedule_path, uri=True, check_same_thread=False)
        self.attendee = sqlite3.connect("file:%s?mode=ro" % self.attendee_path, uri=True, check_same_thread=False)
        self.backend = sqlite3.connect(":memory:", check_same_thread=False)
        with open(os.path.join(REPO, "data", "backend.sql"), encoding="utf-8") as fh:
            self.backend.executescript(fh.read())
        for con in (self.event, self.attendee, self.backend):
            con.row_factory = sqlite3.Row
        self.event_code, self.db_version = self.event.execute(
            "SELECT name, db_version FROM info WHERE serial = 1").fetchone()
        # every event database built (the guide's further events too): code -> (path, db_version)
        self.schedules = {}
        for f in schedules:
            path = os.path.join(db_dir, "databases", f)
            con = sqlite3.connect("file:%s?mode=ro" % path, uri=True)
            self.schedules[con.execute("SELECT name FROM info WHERE serial = 1").fetchone()[0]] = (
                path, con.execute("SELECT db_version FROM info WHERE serial = 1").fetchone()[0])
            con.close()
        self.attendee_version = self.attendee.execute(
            "SELECT value FROM info WHERE key = 'version'").fetchone()[0]

    def q(self, con, sql, *args):
        with LOCK:
            return [dict(r) for r in con.execute(sql, args).fetchall()]

    def account_by_email(self, email_addr):
        rows = self.q(self.backend, "SELECT * FROM account WHERE lower(email) = lower(?)", email_addr or "")
        return rows[0] if rows else None

    def account(self, account_id):
        rows = self.q(self.backend, "SELECT * FROM account WHERE id = ?", to_int(account_id, -1))
        return rows[0] if rows else None

    def attendee_row(self, serial):
        rows = self.q(self.attendee, "SELECT * FROM attendee WHERE serial = ?", serial)
        return rows[0] if rows else None

    def session(self, object_id):
        """A session by original_serial or serial, or by the app's session key (event:::<serial>)."""
        object_id = str(object_id).split(":::")[-1]
        rows = self.q(self.event, "SELECT * FROM event WHERE original_serial = ? OR CAST(serial AS TEXT) = ?",
                      str(object_id), str(object_id))
        return rows[0] if rows else None


# ----------------------------------------------------------------------------------------- state
class State:
    """What the stand-in was sent, kept in memory and written to a JSON file after each change."""

    def __init__(self, path, fresh):
        self.path = path
        self.s = {}
        if not fresh and os.path.exists(path):
            with open(path, encoding="utf-8") as fh:
                self.s = json.load(fh)
        for key in ("tokens", "refresh", "sso", "favorites", "notes", "feedback", "profiles", "proxy_favs",
                    "registrations", "answers", "websurveys_done", "poll_answers", "bot_tokens", "bot_refresh",
                    "bot_conversations", "game", "shares", "share_links"):
            self.s.setdefault(key, {})
        for key in ("messages", "emails", "contact_me", "psn", "magic_links", "stream"):
            self.s.setdefault(key, [])
        self.s.setdefault("rev", 0)

    def next_rev(self):
        self.s["rev"] += 1
        return self.s["rev"]

    def save(self):
        os.makedirs(os.path.dirname(self.path), exist_ok=True)
        tmp = self.path + ".tmp"
        with open(tmp, "w", encoding="utf-8") as fh:
            json.dump(self.s, fh, indent=1, sort_keys=True)
        os.replace(tmp, self.path)

    def user(self, kind, account_id):
        return self.s[kind].setdefault(str(account_id), {})


# ------------------------------------------------------------------------------------- the API
class Api:
    def __init__(self, data, state):
        self.d = data
        self.st = state
        for b in self.st.s.get("accounts", []):  # the accounts the app created before a restart
            self.add_account(b)
        for email_addr, password in self.st.s.get("passwords", {}).items():  # passwords chosen on the reset page
            self.d.backend.execute("UPDATE account SET password = ? WHERE lower(email) = lower(?)", (password, email_addr))

    def add_account(self, b):
        self.d.backend.execute(
            "INSERT OR IGNORE INTO account (email, password, attendee_serial, first_name, last_name) VALUES (?, ?, 0, ?, ?)",
            (str(b.get("email")).strip(), str(b.get("password")), str(b.get("first_name") or ""), str(b.get("last_name") or "")))
        self.d.backend.commit()

    # -- accounts and tokens
    def login_payload(self, acc):
        token, refresh = secrets.token_hex(16), secrets.token_hex(16)
        self.st.s["tokens"][token] = acc["id"]
        self.st.s["refresh"][refresh] = acc["id"]
        att = self.d.attendee_row(acc["attendee_serial"]) or {}
        profile = dict(first_name=acc["first_name"], last_name=acc["last_name"], email=acc["email"],
                       company=att.get("company", ""), job_title=att.get("job_title", ""),
                       original_serial=att.get("original_serial", ""), attendee_id=acc["attendee_serial"],
                       profile_visible="1", share_my_schedule="0", top_filter=-1,
                       qr_code="%s:%s" % (self.d.event_code, acc["id"]))
        profile.update(self.st.user("profiles", acc["id"]))
        roles = [r for r in (acc["roles"] or "").split(",") if r]
        return {"token": token, "refresh": refresh, "seconds": 86400,
                # the app takes the user id for the attendee's serial (AttendeeApi.getAttendee, isAttendeeObject, message sender_id)
                "user": {"id": acc["attendee_serial"], "ua_tags": roles,
                         "profile": {"email": acc["email"], "active": 1, "display_type": "a",
                                     "populated": True, "data": profile}},
                "permissions": self.permissions(acc), "game_role": "",
                "roles_map": {str(i + 1): r for i, r in enumerate(roles)},
                "attendee_group_code": ""}

    # what an account may do, as the app's Restrictions read it: {"attendee.messaging.instant": 1, ...};
    # the account's permissions column names permissions or groups ("attendee" grants every attendee.* one)
    PERMISSIONS = ("attendee.list", "attendee.messaging.instant", "attendee.messaging.email", "attendee.stream",
                   "attendee.polls", "media.video", "action.connections")

    def permissions(self, acc):
        granted = {p.strip() for p in (acc["permissions"] or "").split(",") if p.strip()}
        return {p: int(p in granted or p.split(".")[0] in granted) for p in self.PERMISSIONS + tuple(sorted(granted))
                if "." in p}

    def eb_account(self, req):
        token = None
        auth = req.headers.get("Authorization", "")
        if auth.startswith("Bearer "):
            token = auth[7:].strip()
        token = req.headers.get("Authorization-Token") or req.params.get("token") or token
        acc_id = self.st.s["tokens"].get(token or "")
        return self.d.account(acc_id) if acc_id is not None else None

    def proxy_account(self, req, body=None):
        src = body if isinstance(body, dict) else req.params
        token = src.get("sso_token") or req.params.get("sso_token")
        sso_id = src.get("sso_id") or req.params.get("sso_id")
        acc_id = self.st.s["sso"].get(token or "")
        if acc_id is None or str(acc_id) != str(sso_id):
            return None
        return self.d.account(acc_id)

    # -- the event database and the attendee list
    def schedule_updates(self, req):
        pid = req.params.get("pid", "")
        code = pid.rsplit("_", 1)[0] if "_" in pid else pid
        if code not in self.d.schedules:
            return 404, {"msg": "Unknown product: %s" % pid, "error_code": 404}
        path, db_version = self.d.schedules[code]
        client = to_int(req.params.get("version"), 0) if req.params.get("version") else None
        version = "%d.0" % db_version
        if client is not None and client >= db_version:
            return 200, {"msg": "ok", "version": version, "status": "ok", "type": "nochange"}
        return 200, {"msg": "ok", "version": version, "status": "ok", "type": "sqlite",
                     "content": req.base + "v1/admin/product/database/download/%s/%d.sqlite"
                                % (code, db_version),
                     "size": os.path.getsize(path)}

    def schedule_download(self, req, code, version):
        if code not in self.d.schedules or to_int(version, -1) != self.d.schedules[code][1]:
            return 404, {"msg": "No such database", "error_code": 404}
        with open(self.d.schedules[code][0], "rb") as fh:
            return 200, fh.read(), {"Content-Type": "application/x-sqlite3"}

    def attendee_updates(self, req):
        if not self.eb_account(req):
            return 401, {"msg": "Not authorised", "error_code": 401}
        if req.params.get("version") == self.d.attendee_version:
            return 200, {"msg": "ok", "version": self.d.attendee_version}
        return 200, {"msg": "ok", "version": self.d.attendee_version, "schema_version": "1",
                     "content": req.base + "v1/attendee-list/sqlite/attendees.sqlite",
                     "size": os.path.getsize(self.d.attendee_path)}

    def attendee_download(self, req):
        if not self.eb_account(req):
            return 401, {"msg": "Not authorised", "error_code": 401}
        with open(self.d.attendee_path, "rb") as fh:
            body = fh.read()
        db_id = hashlib.sha256(body).hexdigest()[:16]
        return 200, body, {"Content-Type": "application/x-sqlite3", "X-Db-Info": "attendees:::" + db_id}

    # -- login (event platform)
    def live_authenticate(self, req):
        b = req.params
        acc = None
        if b.get("refresh") and b["refresh"] in self.st.s["bot_refresh"]:
            return self.bot_authenticate(b)
        if b.get("refresh"):
            acc_id = self.st.s["refresh"].pop(b["refresh"], None)
            acc = self.d.account(acc_id) if acc_id is not None else None
        elif b.get("sso_id") and b.get("sso_token") and b["sso_token"] not in self.st.s["sso"]:
            return self.bot_authenticate(b)
        elif b.get("sso_token"):
            acc_id = self.st.s["sso"].get(b["sso_token"])
            acc = self.d.account(acc_id) if acc_id is not None else None
        else:
            cand = self.d.account_by_email(b.get("user"))
            if cand and cand["password"] == b.get("pass"):
                acc = cand
        if not acc:
            return 401, {"message": "Invalid username or password", "error_code": 401}
        payload = self.login_payload(acc)
        self.st.save()
        return 200, payload

    def create_account(self, req):
        """A new account from the app's create-account form (its fields by key); it can then log in."""
        b = req.params
        email_addr, password = str(b.get("email") or "").strip(), str(b.get("password") or "")
        if "@" not in email_addr or not password:
            return 400, {"message": "An email and a password are needed", "error_code": 400}
        if self.d.account_by_email(email_addr):
            return 409, {"message": "An account with this email exists already", "error_code": 409}
        with LOCK:
            self.add_account(b)
        self.st.s.setdefault("accounts", []).append(dict(b))
        self.st.save()
        return 200, {"msg": "ok", "email": email_addr}

    def bot_authenticate(self, b):
        """The bot's device login (BotLoginRequest: sso_id "<event>-<device id>", sso_token the
        HMAC-SHA256 of the device id) or its refresh (BotRefreshTokenRequest: refresh + token)."""
        if b.get("refresh"):
            device = self.st.s["bot_refresh"].pop(b["refresh"], None)
            self.st.s["bot_tokens"].pop(b.get("token") or "", None)
        else:
            code, _, device = str(b.get("sso_id")).partition("-")
            sign = hmac.new(BOT_HMAC_KEY, device.encode(), hashlib.sha256).hexdigest()
            if code != self.d.event_code or not device or not hmac.compare_digest(sign, str(b.get("sso_token") or "").lower()):
                return 401, {"message": "Invalid device signature", "error_code": 401}
        if device is None:
            return 401, {"message": "Unknown refresh token", "error_code": 401}
        token, refresh = secrets.token_hex(16), secrets.token_hex(16)
        self.st.s["bot_tokens"][token] = device
        self.st.s["bot_refresh"][refresh] = device
        self.st.save()
        return 200, {"token": token, "refresh": refresh, "seconds": 86400}

    def logout(self, req):
        token = req.params.get("token") or req.headers.get("Authorization-Token")
        if token not in self.st.s["tokens"]:
            return 401, {"msg": "Not logged in", "error_code": 401}
        del self.st.s["tokens"][token]
        self.st.save()
        return 200, {"msg": "ok"}

    def magic_link(self, req, pid=None):
        b = req.params
        email_addr = b.get("email")
        code = b.get("event_code") or pid or self.d.event_code
        if code not in (self.d.event_code, ""):
            return 404, {"msg": "Unknown event", "error_code": 404}
        acc = self.d.account_by_email(email_addr)
        if not acc:
            return 404, {"msg": "No account for that address", "error_code": 404}
        # the link logs the app in (Nav /login with token and refresh: LoginPresenter.saveTokens)
        payload = self.login_payload(acc)
        link = "%s:///login?token=%s&refresh=%s" % (self.d.event_code, payload["token"], payload["refresh"])
        self.st.s["magic_links"].append({"email": acc["email"], "link": link, "time": now_iso()})
        self.st.save()
        return 200, {"msg": "ok"}

    # -- the event's password reset page (its event record's password_reset_page_url)
    def password_reset_page(self, req, code):
        """Asks for the account's email and mails it a link (kept in the state's emails); the link's page
        sets a new password, which the account signs in with from then on."""
        if code not in self.d.schedules:
            return 404, {"msg": "Unknown event", "error_code": 404}
        b, resets = req.params, self.st.s.setdefault("password_resets", {})
        page = lambda status, text, fields: (status, (
            "<html><body><h1>Reset your password</h1><p>%s</p>%s</body></html>" % (html.escape(text), fields and
            "<form method='post'>%s<button type='submit'>Send</button></form>" % fields)).encode(),
            {"Content-Type": "text/html; charset=utf-8"})
        ask_email = "<input type='email' name='email'>"
        if b.get("key"):  # the link that was mailed: choose a new password
            email_addr = resets.get(str(b["key"]))
            if not email_addr:
                return page(404, "This link is no longer valid.", "")
            if req.command == "POST" and b.get("password"):
                self.d.backend.execute("UPDATE account SET password = ? WHERE lower(email) = lower(?)",
                                       (str(b["password"]), email_addr))
                self.st.s.setdefault("passwords", {})[email_addr] = str(b["password"])
                del resets[str(b["key"])]
                self.st.save()
                return page(200, "Your password was changed. Sign in with it in the app.", "")
            return page(200, "Choose a new password for %s." % email_addr, "<input type='password' name='password'>"
                        "<input type='hidden' name='key' value='%s'>" % html.escape(str(b["key"])))
        if req.command != "POST":
            return page(200, "Enter the email address of your account; we will send you a link to choose a new password.", ask_email)
        acc = self.d.account_by_email(str(b.get("email") or "").strip())
        if not acc:
            return page(404, "No account uses the address %s." % (b.get("email") or "(none)"), ask_email)
        key = secrets.token_hex(16)
        resets[key] = acc["email"]
        self.st.s["emails"].append({"from": "", "to": acc["email"], "subject": "Reset your password", "time": now_iso(),
                                    "body": "%spassword-reset/%s?key=%s" % (req.base, code, key)})
        self.st.save()
        return page(200, "We sent a link to choose a new password to %s." % acc["email"], "")

    # -- LinkedIn's sign-in and profile (the app's linkedin_service_base_url: OAuth 2 code flow, v2/me, v2/emailAddress)
    def linkedin_authorize(self, req):
        """The sign-in page: an account of the backend signs in with its email and password; the page then
        sends the browser to the app's redirect_uri with a one-time code and the app's state."""
        b = req.params
        hidden = "".join("<input type='hidden' name='%s' value='%s'>" % (k, html.escape(str(b.get(k) or "")))
                         for k in ("response_type", "client_id", "redirect_uri", "state", "scope"))
        page = lambda status, text: (status, (
            "<html><head><title>Sign in with LinkedIn</title></head><body><p>%s</p><form method='post'>%s"
            "<input type='email' name='email'><input type='password' name='password'>"
            "<button type='submit'>Sign in</button></form></body></html>" % (html.escape(text), hidden)).encode(),
            {"Content-Type": "text/html; charset=utf-8"})
        if not b.get("client_id") or not b.get("redirect_uri"):
            return page(400, "This app is not set up for LinkedIn sign-in.")
        if req.command != "POST":
            return page(200, "Sign in to share your profile with the app.")
        acc = self.d.account_by_email(str(b.get("email") or "").strip())
        if not acc or acc["password"] != str(b.get("password") or ""):
            return page(401, "Wrong email or password.")
        code = secrets.token_hex(12)
        self.st.s.setdefault("linkedin_codes", {})[code] = [acc["id"], str(b["client_id"]), str(b["redirect_uri"])]
        self.st.save()
        query = urllib.parse.urlencode(dict({"code": code}, **({"state": b["state"]} if b.get("state") else {})))
        return 302, b"", {"Location": "%s%s%s" % (b["redirect_uri"], "&" if "?" in b["redirect_uri"] else "?", query)}

    def linkedin_token(self, req):
        b = req.params
        grant = self.st.s.setdefault("linkedin_codes", {}).pop(str(b.get("code") or ""), None)
        if not grant or grant[1] != str(b.get("client_id") or grant[1]) or grant[2] != str(b.get("redirect_uri") or ""):
            return 400, {"error": "invalid_grant", "error_description": "Unknown or used code"}
        token = secrets.token_hex(16)
        self.st.s.setdefault("linkedin_tokens", {})[token] = grant[0]
        self.st.save()
        return 200, {"access_token": token, "expires_in": 5184000}

    def _linkedin_account(self, req):
        auth = req.headers.get("Authorization", "")
        acc_id = self.st.s.setdefault("linkedin_tokens", {}).get(auth[7:].strip() if auth.startswith("Bearer ") else "")
        return self.d.account(acc_id) if acc_id is not None else None

    def linkedin_me(self, req):
        acc = self._linkedin_account(req)
        if not acc:
            return 401, {"status": 401, "message": "Invalid access token"}
        name = lambda value: {"localized": {"en_US": value or ""}, "preferredLocale": {"country": "US", "language": "en"}}
        return 200, {"id": "li-%s" % acc["id"], "firstName": name(acc["first_name"]), "lastName": name(acc["last_name"])}

    def linkedin_email(self, req):
        acc = self._linkedin_account(req)
        if not acc:
            return 401, {"status": 401, "message": "Invalid access token"}
        return 200, {"elements": [{"handle": "urn:li:emailAddress:%s" % acc["id"], "handle~": {"emailAddress": acc["email"]}}]}

    # -- versioned syncs: favourites, notes, feedback
    def _since(self, req):
        return to_int(req.params.get("version"), 0) if req.params.get("version") else 0

    def favorite_sync(self, req):
        acc = self.eb_account(req)
        if not acc:
            return 401, {"msg": "Not authorised", "error_code": 401}
        since = self._since(req)
        mine = self.st.user("favorites", acc["id"])
        sent = req.params.get("favorites") or {}
        for lst, items in (sent.items() if isinstance(sent, dict) else []):
            store = mine.setdefault(lst, {})
            for it in items or []:
                oid, ts = str(it.get("object_id")), parse_time(it.get("timestamp")) or parse_time(now_iso())
                old = store.get(oid)
                if old is None or ts >= old["timestamp"]:
                    store[oid] = {"value": to_int(it.get("value"), 0), "timestamp": ts, "rev": self.st.next_rev()}
        self.st.save()
        out = {lst: [{"object_id": int(o), "value": v["value"], "timestamp": v["timestamp"]}
                     for o, v in store.items() if v["rev"] > since] for lst, store in mine.items()}
        return 200, {"version": str(self.st.s["rev"]), "favorites": out}

    def note_sync(self, req):
        acc = self.eb_account(req)
        if not acc:
            return 401, {"msg": "Not authorised", "error_code": 401}
        since = self._since(req)
        mine = self.st.user("notes", acc["id"])
        sent = req.params.get("notes") or {}
        if isinstance(sent, str):
            sent = json.loads(sent or "{}")
        for lst, items in sent.items():
            store = mine.setdefault(lst, {})
            for it in items or []:
                oid, ts = str(it.get("object_id")), parse_time(it.get("timestamp")) or parse_time(now_iso())
                old = store.get(oid)
                if old is None or ts >= old["timestamp"]:
                    store[oid] = {"note": it.get("note", ""), "active": to_int(it.get("active"), 1),
                                  "timestamp": ts, "rev": self.st.next_rev()}
        self.st.save()
        out = {lst: [{"object_id": int(o), "note": v["note"], "active": v["active"],
                      "timestamp": iso_time(v["timestamp"])}
                     for o, v in store.items() if v["rev"] > since] for lst, store in mine.items()}
        return 200, {"version": str(self.st.s["rev"]), "notes": out}

    def feedback_sync(self, req):
        acc = self.eb_account(req)
        if not acc:
            return 401, {"msg": "Not authorised", "error_code": 401}
        since = self._since(req)
        mine = self.st.user("feedback", acc["id"])
        sent = req.params.get("feedback") or []
        if isinstance(sent, str):
            sent = json.loads(sent or "[]")
        for it in sent:
            key = "%s|%s|%s|%s" % (it.get("type"), it.get("object_id"), it.get("question_set_id"), it.get("question_id"))
            mine[key] = {"object_id": str(it.get("object_id")), "type": it.get("type"),
                         "question_set_id": to_int(it.get("question_set_id")),
                         "question_id": to_int(it.get("question_id")), "values": it.get("values", []),
                         "timestamp": it.get("timestamp") or now_iso(), "rev": self.st.next_rev()}
        self.st.save()
        out = [{k: v for k, v in f.items() if k != "rev"} for f in mine.values() if f["rev"] > since]
        return 200, {"version": str(self.st.s["rev"]), "feedback": out}

    # -- attendee profile, aux data, messaging
    def profile_update(self, req):
        acc = self.eb_account(req)
        if not acc:
            return 401, {"msg": "Not authorised", "error_code": 401}
        updates = req.params.get("updates") or {}
        if isinstance(updates, str):
            updates = json.loads(updates or "{}")
        if isinstance(updates.get("data"), dict):  # the app sends {"data": {field: value}, "categories": serial}
            updates = updates["data"]
        prof = self.st.user("profiles", acc["id"])
        prof.update(updates)
        self.st.save()
        return 200, {"msg": "ok", "profile": prof}

    def attendee_data(self, req):
        if not self.eb_account(req):
            return 401, {"msg": "Not authorised", "error_code": 401}
        serial = to_int(req.params.get("profile_user_id"), -1)
        out = {}
        for r in self.d.q(self.d.attendee, "SELECT * FROM data_extensions WHERE table_name = 'a' AND serial_ref = ?", serial):
            out[r["key"]] = {k: r[k] for k in ("value", "title", "subtitle", "link", "picture_url")}
        for acc in self.d.q(self.d.backend, "SELECT id FROM account WHERE attendee_serial = ?", serial):
            for k, v in self.st.user("profiles", acc["id"]).items():
                out[k] = {"value": v if isinstance(v, str) else json.dumps(v), "title": k, "subtitle": "",
                          "link": "", "picture_url": ""}
        return 200, out

    def message_email(self, req):
        acc = self.eb_account(req)
        if not acc:
            return 401, {"msg": "Not authorised", "error_code": 401}
        recipient = self.d.attendee_row(to_int(req.params.get("recipient_id"), -1))
        if not recipient:
            return 404, {"msg": "No such attendee", "error_code": 404}
        self.st.s["emails"].append({"from": acc["email"], "to": recipient["email"], "subject": req.params.get("subject"),
                                    "message": req.params.get("message"), "time": now_iso()})
        self.st.save()
        return 200, {"msg": "ok"}

    def message_sync(self, req):
        acc = self.eb_account(req)
        if not acc:
            return 401, {"msg": "Not authorised", "error_code": 401}
        me = acc["attendee_serial"]
        since = self._since(req)
        sent = req.params.get("messages") or []
        if isinstance(sent, str):
            sent = json.loads(sent or "[]")
        known = {m["uuid"] for m in self.st.s["messages"]}
        for m in sent:
            if m.get("uuid") in known or to_int(m.get("sender_id"), -1) != me:
                continue
            if not self.d.attendee_row(to_int(m.get("recipient_id"), -1)):
                continue
            self.st.s["messages"].append({"uuid": m["uuid"], "sender_id": me, "recipient_id": to_int(m["recipient_id"]),
                                          "message": m.get("message", ""), "timestamp": m.get("timestamp") or now_iso(),
                                          "rev": self.st.next_rev()})
        self.st.save()
        out = [{k: v for k, v in m.items() if k != "rev"} for m in self.st.s["messages"]
               if m["rev"] > since and me in (m["sender_id"], m["recipient_id"])]
        return 200, {"version": str(self.st.s["rev"]), "messages": out}

    # -- social network stream (psn)
    def psn_messages(self, req, pid, rest):
        acc = self.eb_account(req)
        if not acc:
            return 401, {"msg": "Not authorised", "error_code": 401}
        msgs = self.st.s["psn"]
        parts = [p for p in rest.split("/") if p]
        if req.command == "POST" and not parts:
            out = []
            # the app posts {"messages": [{uuid, message, timestamp[, parent_uuid]}]}; one message alone is taken too
            for body in (req.params.get("messages") or [req.params]):
                # the app sends a post or reply again while it waits for the answer: a uuid already kept is kept once
                if any(k["uuid"] == body.get("uuid") for k in msgs):
                    continue
                m = {"uuid": body.get("uuid") or secrets.token_hex(8), "parent_uuid": body.get("parent_uuid") or "",
                     "message": body.get("message", ""), "sender_id": acc["attendee_serial"],
                     "name": "%s %s" % (acc["first_name"], acc["last_name"]), "attendee_id": acc["attendee_serial"],
                     "timestamp": now_iso(), "visible": 1, "anonymous": 0, "status": "published",
                     "hashtags": re.findall(r"#(\w+)", body.get("message", "")), "liked_by": []}
                msgs.append(m)
                out.append(self._psn_out(m))
            if not out:  # the app takes a 409 as "already posted" (SocialMessageApi.isGoneOrConflict)
                return 409, {"msg": "Message already posted", "error_code": 409}
            self.st.save()
            return 200, {"msg": "ok", "messages": out}
        if len(parts) >= 2 and parts[1] == "likes" and req.command != "GET":  # the app likes with POST <uuid>/likes/, unlikes with DELETE
            for m in msgs:
                if m["uuid"] == parts[0]:
                    if acc["attendee_serial"] in m["liked_by"]:
                        m["liked_by"].remove(acc["attendee_serial"])
                    if req.command == "POST":
                        m["liked_by"].append(acc["attendee_serial"])
                    self.st.save()
                    return 200, {"msg": "ok", "messages": [self._psn_out(m)]}
            return 404, {"msg": "No such message", "error_code": 404}
        if req.command == "DELETE":
            # the app deletes its own post with the post's uuid as the body (the path's uuid is the last detail it fetched)
            uuid = req.raw.decode("utf-8", "replace").strip() or (parts[0] if parts else "")
            found = [m for m in msgs if m["uuid"] == uuid]
            if not found:
                return 404, {"msg": "No such message", "error_code": 404}
            if found[0]["sender_id"] != acc["attendee_serial"]:
                return 403, {"msg": "Not your message", "error_code": 403}
            msgs[:] = [m for m in msgs if uuid not in (m["uuid"], m["parent_uuid"])]  # the post and its replies
            self.st.save()
            return 200, {"msg": "ok"}
        if parts:
            # a message's detail holds its replies
            found = [dict(self._psn_out(m), comments=[{k: v for k, v in c.items() if k != "liked_by"} for c in msgs
                                                      if c["parent_uuid"] == m["uuid"]])
                     for m in msgs if m["uuid"] == parts[0]]
            return (200, {"messages": found}) if found else (404, {"msg": "No such message", "error_code": 404})
        since = req.params.get("since_message_uuid")
        listed = [m for m in msgs if not m["parent_uuid"]]
        if since:
            idx = [i for i, m in enumerate(listed) if m["uuid"] == since]
            listed = listed[idx[0] + 1:] if idx else listed
        # oldest first: the app takes the last one it holds as the newest, its since_message_uuid
        return 200, {"messages": [self._psn_out(m) for m in listed]}

    def _psn_out(self, m):
        comments = [c for c in self.st.s["psn"] if c["parent_uuid"] == m["uuid"]]
        # a top-level post goes out without parent_uuid (the app keeps it as NULL)
        out = {k: v for k, v in m.items() if k != "liked_by" and (k != "parent_uuid" or v)}
        out["likes"] = len(m["liked_by"])
        out["comments"] = len(comments)
        return out

    # -- session live: polls and the Q&A stream
    def session_info(self, req):
        sid = (self.d.session(req.params.get("session_id", "")) or {}).get("original_serial", "")
        polls = self.d.q(self.d.backend, "SELECT id FROM poll WHERE session = ? AND active = 1", sid)
        msgs = [m for m in self.st.s["stream"] if m["stream_id"] == sid and m["parent_uuid"] == ""]
        return 200, {"messages": len(msgs), "polls": len(polls)}

    def sessions_with_polls(self, req):
        active = 0 if str(req.params.get("status", "")) in ("closed", "0") else 1
        rows = self.d.q(self.d.backend, "SELECT DISTINCT session FROM poll WHERE active = ?", active)
        # the app's session key: <type>:::<serial> (SessionLiveApi.buildSessionKey)
        found = [self.d.session(r["session"]) for r in rows]
        return 200, [{"guid": "event:::%s" % e["serial"]} for e in found if e]

    def poll_sync(self, req):
        acc = self.eb_account(req)
        if not acc:
            return 401, {"msg": "Not authorised", "error_code": 401}
        sid = (self.d.session(req.params.get("session_id", "")) or {}).get("original_serial", "")
        polls = self.d.q(self.d.backend, "SELECT * FROM poll WHERE session = ?", sid)
        store = self.st.s["poll_answers"]
        sent = req.params.get("answers") or []
        for a in sent if isinstance(sent, list) else []:
            if any(p["id"] == to_int(a.get("poll_id"), -1) and p["active"] for p in polls):
                store.setdefault(str(a["poll_id"]), {})[str(acc["id"])] = [to_int(x) for x in a.get("answers") or []]
        self.st.save()
        out, mine = [], []
        for p in polls:
            votes = store.get(str(p["id"]), {})
            options = json.loads(p["options"])
            results = [sum(1 for v in votes.values() if i in v) for i in range(len(options))]
            out.append({"id": p["id"], "question": p["question"], "type": p["type"], "options": p["options"],
                        "added": p["open_time"], "results": json.dumps(results), "num_users": len(votes),
                        "open": p["open_time"], "closed": p["close_time"], "active": str(p["active"]),
                        "group": None if p["grp"] is None else str(p["grp"]), "layout": p["layout"]})
            out[-1] = {k: v for k, v in out[-1].items() if v is not None}  # org.json reads null as "null"
            if str(acc["id"]) in votes:
                mine.append({"poll_id": p["id"], "answers": votes[str(acc["id"])]})
        return 200, {"version": str(self.st.s["rev"]), "polls": out, "answers": mine}

    def stream_sync(self, req):
        acc = self.eb_account(req)
        if not acc:
            return 401, {"msg": "Not authorised", "error_code": 401}
        session = self.d.session(req.params.get("stream_id", ""))
        if session is None:
            return 404, {"msg": "No such session", "error_code": 404}
        sid = session["original_serial"]
        since = self._since(req)
        known = {m["uuid"] for m in self.st.s["stream"]}
        sent = req.params.get("messages") or []
        for m in sent if isinstance(sent, list) else []:
            if m.get("uuid") and m["uuid"] not in known:
                # kept "allowed": a status of the app's StreamStatus (ALLOWED, UNMODERATED, REJECTED, MODERATOR)
                self.st.s["stream"].append({"uuid": m["uuid"], "stream_id": sid, "sender_id": acc["attendee_serial"],
                                            "stream_type": m.get("stream_type") or "question",
                                            "message": m.get("message", ""), "timestamp": m.get("timestamp") or now_iso(),
                                            "parent_uuid": m.get("parent_uuid") or "", "status": "allowed",
                                            "visible": 1, "anonymous": to_int(m.get("anonymous"), 0),
                                            "rev": self.st.next_rev()})
        self.st.save()
        # a top-level post goes out without parent_uuid (the app keeps it as NULL)
        out = [{k: v for k, v in m.items() if k not in ("rev", "stream_id") and (k != "parent_uuid" or v)}
               for m in self.st.s["stream"] if m["stream_id"] == sid and m["rev"] > since]
        return 200, {"version": str(self.st.s["rev"]), "messages": out}

    # -- map tiles: a region's tile archive (MapTileDownloader unzips it to overlays/<region>/<z>/<x>/<y>.png, y in TMS order)
    def map_tiles(self, req, code, region):
        if code != self.d.event_code:
            return 404, {"msg": "Unknown event", "error_code": 404}
        rows = self.d.q(self.d.event, "SELECT * FROM map_region WHERE serial = ?", to_int(region, -1))
        if not rows:
            return 404, {"msg": "No such map region", "error_code": 404}
        reg = rows[0]
        points = [(v["gps_lat"], v["gps_long"]) for v in self.d.q(
            self.d.event, "SELECT venue.gps_lat, venue.gps_long FROM venue JOIN venue_map_region_links l "
                          "ON l.venue = venue.serial WHERE l.map_region = ?", reg["serial"])] or [(reg["gps_lat"], reg["gps_long"])]
        low = to_int(reg["min_zoom"], 14)
        buf = io.BytesIO()
        with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
            for zoom in range(low, min(max(low + 2, to_int(reg["zoom_level"], low)), to_int(reg["max_zoom"], low)) + 1):
                tiles = set()
                for lat, lon in points:
                    n = 2 ** zoom
                    x = int((lon + 180.0) / 360.0 * n)
                    y = int((1.0 - math.asinh(math.tan(math.radians(lat))) / math.pi) / 2.0 * n)
                    tiles.add((x, n - 1 - y))
                for x, y in sorted(tiles):  # folder entries first, as zip tools write them (the app unzips in order)
                    for folder in ("%s/" % reg["serial"], "%s/%d/" % (reg["serial"], zoom), "%s/%d/%d/" % (reg["serial"], zoom, x)):
                        if folder not in z.namelist():
                            z.writestr(folder, b"")
                    z.writestr("%s/%d/%d/%d.png" % (reg["serial"], zoom, x, y), tile_png(len(points)))
        return 200, buf.getvalue(), {"Content-Type": "application/zip"}

    # -- tickets: each ticketed session's status, sold out once its seats (capacity) are taken by registrations; light colours, read on the schedule's dark rows
    def tickets(self, req):
        out = []
        for e in self.d.q(self.d.event, "SELECT * FROM event WHERE tickets_url <> '' ORDER BY time_start"):
            full = len(self._registered(e["original_serial"])) >= self._capacity(e)
            out.append({"id": e["original_serial"], "title": "Sold out" if full else "On sale", "url": e["tickets_url"],
                        "detail_picture_url": e["picture_url"] or "", "color": "#EF9A9A" if full else "#A5D6A7",
                        "price": e["price"]})
        return 200, {"schedule": out}

    # -- proxy API
    def _check_code(self, code):
        return code in self.d.schedules  # the guide's events share the stand-in's sessions and accounts

    def proxy_auth(self, req, code):
        if not self._check_code(code):
            return 404, {"msg": "Unknown event", "error_code": 404}
        b = req.params
        user = b.get("username") or b.get("email") or b.get("user") or b.get("login")
        acc = self.d.account_by_email(user)
        if not acc or acc["password"] != (b.get("password") or b.get("pass")):
            return 401, {"msg": "Invalid username or password", "error_code": 401}
        token = secrets.token_hex(16)
        self.st.s["sso"][token] = acc["id"]
        self.st.save()
        return 200, {"msg": "ok", "data": {"sso_id": str(acc["id"]), "sso_token": token}, "error_code": None}

    def proxy_favs(self, req, code):
        acc = self.proxy_account(req, req.params)
        if not self._check_code(code) or not acc:
            return 401, {"msg": "Not authorised", "data": [], "error_code": 401}
        mine = self.st.user("proxy_favs", acc["id"])
        for it in req.params.get("data") or []:
            key = "%s|%s" % (it.get("type"), it.get("object_id"))
            old = mine.get(key)
            if old is None or (parse_time(it.get("timestamp")) or "") >= (parse_time(old["timestamp"]) or ""):
                mine[key] = {"object_id": str(it.get("object_id")), "timestamp": it.get("timestamp") or now_iso(),
                             "type": it.get("type") or "session", "subtype": it.get("subtype") or "",
                             "value": str(it.get("value")), "error_code": None}
                if self.d.session(it.get("object_id")) is None and mine[key]["type"] == "session":
                    mine[key]["error_code"] = 404
        self.st.save()
        return 200, {"msg": "ok", "data": list(mine.values()), "error_code": None}

    def _capacity(self, session):
        rows = self.d.q(self.d.event, "SELECT value FROM data_extensions WHERE table_name = 'e' AND key = 'capacity' "
                                      "AND serial_ref = ?", session["serial"])
        return to_int(rows[0]["value"], 0) if rows else 1000

    def _registered(self, object_id):
        return [(a, r) for a, regs in self.st.s["registrations"].items() for o, r in regs.items()
                if o == object_id and r["status"] == "Registered"]

    def _set_registration(self, acc, item, register):
        session = self.d.session(item.get("object_id"))
        if session is None:
            return None
        oid = session["original_serial"]
        mine = self.st.user("registrations", acc["id"])
        if register:
            current = mine.get(oid, {}).get("status")
            if current not in ("Registered", "Waitlisted"):
                status = "Registered" if len(self._registered(oid)) < self._capacity(session) else "Waitlisted"
                mine[oid] = {"object_id": oid, "status": status, "type": item.get("type") or "session",
                             "subtype": item.get("subtype"), "timestamp": now_iso()}
        else:
            was = mine.get(oid, {}).get("status")
            mine[oid] = {"object_id": oid, "status": "Cancelled", "type": item.get("type") or "session",
                         "subtype": item.get("subtype"), "timestamp": now_iso()}
            if was == "Registered":  # the first on the waiting list takes the place
                waiting = sorted([(r["timestamp"], a, r) for a, regs in self.st.s["registrations"].items()
                                  for o, r in regs.items() if o == oid and r["status"] == "Waitlisted"])
                if waiting:
                    waiting[0][2]["status"] = "Registered"
                    waiting[0][2]["timestamp"] = now_iso()
        return mine[oid]

    def proxy_registrations(self, req, code, action=None):
        body = req.params
        acc = self.proxy_account(req, body)
        if not self._check_code(code) or not acc:
            return 401, {"msg": "Not authorised", "error_code": 401, "data": None}
        if req.command == "GET":
            return 200, {"msg": "ok", "error_code": None,
                         "data": {"registrations": list(self.st.user("registrations", acc["id"]).values())}}
        if req.command == "PUT":
            if action not in ("register", "cancel"):
                return 400, {"msg": "Unknown action %s" % action, "error_code": 400, "data": None}
            reg = self._set_registration(acc, body.get("data") or {}, action == "register")
            self.st.save()
            if reg is None:
                return 404, {"msg": "No such session", "error_code": 404, "data": None}
            return 200, {"msg": "ok", "error_code": None, "data": reg}
        data = body.get("data") or {}  # PATCH: drop and swap
        removed = [r for r in (self._set_registration(acc, i, False) for i in data.get("remove", [])) if r]
        added = [r for r in (self._set_registration(acc, i, True) for i in data.get("add", [])) if r]
        self.st.save()
        return 200, {"msg": "ok", "error_code": None, "data": {"added": added, "removed": removed}}

    def proxy_session_status(self, req, code):
        if not self._check_code(code):
            return 404, {"msg": "Unknown event", "error_code": 404, "data": None}
        day = (req.params.get("date") or "")[:10]
        sessions = self.d.q(self.d.event, "SELECT * FROM event WHERE (? = '' OR substr(time_start, 1, 10) = ?) "
                                          "ORDER BY time_start", day, day)
        now = datetime.datetime.now(datetime.timezone.utc).strftime("%Y-%m-%d %H:%M:%S")
        out = []
        for s in sessions:
            taken = len(self._registered(s["original_serial"]))
            status = ("ended" if s["time_stop"] <= now else "live" if s["time_start"] <= now
                      else "full" if taken >= self._capacity(s) else "open")
            out.append({"object_id": s["original_serial"], "status": status})
        return 200, {"msg": "ok", "error_code": None, "data": {"session_status": out}}

    def proxy_meetings(self, req, code):
        acc = self.proxy_account(req)
        if not self._check_code(code) or not acc:
            return 401, {"msg": "Not authorised", "error_code": 401, "data": None}
        out = []
        for m in self.d.q(self.d.backend, "SELECT m.* FROM meeting m JOIN meeting_participant p ON p.meeting_id = m.id "
                                          "WHERE p.account_id = ? ORDER BY m.start_time", acc["id"]):
            people = [self._person(p["account_id"]) for p in
                      self.d.q(self.d.backend, "SELECT account_id FROM meeting_participant WHERE meeting_id = ?", m["id"])]
            venue = self.d.q(self.d.event, "SELECT original_serial, name FROM venue WHERE serial = ?", m["venue"])
            out.append({"id": m["id"], "name": m["name"], "start_time": m["start_time"], "end_time": m["end_time"],
                        "status": m["status"], "type": "meeting", "description": m["description"], "picture": None,
                        "location": {"id": venue[0]["original_serial"], "name": venue[0]["name"]} if venue else None,
                        "organizer": self._person(m["organizer_id"]),
                        "participants": [p for p in people if p["id"] != str(m["organizer_id"])],
                        "data_extensions": []})
        return 200, {"msg": "ok", "error_code": None, "data": {"meetings": out}}

    def _person(self, account_id):
        acc = self.d.account(account_id) or {}
        att = self.d.attendee_row(acc.get("attendee_serial")) or {}
        return {"id": str(account_id), "name": "%s %s" % (acc.get("first_name", ""), acc.get("last_name", "")),
                "title": att.get("job_title"), "company": att.get("company"), "description": att.get("subtitle"),
                "email": acc.get("email"), "website": None, "picture": att.get("picture_url") or None}

    def proxy_recommendations(self, req, code):
        """Sessions that share a category with the user's favourites or registrations and are
        neither favourited nor registered yet, best match first."""
        acc = self.proxy_account(req)
        if not self._check_code(code) or not acc:
            return 401, {"msg": "Not authorised", "error_code": 401, "data": None}
        recs = [{"object_id": o, "type": req.params.get("type") or "session",
                 "subtype": req.params.get("subtype") or None, "phrase": p} for o, _, p in self._recommended(acc)]
        return 200, {"msg": "ok", "error_code": None, "data": {"recommendations": recs}}

    def eb_matches(self, req):
        """The event platform's matches (EbRecommendationsApi): the same recommended sessions, as
        [{"serial", "type": "e", "match": {"type": "category", "phrase", "serials"}}]."""
        acc = self.eb_account(req)
        if not acc:
            return 401, {"msg": "Not authorised", "error_code": 401}
        filters = req.params.get("filters")
        if isinstance(filters, list) and filters and "e" not in filters:
            return 200, []
        return 200, [{"serial": str(self.d.session(o)["serial"]), "type": "e",
                      "match": {"type": "category", "phrase": p, "serials": liked}}
                     for o, liked, p in self._recommended(acc)]

    def _recommended(self, acc):
        """(original serial, serials of the liked sessions it shares a category with, phrase), best first."""
        liked = {v["object_id"] for v in self.st.user("proxy_favs", acc["id"]).values() if v["value"] in ("1", "true")}
        liked |= {o for o, r in self.st.user("registrations", acc["id"]).items() if r["status"] == "Registered"}
        for lst in self.st.user("favorites", acc["id"]).get("schedule_list", {}).items():
            if lst[1]["value"]:
                s = self.d.session(lst[0])
                if s:
                    liked.add(s["original_serial"])
        cats = {}
        for r in self.d.q(self.d.event, "SELECT e.original_serial, c.name FROM event e JOIN event_event_category_links l "
                                        "ON l.event = e.serial JOIN event_category c ON c.serial = l.event_category"):
            cats.setdefault(r["original_serial"], set()).add(r["name"])
        liked_cats = set().union(*[cats.get(o, set()) for o in liked]) if liked else set()
        scored = []
        for oid, cs in cats.items():
            common = cs & liked_cats
            if oid not in liked and common:
                why = sorted(str(self.d.session(o)["serial"]) for o in liked if cats.get(o, set()) & common and self.d.session(o))
                scored.append((-len(common), oid, why, "Because you chose sessions in %s" % ", ".join(sorted(common))))
        return [(o, why, p) for _, o, why, p in sorted(scored)]

    def proxy_contact_me(self, req, code):
        body = req.params
        acc = self.proxy_account(req, body)
        if not self._check_code(code) or not acc:
            return 401, {"msg": "Not authorised", "error_code": 401}
        data = body.get("data") or {}
        if not self.d.q(self.d.event, "SELECT serial FROM event_type WHERE original_serial = ? OR CAST(serial AS TEXT) = ?",
                        str(data.get("object_id")), str(data.get("object_id"))):
            return 404, {"msg": "No such exhibitor", "error_code": 404}
        entry = {"account_id": acc["id"], "object_id": data.get("object_id"), "subtype": data.get("subtype"),
                 "message": (data.get("interest") or {}).get("message"), "time": now_iso()}
        self.st.s["contact_me"].append(entry)
        self.st.save()
        return 200, {"msg": "Success", "data": {"message": "Your request was sent to the exhibitor.",
                                           "status": "submitted", "start_time": entry["time"], "end_time": None}}

    def personal_times(self, req, code):
        acc = self.proxy_account(req)
        if not self._check_code(code) or not acc:
            return 401, {"request_id": secrets.token_hex(8), "msg": "Not authorised", "error_code": 401, "data": None}
        out = [{k: r[k] for k in ("id", "name", "start_time", "end_time", "description", "location")}
               for r in self.d.q(self.d.backend, "SELECT * FROM personal_time WHERE account_id = ? ORDER BY start_time", acc["id"])]
        return 200, {"request_id": secrets.token_hex(8), "msg": "ok", "error_code": None, "data": {"personal_times": out}}

    def websurveys(self, req, code):
        acc = self.proxy_account(req)
        if not self._check_code(code) or not acc:
            return 401, {"msg": "Not authorised", "error_code": 401, "data": None}
        done = self.st.user("websurveys_done", acc["id"])
        out = [{"id": w["id"], "title": w["name"], "url": w["url"], "complete": w["id"] in done}
               for w in self.d.q(self.d.backend, "SELECT * FROM websurvey ORDER BY id")]
        return 200, {"msg": "ok", "error_code": None, "data": {"surveys": out}}

    def websurvey_page(self, req, survey_id):
        rows = self.d.q(self.d.backend, "SELECT * FROM websurvey WHERE id = ?", survey_id)
        if not rows:
            return 404, {"msg": "No such survey", "error_code": 404}
        acc = self.proxy_account(req)
        if req.command == "POST":
            if not acc:
                return 401, {"msg": "Not authorised", "error_code": 401}
            self.st.user("websurveys_done", acc["id"])[survey_id] = {"answer": req.params.get("answer"), "time": now_iso()}
            self.st.save()
            return 200, b"<html><body><p>Thank you.</p></body></html>", {"Content-Type": "text/html"}
        page = ("<html><body><h1>%s</h1><form method='post'><input type='hidden' name='sso_id' value='%s'>"
                "<input type='hidden' name='sso_token' value='%s'><textarea name='answer'></textarea>"
                "<button type='submit'>Send</button></form></body></html>"
                % (rows[0]["name"], req.params.get("sso_id", ""), req.params.get("sso_token", "")))
        return 200, page.encode(), {"Content-Type": "text/html"}

    # -- the multi-event guide
    def cluster_guide(self, req):
        """The cluster's events: the event data's own event (featured) and the cluster_event rows."""
        cid = req.params.get("cid") or ""
        kv = {r["key"]: r["value"] for r in self.d.q(self.d.event, "SELECT key, value FROM settings_kv")}
        span = self.d.q(self.d.event, "SELECT min(time_start) AS start, max(time_stop) AS stop FROM event")[0]
        venue = self.d.q(self.d.event, "SELECT name, gps_lat, gps_long FROM venue ORDER BY sort_order, serial LIMIT 1")
        own = {"id": self.d.event_code, "title": kv.get("SEMANTICS_app_title") or self.d.event_code,
               "start_date_tz": iso_time(span["start"]), "end_date_tz": iso_time(span["stop"]), "tz": "UTC",
               "venue": venue[0]["name"] if venue else None, "gps_lat": venue[0]["gps_lat"] if venue else None,
               "gps_lng": venue[0]["gps_long"] if venue else None, "description": kv.get("INFO_about_info_text"),
               "website": kv.get("INFO_primary_url"), "active": 1, "login_required": 0,
               "magic_link_enabled": to_int(kv.get("CONFIG_login_magic_link_enabled"), 0),
               "password_reset_page_url": "%spassword-reset/%s" % (req.base, self.d.event_code)}
        featured, events, private = [own], [], []
        for r in self.d.q(self.d.backend, "SELECT * FROM cluster_event WHERE cluster = ? ORDER BY start_date", cid):
            e = {"id": r["id"], "title": r["title"], "start_date_tz": r["start_date"], "end_date_tz": r["end_date"],
                 "tz": r["tz"], "city": r["city"], "country": r["country"], "gps_lat": r["gps_lat"],
                 "gps_lng": r["gps_lng"], "venue": r["venue"], "description": r["description"], "active": 1,
                 "login_required": r["login_required"], "magic_link_enabled": r["magic_link_enabled"],
                 "private_code": r["private_code"]}
            if r["id"] in self.d.schedules:  # a built event has its own reset page here
                e["password_reset_page_url"] = "%spassword-reset/%s" % (req.base, r["id"])
            (private if r["private_code"] else featured if r["featured"] else events).append(e)
        return 200, {"featured": featured, "events": events, "private": private,
                     "meta": {"cluster_group": cid}, "app": {"url_android": "", "url_iphone": ""}}

    # -- theme service
    def theme(self, req, cluster, app_code, event, feature):
        if not self._check_code(event):
            return 404, {"msg": "Unknown event", "data": None}
        data = {}
        for r in self.d.q(self.d.backend, "SELECT * FROM theme_item WHERE feature = ? ORDER BY item, property", feature):
            data.setdefault(r["item"], {"type": r["type"], "properties": {}})["properties"][r["property"]] = r["value"]
        etag = hashlib.sha256(json.dumps(data, sort_keys=True).encode()).hexdigest()[:16]
        if req.headers.get("If-None-Match") == etag:
            return 304, b"", {}
        return 200, {"msg": "ok", "data": data}, {"ETag": etag}

    # -- the conversational bot
    def bot_query(self, req, pid):
        """Answers a question from the event data: the sessions whose name, subtitle, description,
        category or room hold the words asked about, with their categories as suggestions."""
        if pid != self.d.event_code:
            return 404, {"msg": "Unknown event", "error_code": 404}
        acc = self.eb_account(req)
        device = self.st.s["bot_tokens"].get(req.params.get("token") or "")
        if not acc and device is None:
            return 401, {"msg": "Not authorised", "error_code": 401}
        term = urllib.parse.unquote_plus(str(req.params.get("term") or "")).strip()
        if not term:
            return 400, {"msg": "No term", "error_code": 400}
        words = [w for w in re.findall(r"\w+", term.lower()) if len(w) > 2]
        rows = self.d.q(self.d.event, "SELECT e.serial, e.name, e.time_start, "
                                      "lower(e.name || ' ' || e.subtitle || ' ' || e.description || ' ' || "
                                      "ifnull(group_concat(c.name, ' '), '') || ' ' || ifnull(v.name, '')) AS body, "
                                      "group_concat(c.name, '|') AS cats FROM event e "
                                      "LEFT JOIN event_event_category_links l ON l.event = e.serial "
                                      "LEFT JOIN event_category c ON c.serial = l.event_category "
                                      "LEFT JOIN venue v ON v.serial = e.venue GROUP BY e.serial ORDER BY e.time_start")
        scored = sorted(((-sum(w in r["body"] for w in words), r["time_start"], r) for r in rows), key=lambda t: t[:2])
        found = [r for n, _, r in scored if n < 0]
        if found:
            text = "I found %d session%s about \"%s\": %s." % (len(found), "" if len(found) == 1 else "s", term,
                                                              ", ".join(r["name"] for r in found))
            cats = sorted({c for r in found for c in (r["cats"] or "").split("|") if c})
        else:
            text = "I found no session about \"%s\". Try one of these topics." % term
            cats = [r["name"] for r in self.d.q(self.d.event, "SELECT name FROM event_category ORDER BY sort_order")]
        conv_id = (req.params.get("conversation_id") or (acc and "attendee-%s" % acc["id"]) or "device-%s" % device)
        history = self.st.s["bot_conversations"].setdefault(str(conv_id), [])
        history.append({"term": term, "sessions": [r["serial"] for r in found], "time": now_iso()})
        self.st.save()
        content = [{"type": "suggestion_buttons", "payload": {"buttons": [{"button_text": c} for c in cats]}}] if cats else []
        return 200, {"meta": {"type": "compound" if found else "simple", "intent": "find_sessions", "query": term,
                              "conversation_id": conv_id, "context": {"turn": len(history)}},
                     "data": {"text": text, "sessions": [r["serial"] for r in found],
                              "additional_content": json.dumps(content) if content else None}}

    # -- sponsorship banners and the Today header images (app_code + event_code)
    def _event_asked(self, req):
        """The event the query names, when it is one the stand-in holds and an app is named; else None."""
        if not req.params.get("app_code") or not self._check_code(req.params.get("event_code")):
            return None
        return req.params.get("event_code")

    def sponsorships(self, req):
        event = self._event_asked(req)
        if event is None:
            return 404, {"msg": "Unknown app or event", "error_code": 404}
        rows = self.d.q(self.d.backend, "SELECT * FROM sponsorship WHERE event_code = ?", event)
        if not rows:
            return 200, {"next_check_in": 3600, "interval": 0, "assets": []}
        assets = []
        for a in self.d.q(self.d.backend, "SELECT * FROM sponsorship_asset WHERE event_code = ? ORDER BY sort_order", event):
            images = [{"url": i["url"], "width": i["width"], "height": i["height"]}
                      for i in self.d.q(self.d.backend, "SELECT * FROM sponsorship_image WHERE asset_id = ? "
                                                        "ORDER BY width DESC", a["id"])]
            assets.append({"images": images, "alt_text": a["alt_text"], "alt_text_color": a["alt_text_color"],
                           "link": a["link"], "color": a["color"]})
        return 200, {"next_check_in": rows[0]["next_check_in"], "interval": rows[0]["interval"], "assets": assets}

    def today_images(self, req):
        event = self._event_asked(req)
        if event is None:
            return 404, {"msg": "Unknown app or event", "data": None}
        data = {}
        for r in self.d.q(self.d.backend, "SELECT * FROM today_image WHERE event_code = ? ORDER BY period, sort_order", event):
            data.setdefault(r["period"], []).append({"url": r["url"], "width": r["width"], "height": r["height"]})
        return 200, {"msg": "ok", "data": data}

    # -- surveys
    def surveys_sync(self, req):
        if not self._check_code(req.headers.get("X-EB-event-code") or self.d.event_code):
            return 404, {"msg": "Unknown event", "error_code": "404", "data": None}
        out = []
        for s in self.d.q(self.d.backend, "SELECT * FROM survey ORDER BY id"):
            items = [{"id": i["id"], "text": i["text"], "type": i["type"], "question_type": i["question_type"],
                      "is_required": bool(i["is_required"]), "is_deleted": False, "external_id": i["id"],
                      "options": json.loads(i["options"] or "[]"),
                      "parameters": json.loads(i["parameters"] or "{}")}
                     for i in self.d.q(self.d.backend, "SELECT * FROM survey_item WHERE survey_id = ? ORDER BY sort_order", s["id"])]
            links = [{"id": l["id"], "object_id": l["object_id"], "object_type": l["object_type"], "is_deleted": False}
                     for l in self.d.q(self.d.backend, "SELECT * FROM survey_link WHERE survey_id = ?", s["id"])]
            out.append({"id": s["id"], "name": s["name"], "type": s["type"], "external_id": s["id"], "is_deleted": False,
                        "is_visible": True, "link_type": s["link_type"], "link_parent": s["link_parent"],
                        "items": items, "links": links})
        version = hashlib.sha256(json.dumps(out, sort_keys=True).encode()).hexdigest()[:12]
        if req.params.get("data_version") == version:
            out = []
        return 200, {"msg": "ok", "error_code": None, "data": {"data_version": version, "surveys": out}}

    def surveys_answers(self, req):
        acc = self.eb_account(req)
        if not acc:
            return 401, {"msg": "Not authorised", "error_code": "401", "data": None}
        mine = self.st.user("answers", acc["id"])
        if req.command == "POST":
            known = {s["id"] for s in self.d.q(self.d.backend, "SELECT id FROM survey")}
            for s in req.params.get("surveys") or []:
                if s.get("id") not in known:
                    return 404, {"msg": "No such survey %s" % s.get("id"), "error_code": "404", "data": None}
                key = s["id"] + "|" + ",".join(sorted("%s:%s" % (l.get("object_type"), l.get("object_id"))
                                                      for l in s.get("links") or []))
                for q in s.get("questions") or []:
                    if isinstance(q.get("answer"), dict) and not q["answer"].get("id"):
                        q["answer"]["id"] = "answer-%d" % self.st.next_rev()  # the backend names each answer it keeps
                mine[key] = {"id": s["id"], "is_submitted": True, "links": s.get("links") or [],
                             "questions": s.get("questions") or [], "rev": self.st.next_rev()}
            self.st.save()
        since = to_int(req.params.get("data_version"), 0) if req.command == "GET" and req.params.get("data_version") else 0
        out = [{k: v for k, v in a.items() if k != "rev"} for a in mine.values() if a["rev"] > since]
        return 200, {"msg": "ok", "error_code": None, "data": {"data_version": str(self.st.s["rev"]), "surveys": out}}


    # -- the game (GameApi): actions from data/backend.sql's game_action, each account's tally in state "game"
    def _player_code(self, acc):
        return "P-%d" % acc["id"]

    def _game_points(self, account_id):
        return sum(a.get("points", 0) for a in self.st.user("game", account_id).values())

    def _game_rank(self, acc):
        board = sorted(((self._game_points(a["id"]), -a["id"]) for a in self.d.q(self.d.backend, "SELECT id FROM account")),
                       reverse=True)
        mine = (self._game_points(acc["id"]), -acc["id"])
        return {"rank": board.index(mine) + 1, "players": len(board), "score": mine[0]}

    def game_sections(self, req):
        acc = self.eb_account(req)
        if not acc:
            return 401, {"msg": "Not authorised", "error_code": 401}
        mine = self.st.user("game", acc["id"])
        actions = []
        for a in self.d.q(self.d.backend, "SELECT * FROM game_action ORDER BY sort_order"):
            item = {k: a[k] for k in ("key", "title", "description", "points", "max_uses")}
            if a["key"] in mine:
                item["user"] = mine[a["key"]]
            actions.append(item)
        return 200, [{"type": "actions", "key": "actions", "label": "Actions", "actions": actions},
                     {"type": "my_code", "key": "my_code", "label": "My code", "code": self._player_code(acc)}]

    def game_rank(self, req):
        acc = self.eb_account(req)
        if not acc:
            return 401, {"msg": "Not authorised", "error_code": 401}
        return 200, self._game_rank(acc)

    def game_leaderboard(self, req):
        if not self.eb_account(req):
            return 401, {"msg": "Not authorised", "error_code": 401}
        out = []
        for a in self.d.q(self.d.backend, "SELECT * FROM account"):
            if self._game_points(a["id"]) > 0:
                out.append(dict(self._game_rank(a), name="%s %s" % (a["first_name"], a["last_name"]),
                                points=self._game_points(a["id"]), id=a["attendee_serial"]))
        return 200, sorted(out, key=lambda r: r["rank"])

    def game_add_actions(self, req):
        acc = self.eb_account(req)
        if not acc:
            return 401, {"msg": "Not authorised", "error_code": 401}
        mine = self.st.user("game", acc["id"])
        results = []
        for sent in req.params.get("actions") or []:
            key = str(sent.get("key", "")).lower()
            data = sent.get("data") or {}
            if key == "code":  # a code entered by hand or scanned: an action's code or another player's
                code = str(data.get("code", "")).strip().upper()
                rows = self.d.q(self.d.backend, "SELECT key FROM game_action WHERE code != '' AND upper(code) = ?", code)
                if rows:
                    key = rows[0]["key"]
                elif code != self._player_code(acc) and any(code == self._player_code(a) for a in
                                                            self.d.q(self.d.backend, "SELECT id FROM account")):
                    key = "player_code"
                else:
                    results.append({"error": "Unknown code", "info": "This code is not valid"})
                    continue
            rows = self.d.q(self.d.backend, "SELECT * FROM game_action WHERE key = ?", key)
            if not rows:
                results.append({"error": "Unknown action", "info": "This action is not part of the game"})
                continue
            action, tally = rows[0], mine.setdefault(key, {"count": 0, "points": 0})
            if action["max_uses"] > 0 and tally["count"] >= action["max_uses"]:
                results.append({"error": "Done", "info": "You have already done this"})
                continue
            tally["count"] += 1
            tally["points"] += action["points"]
            tally.setdefault("unlocked_timestamp", sent.get("timestamp") or now_iso())
            results.append({"info": "%s: +%d points" % (action["title"], action["points"])})
        self.st.save()
        return 200, {"rank": self._game_rank(acc), "request": results}


    # -- the images and media the data names (images/<name>.png, media/<name>.mp3): plain placeholders
    def media_file(self, req, path):
        named = [(con, t) for con in (self.d.event, self.d.attendee, self.d.backend)
                 for t in (r["name"] for r in self.d.q(con, "SELECT name FROM sqlite_master WHERE type = 'table'"))]
        rows = [r for con, t in named for r in self.d.q(con, "SELECT * FROM \"%s\"" % t)
                if any(isinstance(v, str) and v.endswith("/" + path) for v in r.values())]
        if not rows:
            return 404, {"msg": "No such file %s" % path, "error_code": 404}
        if path.endswith(".png"):
            size = next(((r["width"], r["height"]) for r in rows if r.get("width") and r.get("height")), (480, 270))
            colour = next((r["color"] for r in rows if r.get("color")), None)
            return 200, solid_png(path, *size, colour=colour), {"Content-Type": "image/png"}
        if path.endswith(".mp3"):
            return 200, silent_mp3(3), {"Content-Type": "audio/mpeg"}
        return 404, {"msg": "No such file %s" % path, "error_code": 404}

    # -- share my schedule: an account shares the sessions on its schedule with attendees (its friends)
    def _shares(self):
        """(account id, attendee serial): the account shares its schedule with that attendee."""
        pairs = {(r["account_id"], r["attendee_serial"]) for r in self.d.q(self.d.backend, "SELECT * FROM friend_share")}
        return pairs | {(int(a), int(s)) for a, serials in self.st.s["shares"].items() for s in serials}

    def _schedule(self, account_id):
        """The event serials on the account's schedule: its sessions in the data and the favourites it synced."""
        serials = {r["event_serial"] for r in self.d.q(
            self.d.backend, "SELECT event_serial FROM account_schedule WHERE account_id = ?", account_id)}
        for store in self.st.user("favorites", account_id).values():
            for oid, v in store.items():
                (serials.add if v["value"] else serials.discard)(to_int(oid))
        return sorted(serials)

    def _share_link(self, req, acc):
        token = self.st.s["share_links"].setdefault(str(acc["id"]), secrets.token_hex(8))
        self.st.save()
        return req.base + "v1/friend/schedule/" + token

    def friend_share(self, req):
        """The attendee's sharing and share link, and the friends: the attendees who share their schedule
        with the attendee (with their sessions) and those the attendee shares with; friend_id shares the
        attendee's schedule with that attendee first."""
        acc = self.eb_account(req)
        if not acc:
            return 401, {"msg": "Not authorised", "error_code": 401}
        friend_id = req.params.get("friend_id")
        if friend_id:
            serial = to_int(friend_id, -1)
            if not self.d.attendee_row(serial) or serial == acc["attendee_serial"]:
                return 404, {"msg": "No such attendee to share with", "error_code": 404}
            mine = self.st.s["shares"].setdefault(str(acc["id"]), [])
            if serial not in mine:
                mine.append(serial)
            self.st.save()
        friends = {}
        for account_id, serial in sorted(self._shares()):
            if serial == acc["attendee_serial"] and account_id != acc["id"] and self.d.account(account_id):
                friends[self.d.account(account_id)["attendee_serial"]] = self._schedule(account_id)
        for account_id, serial in sorted(self._shares()):
            if account_id == acc["id"]:
                friends.setdefault(serial, [])
        out = []
        for serial, events in friends.items():
            att = self.d.attendee_row(serial) or {}
            out.append({"serial": str(serial), "name": ("%s %s" % (att.get("first_name") or "", att.get("last_name") or "")).strip(),
                        "thumb_url": att.get("picture_url") or "", "pic_url": att.get("picture_url") or "", "events": events})
        sharing = str(self.st.user("profiles", acc["id"]).get("share_my_schedule", "0")) == "1"
        return 200, {"sharing": sharing, "url": self._share_link(req, acc), "friends": out}

    def friend_schedule(self, req, token):
        """The page a share link opens: the sessions on that attendee's schedule."""
        acc_id = next((a for a, t in self.st.s["share_links"].items() if t == token), None)
        acc = self.d.account(acc_id) if acc_id is not None else None
        if not acc:
            return 404, {"msg": "No such schedule", "error_code": 404}
        rows = "".join("<li>%s, %s</li>" % (html.escape(e["name"]), e["time_start"])
                       for e in (self.d.session(s) for s in self._schedule(acc["id"])) if e)
        page = "<html><body><h1>%s %s's schedule</h1><ul>%s</ul></body></html>" % (
            html.escape(acc["first_name"] or ""), html.escape(acc["last_name"] or ""), rows)
        return 200, page.encode(), {"Content-Type": "text/html; charset=utf-8"}

    # -- a sponsor's page (the link of its banner)
    def sponsor_page(self, req, asset_id):
        rows = self.d.q(self.d.backend, "SELECT alt_text, color FROM sponsorship_asset WHERE id = ?", to_int(asset_id, -1))
        if not rows:
            return 404, {"msg": "No such sponsor", "error_code": 404}
        name, _, about = rows[0]["alt_text"].partition(": ")
        page = "<html><body style=\"background:%s\"><h1>%s</h1><p>%s</p></body></html>" % (rows[0]["color"], name, about)
        return 200, page.encode(), {"Content-Type": "text/html; charset=utf-8"}


def solid_png(name, width, height, colour=None):
    """A PNG of one solid colour (the data's "#RRGGBB", else taken from the name), width x height."""
    rgb = bytes.fromhex(colour.lstrip("#")) if colour else bytes(hashlib.sha1(name.encode()).digest()[:3])
    raw = (b"\x00" + rgb * width) * height
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def silent_mp3(seconds):
    """An MP3 of silence: MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz, mono (417 bytes, 1152 samples each)."""
    frame = b"\xff\xfb\x90\xc0" + bytes(413)
    return frame * int(seconds * 44100 / 1152)

# ---------------------------------------------------------------------------------- the server
ROUTES = [
    ("GET", r"v1/admin/product/database/get-updates", "schedule_updates"),
    ("GET", r"v1/admin/product/database/download/([^/]+)/([^/]+)\.sqlite", "schedule_download"),
    ("GET", r"v1/attendee-list/get-updates", "attendee_updates"),
    ("GET", r"v1/attendee-list/sqlite/attendees\.sqlite", "attendee_download"),
    ("POST", r"v1/live/authenticate", "live_authenticate"),
    ("GET|POST", r"v1/live/logout", "logout"),
    ("POST", r"v1/live/create-account", "create_account"),
    ("POST", r"v3/events/([^/]+)/request-magic-link", "magic_link"),
    ("POST", r"v4/public/attendees/magic-link", "magic_link"),
    ("GET|POST", r"password-reset/([^/]+)", "password_reset_page"),
    ("GET|POST", r"linkedin/oauth/v2/authorization", "linkedin_authorize"),
    ("POST", r"linkedin/oauth/v2/accessToken", "linkedin_token"),
    ("GET", r"linkedin/v2/me", "linkedin_me"),
    ("GET", r"linkedin/v2/emailAddress", "linkedin_email"),
    ("GET|POST", r"v1/favorite/sync", "favorite_sync"),
    ("GET|POST", r"v1/note/sync", "note_sync"),
    ("GET|POST", r"v2/feedback/sync", "feedback_sync"),
    ("POST", r"v1/profile/update", "profile_update"),
    ("GET", r"v1/profile/get-data", "attendee_data"),
    ("POST", r"v1/message/email", "message_email"),
    ("GET|POST", r"v1/message/sync", "message_sync"),
    ("GET|POST|DELETE", r"v2/streams/([^/]*)/messages((?:/[^?]*)?)", "psn_messages"),
    ("GET", r"v1/session/info", "session_info"),
    ("GET", r"v1/poll/object", "sessions_with_polls"),
    ("GET|POST", r"v1/poll/sync", "poll_sync"),
    ("GET|POST", r"v1/stream/sync", "stream_sync"),
    ("GET", r"v1/tickets/status", "tickets"),
    ("POST", r"v1/friend/share", "friend_share"),
    ("GET", r"v1/friend/schedule/([^/]+)", "friend_schedule"),
    ("GET", r"v1/maps/([^/]+)/([^/]+)\.zip", "map_tiles"),
    ("GET", r"v1/admin/info/cluster/guides", "cluster_guide"),
    ("POST", r"v1/auth/([^/]+)", "proxy_auth"),
    ("POST", r"v1/favs/([^/]+)", "proxy_favs"),
    ("GET|PATCH", r"v1/registrations/([^/]+)", "proxy_registrations"),
    ("PUT", r"v1/registrations/([^/]+)/([^/]+)", "proxy_registrations"),
    ("GET", r"v1/session_status/([^/]+)", "proxy_session_status"),
    ("GET", r"v1/meetings/([^/]+)", "proxy_meetings"),
    ("GET", r"v1/recommendations/([^/]+)", "proxy_recommendations"),
    ("GET", r"v2/profile/matches", "eb_matches"),
    ("POST", r"v1/contact_me/([^/]+)", "proxy_contact_me"),
    ("GET", r"v1/personal_time/([^/]+)", "personal_times"),
    ("GET", r"v1/websurveys/([^/]+)", "websurveys"),
    ("GET|POST", r"websurveys/([^/]+)", "websurvey_page"),
    ("POST", r"v4/conversational-bot/schedule/([^/]+)/query", "bot_query"),
    ("GET", r"sponsorships", "sponsorships"),
    ("GET", r"today/images", "today_images"),
    ("GET", r"v1/surveys/sync", "surveys_sync"),
    ("GET|POST", r"v1/surveys/answers", "surveys_answers"),
    ("GET", r"v1/action/get-sections", "game_sections"),
    ("GET", r"v1/action/get-rank", "game_rank"),
    ("GET", r"v1/action/leaderboard", "game_leaderboard"),
    ("POST", r"v1s/action/add-actions", "game_add_actions"),
    ("GET", r"((?:images|media)/[^/]+)", "media_file"),
    ("GET", r"sponsors/([^/]+)", "sponsor_page"),
    ("GET", r"v1/([^/]+)/([^/]+)/([^/]+)/([^/]+)", "theme"),  # last: the widest pattern
]


def parse_body(headers, raw):
    """JSON, multipart/form-data (values that hold JSON are decoded) or url-encoded form."""
    ctype = headers.get("Content-Type", "")
    if not raw:
        return {}
    if "multipart/form-data" in ctype:
        m = re.search(r'boundary="?([^";]+)"?', ctype)
        out = {}
        for part in raw.split(b"--" + m.group(1).encode()) if m else []:
            head, sep, value = part.partition(b"\r\n\r\n")
            name = re.search(rb'name="([^"]*)"', head)
            if sep and name:
                out[name.group(1).decode()] = value[:-2].decode("utf-8", "replace") if value.endswith(b"\r\n") \
                    else value.decode("utf-8", "replace")
        return {k: decode_json_value(v) for k, v in out.items()}
    text = raw.decode("utf-8", "replace")
    if "json" in ctype or text.lstrip()[:1] in ("{", "["):
        try:
            value = json.loads(text)
            return value if isinstance(value, dict) else {"data": value}
        except ValueError:
            pass
    return {k: decode_json_value(v) for k, v in urllib.parse.parse_qsl(text)}


def decode_json_value(value):
    if isinstance(value, str) and value[:1] in ("{", "["):
        try:
            return json.loads(value)
        except ValueError:
            pass
    return value


def make_tls(folder):
    """A self-signed certificate for 127.0.0.1 and localhost, made once; returns an SSLContext."""
    os.makedirs(folder, exist_ok=True)
    cert, key = os.path.join(folder, "cert.pem"), os.path.join(folder, "key.pem")
    store = os.path.join(folder, "truststore.p12")
    if not os.path.exists(cert):
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650",
                        "-subj", "/CN=127.0.0.1", "-addext", "subjectAltName=IP:127.0.0.1,DNS:localhost",
                        "-keyout", key, "-out", cert], check=True, capture_output=True)
        if os.path.exists(store):
            os.remove(store)
    if not os.path.exists(store):  # keytool (JDK) writes a trust store a JVM reads
        try:
            subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "azimov-backend", "-file", cert,
                            "-keystore", store, "-storetype", "PKCS12", "-storepass", "changeit"],
                           check=True, capture_output=True)
        except (OSError, subprocess.CalledProcessError):
            store = cert
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    return ctx, store


class Handler(http.server.BaseHTTPRequestHandler):
    api = None
    protocol_version = "HTTP/1.1"
    tls = None

    def setup(self):
        # one port for both: a TLS ClientHello starts with 0x16
        self.scheme = "http"
        if self.tls is not None:
            try:
                first = self.request.recv(1, socket.MSG_PEEK)
            except OSError:
                first = b""
            if first == b"\x16":
                self.request = self.tls.wrap_socket(self.request, server_side=True)
                self.scheme = "https"
        super().setup()

    def _handle(self):
        url = urllib.parse.urlsplit(self.path)
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.raw = self.rfile.read(length) if length else b""
        self.params = {k: decode_json_value(v) for k, v in urllib.parse.parse_qsl(url.query)}
        self.params.update(parse_body(self.headers, raw))
        self.base = "%s://%s/" % (self.scheme, self.headers.get("Host") or "127.0.0.1")
        path = url.path.strip("/")
        for methods, pattern, name in ROUTES:
            m = re.fullmatch(pattern, path)
            if m and self.command in methods.split("|"):
                with LOCK:
                    try:
                        result = getattr(self.api, name)(self, *m.groups())
                    except Exception as error:  # a broken request gets a 400 with the reason
                        result = (400, {"msg": "Bad request: %s" % error, "error_code": 400})
                return self._send(*result)
        return self._send(404, {"msg": "No endpoint %s %s" % (self.command, url.path), "error_code": 404})

    def _send(self, code, body, headers=None):
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        if code == 304:
            data = b""
        self.send_response(code)
        self.send_header("Content-Type", (headers or {}).get("Content-Type", "application/json; charset=utf-8"))
        for k, v in (headers or {}).items():
            if k != "Content-Type":
                self.send_header(k, v)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PUT = do_PATCH = do_DELETE = _handle

    def log_message(self, fmt, *args):
        sys.stderr.write("backend-stand-in: %s\n" % (fmt % args))


def main(argv=None):
    p = argparse.ArgumentParser(description="Backend stand-in for the app")
    p.add_argument("--host", default="127.0.0.1")
    p.add_argument("--port", type=int, default=8089)
    p.add_argument("--db-dir", help="output dir of build/eventdb.py (default: build one beside the state file)")
    p.add_argument("--state", default=os.path.join(tempfile.gettempdir(), "azimov-backend", "state.json"))
    p.add_argument("--fresh", action="store_true", help="ignore the state file left by an earlier run")
    p.add_argument("--no-tls", action="store_true", help="plain HTTP only")
    a = p.parse_args(argv)
    work_dir = os.path.dirname(os.path.abspath(a.state))
    Handler.api = Api(Data(a.db_dir, work_dir), State(a.state, a.fresh))
    store = None
    if not a.no_tls:
        # one certificate for every start: a JVM's HTTP clients outlive a stand-in, so a later start must be trusted too
        Handler.tls, store = make_tls(os.path.join(tempfile.gettempdir(), "azimov-backend", "tls"))
    server = http.server.ThreadingHTTPServer((a.host, a.port), Handler)
    print("backend stand-in for event %s on http://%s:%d/ (state: %s)"
          % (Handler.api.d.event_code, a.host, server.server_address[1], a.state), flush=True)
    if store:
        print("https on the same port; JVM trust store: %s (PKCS12, password changeit)" % store, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
