package com.selbero.azimov.store;

import android.database.Cursor;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Comment;
import com.selbero.azimov.model.userData.UserDataBase;
import com.selbero.azimov.util.DateUtil;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's comments on the social network's posts kept on the device (user database table
 * social_comment) until they were sent.
 */
public class SocialCommentStore {

    private static SQLiteDatabase db() {
        return UserDataBase.getUserDatabase();
    }

    /**
     * The comments not yet sent, oldest first (built like the comments of the stream).
     */
    public List<Comment> getPendingComments() {
        List<Comment> comments = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) {
            return comments;
        }
        try (Cursor c = db.rawQuery("SELECT uuid, message, status, attendee_id, anonymous, date, parent_uuid"
                + " FROM social_comment WHERE synced = 0 ORDER BY date", null)) {
            while (c.moveToNext()) {
                Attendee attendee = c.isNull(3) ? null : new Attendee(c.getLong(3));
                comments.add(new Comment(c.getString(0), c.getString(1), c.getString(2), attendee,
                        c.getInt(4) == 1, c.isNull(5) ? null : DateUtil.parseIso8601(c.getString(5)), false,
                        c.getString(6), true));
            }
        }
        return comments;
    }

    /**
     * The comment was sent (or is moot): its row stays, marked sent, so that saving its post again
     * does not queue it anew.
     */
    public void removePendingComment(String uuid) {
        SQLiteDatabase db = db();
        if (db != null) {
            db.execSQL("UPDATE social_comment SET synced = 1 WHERE uuid = ?", new Object[]{uuid});
        }
    }
}
