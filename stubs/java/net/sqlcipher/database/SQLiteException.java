/*
 * Stand-in for SQLCipher for Android (net.sqlcipher): SQLCipher ships native Android libraries
 * only, which can't load on the JVM (Robolectric). This stand-in hands on to
 * android.database.sqlite, without encryption. Only the members the project calls.
 */
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

/**
 * An error of the SQLite engine.
 */
public class SQLiteException extends SQLException {

    public SQLiteException() {
        super();
    }

    public SQLiteException(String error) {
        super(error);
    }

    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }

    /**
     * The framework's SQLite errors surface as this type, so the callers' catches see them.
     */
    static RuntimeException from(android.database.SQLException error) {
        if (error instanceof SQLException) {
            return error;
        }
        return new SQLiteException(error.getMessage(), error);
    }
}
