package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.core.util.Pair;

import com.selbero.azimov.model.userData.UserDataBase;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's likes of the social network's posts (user database table user_likes): a like or an
 * unlike is kept at once and waits there until it was sent to the server.
 */
public final class SocialLikesStore {

    private static final SocialLikesStore instance = new SocialLikesStore();

    private SocialLikesStore() {
    }

    public static SocialLikesStore getInstance() {
        return instance;
    }

    private static SQLiteDatabase db() {
        return UserDataBase.getUserDatabase();
    }

    /**
     * The user liked (true) or unliked (false) the post; the change waits to be sent.
     */
    public void setLiked(String messageUuid, boolean liked) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("message_uuid", messageUuid);
        values.put("value", liked ? 1 : 0);
        values.put("synced", 0);
        db.insertWithOnConflict("user_likes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Whether the user likes the post.
     */
    public boolean isLiked(String messageUuid) {
        SQLiteDatabase db = db();
        if (db == null) {
            return false;
        }
        try (Cursor c = db.rawQuery("SELECT value FROM user_likes WHERE message_uuid = ?", new String[]{messageUuid})) {
            return c.moveToFirst() && c.getInt(0) == 1;
        }
    }

    /**
     * The likes (post uuid, liked) not yet sent.
     */
    public List<Pair<String, Boolean>> getPendingLikes() {
        List<Pair<String, Boolean>> likes = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) {
            return likes;
        }
        try (Cursor c = db.rawQuery("SELECT message_uuid, value FROM user_likes WHERE synced = 0", null)) {
            while (c.moveToNext()) {
                likes.add(new Pair<>(c.getString(0), c.getInt(1) == 1));
            }
        }
        return likes;
    }

    /**
     * The like was sent (or is moot): it is kept as the user's, no longer pending.
     */
    public void removePendingLike(String messageUuid) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("synced", 1);
        db.update("user_likes", values, "message_uuid = ?", new String[]{messageUuid});
    }
}
