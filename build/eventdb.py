#!/usr/bin/env python3
"""Builds the event databases from the SQL kept in <repo>/data.

usage: eventdb.py <repo dir> <out dir> [--event-code CODE] [--attendee]

Writes
  <out>/databases/<event code>.sqlite   the bundled schedule database (an app asset: the
                                        app's ScheduleDatabaseAssetUseCase lists "databases"
                                        and takes the file whose name before the first dot
                                        is the event code, R.string.P3)
  <out>/databases/<code>.sqlite         for each data/event_<code>.sql: a further event of the
                                        multi-event guide (schema.sql, event.sql, then that file)
  <out>/attendee/attendees.sqlite       with --attendee: the attendee database, which the app
                                        does not bundle but downloads from the backend
                                        stand-in (v1/attendee-list/get-updates)
The event code is read from the info row of data/event.sql unless given.
"""
import os
import sqlite3
import sys


def build(sql_files, target):
    os.makedirs(os.path.dirname(target), exist_ok=True)
    tmp = target + ".tmp"
    if os.path.exists(tmp):
        os.remove(tmp)
    con = sqlite3.connect(tmp)
    try:
        for f in sql_files:
            with open(f, encoding="utf-8") as fh:
                con.executescript(fh.read())
        con.commit()
        # the app checks PRAGMA quick_check before it opens a database
        if con.execute("PRAGMA quick_check").fetchone()[0] != "ok":
            raise SystemExit("quick_check failed for " + target)
    finally:
        con.close()
    os.replace(tmp, target)
    return target


def event_code(schedule_db):
    con = sqlite3.connect(schedule_db)
    try:
        return con.execute("SELECT name FROM info WHERE serial = 1").fetchone()[0]
    finally:
        con.close()


def main(argv):
    if len(argv) < 3:
        print(__doc__, file=sys.stderr)
        return 2
    repo, out = argv[1], argv[2]
    code = None
    if "--event-code" in argv:
        code = argv[argv.index("--event-code") + 1]
    data = os.path.join(repo, "data")
    tmp = build([os.path.join(data, "schema.sql"), os.path.join(data, "event.sql")],
                os.path.join(out, "databases", ".build.sqlite"))
    code = code or event_code(tmp)
    schedule = os.path.join(out, "databases", code + ".sqlite")
    os.replace(tmp, schedule)
    print(schedule)
    for extra in sorted(os.listdir(data)):
        if extra.startswith("event_") and extra.endswith(".sql"):
            print(build([os.path.join(data, "schema.sql"), os.path.join(data, "event.sql"), os.path.join(data, extra)],
                        os.path.join(out, "databases", extra[len("event_"):-len(".sql")] + ".sqlite")))
    if "--attendee" in argv:
        print(build([os.path.join(data, "attendees.sql")], os.path.join(out, "attendee", "attendees.sqlite")))
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv))
