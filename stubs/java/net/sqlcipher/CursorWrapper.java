/*
 * Stand-in for SQLCipher for Android (net.sqlcipher): SQLCipher ships native Android libraries
 * only, which can't load on the JVM (Robolectric). This stand-in hands on to
 * android.database.sqlite, without encryption. Only the members the project calls.
 */
package net.sqlcipher;

/**
 * Presents a framework cursor as a SQLCipher {@link Cursor}.
 */
public class CursorWrapper extends android.database.CursorWrapper implements Cursor {

    public CursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }
}
