/*
 * Stand-in for SQLCipher for Android (net.sqlcipher): SQLCipher ships native Android libraries
 * only, which can't load on the JVM (Robolectric). This stand-in hands on to
 * android.database.sqlite, without encryption. Only the members the project calls.
 */
package net.sqlcipher;

/**
 * The cursor type of the SQLCipher API.
 */
public interface Cursor extends android.database.Cursor {
}
