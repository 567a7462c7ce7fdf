/*
 * Stand-in for SQLCipher for Android (net.sqlcipher): SQLCipher ships native Android libraries
 * only, which can't load on the JVM (Robolectric). This stand-in hands on to
 * android.database.sqlite, without encryption. Only the members the project calls.
 */
package net.sqlcipher.database;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * A compiled statement; hands on to a framework statement.
 */
public class SQLiteStatement implements SupportSQLiteStatement {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    @Override
    public void execute() {
        try {
            statement.execute();
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        }
    }

    @Override
    public int executeUpdateDelete() {
        try {
            return statement.executeUpdateDelete();
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        }
    }

    @Override
    public long executeInsert() {
        try {
            return statement.executeInsert();
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        }
    }

    /**
     * In this stub every framework error here comes out as a plain SQLiteException, including the
     * framework's SQLiteDoneException when the query finds no row, whereas SQLCipher throws its
     * own SQLiteDoneException in that case.
     */
    @Override
    public long simpleQueryForLong() {
        try {
            return statement.simpleQueryForLong();
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        }
    }

    @Override
    public String simpleQueryForString() {
        try {
            return statement.simpleQueryForString();
        } catch (android.database.SQLException e) {
            throw SQLiteException.from(e);
        }
    }

    @Override
    public void bindNull(int index) {
        statement.bindNull(index);
    }

    @Override
    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    @Override
    public void bindDouble(int index, double value) {
        statement.bindDouble(index, value);
    }

    @Override
    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        statement.bindBlob(index, value);
    }

    @Override
    public void clearBindings() {
        statement.clearBindings();
    }

    @Override
    public void close() {
        statement.close();
    }
}
