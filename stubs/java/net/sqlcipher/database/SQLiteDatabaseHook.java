/*
 * Stand-in for SQLCipher for Android (net.sqlcipher): SQLCipher ships native Android libraries
 * only, which can't load on the JVM (Robolectric). This stand-in hands on to
 * android.database.sqlite, without encryption. Only the members the project calls.
 */
package net.sqlcipher.database;

/**
 * Called around keying a database when it is opened.
 */
public interface SQLiteDatabaseHook {

    /**
     * Called before the database is keyed.
     */
    void preKey(SQLiteDatabase database);

    /**
     * Called after the database is keyed.
     */
    void postKey(SQLiteDatabase database);
}
