package com.selbero.azimov.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Comment;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.model.userData.UserDataBase;
import com.selbero.azimov.pojo.Picture;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The posts of the private social network kept on the device (user database tables
 * social_messages, messages_sync, hash_tags and hash_tag_message_links, deleted): the stream
 * received from the server and the user's posts and deletions waiting to be sent.
 */
public class SocialMessageStore {

    private static final String TAG = "SocialMessageStore";

    private static final SocialMessageStore instance = new SocialMessageStore();

    /**
     * Changes on every write, so that readers can tell the stored posts changed.
     */
    private static final AtomicInteger version = new AtomicInteger();

    /**
     * The hash tag the posts are read for, null for all posts.
     */
    private String source;

    public static SocialMessageStore getInstance() {
        return instance;
    }

    private static SQLiteDatabase db() {
        return UserDataBase.getUserDatabase();
    }

    public int getVersion() {
        return version.get();
    }

    /**
     * Read only the posts of a hash tag (null or empty: all posts).
     */
    public void setSource(String hashTag) {
        this.source = TextUtils.isEmpty(hashTag) ? null : hashTag;
    }

    /**
     * The visible posts, newest first.
     */
    public List<SocialMessage> getMessages() {
        String sql = "SELECT m.* FROM social_messages m";
        String[] args = null;
        if (source != null) {
            sql += " JOIN hash_tag_message_links l ON l.message_id = m.uuid"
                    + " JOIN hash_tags h ON h._id = l.hash_tag_id AND h.hash_tag = ?";
            args = new String[]{source};
        }
        sql += " WHERE m.visible = 1 AND m.parent_uuid IS NULL ORDER BY m.date DESC";
        return query(sql, args);
    }

    public SocialMessage getByUuid(String uuid) {
        List<SocialMessage> messages = query("SELECT * FROM social_messages WHERE uuid = ?", new String[]{uuid});
        return messages.isEmpty() ? null : messages.get(0);
    }

    /**
     * The user's posts not yet sent.
     */
    public List<SocialMessage> getPendingMessages() {
        return query("SELECT m.* FROM social_messages m JOIN messages_sync s ON s.message_uuid = m.uuid"
                + " WHERE s.synced = 0 ORDER BY m.date", null);
    }

    /**
     * Store a post.
     *
     * @param pending whether the post waits to be sent to the server
     * @param synced  whether the post is (now) the server's
     */
    public void saveMessage(SocialMessage message, boolean pending, boolean synced) {
        SQLiteDatabase db = db();
        if (db == null || message == null) {
            return;
        }
        db.beginTransaction();
        try {
            // a post already kept (the stream's, or the user's own once sent) is not queued again when
            // it is saved with a new reply: only a new post waits to be sent
            boolean kept;
            try (Cursor c = db.rawQuery("SELECT 1 FROM social_messages WHERE uuid = ?", new String[]{message.getUuid()})) {
                kept = c.moveToFirst();
            }
            write(db, message, synced);
            if (synced || pending && !kept) {
                ContentValues sync = new ContentValues();
                sync.put("message_uuid", message.getUuid());
                sync.put("synced", synced ? 1 : 0);
                db.insertWithOnConflict("messages_sync", null, sync, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        version.incrementAndGet();
    }

    /**
     * Store the posts received from the server. A list holds only the posts since the newest one the
     * app holds (since_message_uuid), so the stored posts not in it stay as they are.
     */
    public void saveMessages(List<SocialMessage> messages, boolean idsOnly, boolean synced) {
        SQLiteDatabase db = db();
        if (db == null || messages == null) {
            return;
        }
        db.beginTransaction();
        try {
            for (SocialMessage message : messages) {
                write(db, message, synced);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        version.incrementAndGet();
    }

    /**
     * Delete a post of the user: it is removed here and its deletion waits to be sent.
     */
    public void delete(String uuid) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        db.delete("social_messages", "uuid = ?", new String[]{uuid});
        db.delete("messages_sync", "message_uuid = ?", new String[]{uuid});
        db.delete("hash_tag_message_links", "message_id = ?", new String[]{uuid});
        ContentValues deleted = new ContentValues();
        deleted.put("deleted_serial", uuid);
        deleted.put("synced", 0);
        db.insertWithOnConflict("deleted", null, deleted, SQLiteDatabase.CONFLICT_REPLACE);
        version.incrementAndGet();
    }

    /**
     * The posts deleted by the user whose deletion was not sent yet.
     */
    public List<String> getPendingDeleteUuids() {
        List<String> uuids = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) {
            return uuids;
        }
        try (Cursor c = db.rawQuery("SELECT deleted_serial FROM deleted WHERE synced = 0", null)) {
            while (c.moveToNext()) {
                uuids.add(c.getString(0));
            }
        }
        return uuids;
    }

    /**
     * The deletion was sent (or is moot).
     */
    public void removePendingDelete(String uuid) {
        SQLiteDatabase db = db();
        if (db != null) {
            db.delete("deleted", "deleted_serial = ?", new String[]{uuid});
        }
    }

    private static void write(SQLiteDatabase db, SocialMessage message, boolean synced) {
        ContentValues values = new ContentValues();
        values.put("uuid", message.getUuid());
        values.put("parent_uuid", message.getParentUuid());
        values.put("author_id", message.getAuthorId());
        values.put("date", message.getTimestamp() != null ? DateUtil.formatIso8601Utc(message.getTimestamp()) : null);
        values.put("like_count", message.getLikesCount());
        values.put("comment_count", message.getCommentCount());
        values.put("large_image_url", message.getPictureBig() != null ? message.getPictureBig().getUrl() : null);
        values.put("small_image_url", message.getPicture() != null ? message.getPicture().getUrl() : null);
        values.put("image_path", message.getImagePath());
        values.put("anonymous", message.isAnonymous() ? 1 : 0);
        values.put("visible", message.isVisible() ? 1 : 0);
        values.put("message", message.getMessage());
        db.insertWithOnConflict("social_messages", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        // its comments: the ones not yet sent wait in social_comment (SocialCommentStore) for SocialMessageApi
        for (Comment comment : message.getComments()) {
            ContentValues row = new ContentValues();
            row.put("uuid", comment.getUuid());
            row.put("parent_uuid", message.getUuid());
            row.put("message", comment.getMessage());
            row.put("status", comment.getStatus());
            row.put("attendee_id", comment.getAttendeeSerial());
            row.put("anonymous", comment.isAnonymous() ? 1 : 0);
            row.put("visible", comment.isVisible() ? 1 : 0);
            row.put("synced", comment.isSynced() ? 1 : 0);
            row.put("date", comment.getTimestamp() != null ? DateUtil.formatIso8601Utc(comment.getTimestamp()) : null);
            // a reply the screen still holds as unsent may have been sent since: its row is not queued again
            db.insertWithOnConflict("social_comment", null, row,
                    comment.isSynced() ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
        }

        db.delete("hash_tag_message_links", "message_id = ?", new String[]{message.getUuid()});
        for (String tag : message.getHashtags()) {
            ContentValues hashTag = new ContentValues();
            hashTag.put("hash_tag", tag);
            db.insertWithOnConflict("hash_tags", null, hashTag, SQLiteDatabase.CONFLICT_IGNORE);
            db.execSQL("INSERT OR IGNORE INTO hash_tag_message_links (hash_tag_id, message_id)"
                    + " SELECT _id, ? FROM hash_tags WHERE hash_tag = ?", new Object[]{message.getUuid(), tag});
        }
    }

    private static List<SocialMessage> query(String sql, String[] args) {
        List<SocialMessage> messages = new ArrayList<>();
        SQLiteDatabase db = db();
        if (db == null) {
            return messages;
        }
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                messages.add(read(db, c));
            }
        } catch (RuntimeException e) {
            Log.errorWithThrowable(TAG, "query", e);
        }
        return messages;
    }

    private static SocialMessage read(SQLiteDatabase db, Cursor c) {
        String uuid = c.getString(c.getColumnIndexOrThrow("uuid"));
        String authorId = c.getString(c.getColumnIndexOrThrow("author_id"));
        String date = c.getString(c.getColumnIndexOrThrow("date"));
        Date timestamp = date != null ? DateUtil.parseIso8601(date) : null;
        String small = c.getString(c.getColumnIndexOrThrow("small_image_url"));
        String large = c.getString(c.getColumnIndexOrThrow("large_image_url"));
        List<String> hashtags = new ArrayList<>();
        try (Cursor h = db.rawQuery("SELECT h.hash_tag FROM hash_tags h JOIN hash_tag_message_links l"
                + " ON l.hash_tag_id = h._id WHERE l.message_id = ?", new String[]{uuid})) {
            while (h.moveToNext()) {
                hashtags.add(h.getString(0));
            }
        }
        boolean synced = isSynced(db, uuid);
        Attendee author = null;
        if (authorId != null && TextUtils.isDigitsOnly(authorId) && !authorId.isEmpty()) {
            author = new Attendee(Long.parseLong(authorId));
        }
        SocialMessage message;
        if (author != null) {
            message = new SocialMessage(uuid, c.getString(c.getColumnIndexOrThrow("parent_uuid")), author, timestamp,
                    c.getInt(c.getColumnIndexOrThrow("like_count")), c.getInt(c.getColumnIndexOrThrow("comment_count")),
                    small != null ? new Picture(small, 0, 0) : null, large != null ? new Picture(large, 0, 0) : null,
                    c.getString(c.getColumnIndexOrThrow("message")), null, null,
                    c.getInt(c.getColumnIndexOrThrow("anonymous")) == 1, hashtags, synced,
                    c.getString(c.getColumnIndexOrThrow("image_path")));
        } else {
            message = new SocialMessage(uuid, c.getString(c.getColumnIndexOrThrow("parent_uuid")), authorId, timestamp,
                    c.getInt(c.getColumnIndexOrThrow("like_count")), c.getInt(c.getColumnIndexOrThrow("comment_count")),
                    small != null ? new Picture(small, 0, 0) : null, large != null ? new Picture(large, 0, 0) : null,
                    c.getString(c.getColumnIndexOrThrow("message")), null, null,
                    c.getInt(c.getColumnIndexOrThrow("anonymous")) == 1, hashtags, synced,
                    c.getString(c.getColumnIndexOrThrow("image_path")));
        }
        message.setVisible(c.getInt(c.getColumnIndexOrThrow("visible")) == 1);
        return message;
    }

    private static boolean isSynced(SQLiteDatabase db, String uuid) {
        try (Cursor s = db.rawQuery("SELECT synced FROM messages_sync WHERE message_uuid = ?", new String[]{uuid})) {
            // a post of the stream has no sync row: it is the server's
            return !s.moveToFirst() || s.getInt(0) == 1;
        }
    }
}
