/*
 * Persists bot messages in a SQLCipher bot_message table and exposes the store operations as
 * Flowables, with the latest-message lookup narrowed to a Maybe. Each public method first checks
 * that the database is open and the input is non-null, returning an empty stream otherwise. If the
 * checks pass, it hands a Flowable.create emitter to a private worker that runs on subscription.
 * Reads rebuild BotMessage objects from fixed column positions, turning the type and data columns
 * into a data object and additional_content into parsed content. Writes flatten a message into
 * ContentValues inside a transaction. Rows whose sent or received timestamp cannot be parsed are
 * never emitted.
 */
package com.pritelor.library.feature.bot.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContent;
import com.pritelor.library.feature.bot.data.additionalcontent.BotAdditionalContentParser;
import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.SqlQuery;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.Maybe;

import java.util.Date;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Defines a database backed bot store that encapsulated database
 * specific implementations of the data flows required by the bot
 * message store.
 */

public class DatabaseBotMessageStore implements BotMessageStore {

    /**
     * Shared by every worker; each write and the take-by-guid path open their own transaction on
     * it.
     */
    private final SQLiteDatabase database;
    /**
     * Used in both directions: parse when rows are read, serialize when messages are written.
     */
    private final BotAdditionalContentParser contentParser;

    public DatabaseBotMessageStore(
            SQLiteDatabase database,
            BotAdditionalContentParser contentParser
    ) {
        this.database = database;
        this.contentParser = contentParser;
    }

    /**
     * Builds the read stream behind getMessagesForBot and getLatestForBot. The open check runs
     * once, when the stream is built, not again when it is subscribed.
     */
    private Flowable<BotMessage> queryMessages(
            final long botId,
            final boolean descending,
            final Integer limit
    ) {
        if (!DatabaseUtil.isOpen(database)) {
            return Flowable.empty();
        }

        // BUFFER keeps every emitted row queued for a slow subscriber instead of dropping or
        // failing.
        return Flowable.create(
                emitter -> runQuery(descending, botId, limit, emitter),
                BackpressureStrategy.BUFFER
        );
    }

    private void runQuery(
            final boolean descending,
            final long botId,
            final Integer limit,
            FlowableEmitter<BotMessage> emitter
    ) throws Exception {
        Cursor cursor = null;
        try {
            String sort = descending
                    ? " DESC "
                    : " ASC ";

            // Both clauses use the same guid, for example botId 42 gives "bot:::42", so messages
            // sent by the bot and messages sent to it are both returned; the pattern holds no
            // wildcard, so LIKE acts as a match on that text.
            String botIdStr = BotUtil.botId(botId);

            SqlQuery.Builder query = new SqlQuery.Builder();
            query.setColumns(BotMessageTable.columnNames);
            query.setTable("bot_message");
            query.appendWhereArgs("sender_id LIKE ? ", botIdStr);
            query.appendWhere(" OR ");
            query.appendWhereArgs("recipient_id LIKE ? ", botIdStr);
            // The sort string is padded with spaces so it joins cleanly onto the column name in
            // the ORDER BY clause.
            query.setOrderBy("received_timestamp" + sort);

            // A null limit returns every matching row; getLatestForBot passes 1.
            if (limit != null) {
                query.setLimit(limit);
            }

            SqlQuery builtQuery = query.build();

            cursor = database.rawQuery(
                    builtQuery.getSql(), builtQuery.getArgs()
            );

            // Column indexes follow the order of BotMessageTable.columnNames (0 id, 1 guid,
            // through 13 additional_content), so reordering that array changes what every read
            // assigns.
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String guid = cursor.getString(1);
                String requestStatus = cursor.getString(2);
                String type = cursor.getString(3);
                String intent = cursor.getString(4);
                Date receivedTimestamp = parseDate(cursor.getString(5));
                Date sentTimestamp = parseDate(cursor.getString(6));
                String recipientId = cursor.getString(7);
                String senderId = cursor.getString(8);
                String text = cursor.getString(9);
                String data = cursor.getString(10);
                String conversationId = cursor.getString(11);
                String context = cursor.getString(12);
                String additionalContent = cursor.getString(13);

                // Data and additional content are parsed before the cancellation and timestamp
                // checks, so even skipped rows pay the parsing cost.
                BotMessageData messageData = createBotMessageData(type, data);
                List<BotAdditionalContent> content = parseAdditionalContent(
                        additionalContent
                );

                // Cancellation stops emission but not the cursor walk, which still runs to the end
                // before the cursor is closed.
                if (emitter.isCancelled()) {
                    continue;
                }

                // Rows with an unparseable timestamp are dropped silently, so with limit 1 a
                // newest row that has a bad date makes getLatestForBot come back empty rather than
                // fall back to an older row.
                if (sentTimestamp == null || receivedTimestamp == null) {
                    continue;
                }

                // output the message
                emitter.onNext(new BotMessage(
                        id,
                        guid,
                        requestStatus,
                        type,
                        intent,
                        receivedTimestamp,
                        sentTimestamp,
                        recipientId,
                        senderId,
                        text,
                        messageData,
                        conversationId,
                        context,
                        content
                ));
            }
        } catch (SQLException | IllegalStateException ex) {
            // These errors are logged and signalled, so subscribers do not mistake a partial
            // result for a complete one.
            Log.verbose(
                    "DatabaseBotMessageStore",
                    ex.getClass()
                            .getCanonicalName() + ": " + ex.getMessage()
            );
            emitter.onError(ex);
        } finally {
            // The cursor is still null here if building or running the query failed, so
            // closeQuietly must accept null.
            DatabaseUtil.closeQuietly(cursor);
            // Runs on every path; after a signalled error this onComplete is ignored.
            emitter.onComplete();
        }
    }

    /**
     * Reads and deletes inside one transaction, so the message emitted is the row that was
     * removed.
     */
    private void takeByGuidAndEmit(
            final String guid,
            FlowableEmitter<BotMessage> emitter
    ) throws Exception {
        database.beginTransaction();
        Cursor cursor = null;
        try {
            SqlQuery.Builder query = new SqlQuery.Builder();
            query.setTable("bot_message");
            query.setDistinct(true);
            query.setColumns(BotMessageTable.columnNames);
            query.appendWhereArgs("guid = ? ", guid);

            SqlQuery builtQuery = query.build();
            cursor = database.rawQuery(
                    builtQuery.getSql(), builtQuery.getArgs()
            );

            BotMessage existingMessage = null;
            try {
                // Only the first matching row is turned into a message, yet the DELETE below
                // removes every row with this guid; two rows sharing a guid give one emitted
                // message and two deletions.
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(0);
                    String requestStatus = cursor.getString(2);
                    String type = cursor.getString(3);
                    String intent = cursor.getString(4);
                    Date receivedTimestamp = parseDate(cursor.getString(5));
                    Date sentTimestamp = parseDate(cursor.getString(6));
                    String recipientId = cursor.getString(7);
                    String senderId = cursor.getString(8);
                    String text = cursor.getString(9);
                    String data = cursor.getString(10);
                    String conversationId = cursor.getString(11);
                    String context = cursor.getString(12);
                    String additionalContent = cursor.getString(13);
                    BotMessageData messageData = createBotMessageData(type, data);
                    List<BotAdditionalContent> content = parseAdditionalContent(
                            additionalContent
                    );

                    // A row with a bad timestamp is still deleted, but nothing is emitted for it.
                    if (sentTimestamp != null && receivedTimestamp != null) {
                        existingMessage = new BotMessage(
                                id,
                                guid,
                                requestStatus,
                                type,
                                intent,
                                receivedTimestamp,
                                sentTimestamp,
                                recipientId,
                                senderId,
                                text,
                                messageData,
                                conversationId,
                                context,
                                content
                        );
                    }
                }
            } finally {
                DatabaseUtil.closeQuietly(cursor);
            }

            // Runs whether or not a row was found or a message could be built.
            database.execSQL(
                    "DELETE FROM bot_message WHERE guid = ? ", new Object[] {
                            guid
                    }
            );

            // Emission happens before the transaction is marked successful, so a subscriber may
            // see the message even if the commit later fails.
            if (existingMessage != null && !emitter.isCancelled()) {
                emitter.onNext(existingMessage);
            }

            database.setTransactionSuccessful();
        } catch (SQLException ex) {
            // A SQLException is logged and swallowed; the transaction ends without success, so the
            // delete is rolled back and the stream completes normally with no item.
            Log.verbose(
                    "DatabaseBotMessageStore",
                    "SQLException: " + ex.getMessage()
            );
        } finally {
            database.endTransaction();
        }
        // Completes only after endTransaction, so subscribers are told the stream is done once the
        // transaction is closed.
        emitter.onComplete();
    }

    /**
     * Builds the row before opening the transaction. getData must not return null, since its
     * serialize result is stored in the data column.
     */
    private void insertMessage(
            final BotMessage message,
            FlowableEmitter<BotMessage> emitter
    ) throws Exception {
        ContentValues values = new ContentValues();
        values.put("type", message.getType());
        values.put("guid", message.getGuid());
        values.put("request_status", message.getRequestStatus());
        values.put("intent", message.getIntent());
        // Timestamps are stored as epoch milliseconds; parseDate reads them back through its
        // numeric path.
        values.put(
                "received_timestamp", message.getReceivedTimestamp()
                        .getTime()
        );
        values.put(
                "sent_timestamp", message.getSentTimestamp()
                        .getTime()
        );
        values.put("recipient_id", message.getRecipientGuid());
        values.put("sender_id", message.getSenderGuid());
        values.put("text", message.getText());
        values.put("data", message.getData()
                .serialize());
        values.put("conversation_id", message.getConversationId());
        values.put("context", message.getContext());
        values.put("additional_content", serializeAdditionalContent(message));

        database.beginTransaction();
        try {
            // insertOrThrow returns the new row id, which is copied onto the emitted message
            // through the BotMessage(id, message) constructor.
            long id = database.insertOrThrow("bot_message", null, values);
            BotMessage outMessage = new BotMessage(id, message);

            if (!emitter.isCancelled()) {
                emitter.onNext(outMessage);
            }
            database.setTransactionSuccessful();
        } catch (SQLException ex) {
            // On failure nothing is emitted, and the finally block still completes the stream, so
            // a failed insert looks like an empty, successful stream.
            Log.verbose(
                    "DatabaseBotMessageStore",
                    "SQLException: " + ex.getMessage() + " \n" + message
                            .getSenderGuid()
            );
        } finally {
            database.endTransaction();
            emitter.onComplete();
        }
    }

    /**
     * Resolves the row id from the message itself or, when the message has none, from the first
     * stored row with the same guid, then rewrites that row.
     */
    private void replaceMessage(
            final BotMessage message,
            FlowableEmitter<BotMessage> emitter
    ) throws Exception {
        database.beginTransaction();
        try {
            Long id = message.getId();
            // Example: a message built without an id but whose guid is already stored takes that
            // row's id, from column 0.
            if (id == null) {
                SqlQuery.Builder query = new SqlQuery.Builder();
                query.setTable("bot_message");
                query.setColumns(BotMessageTable.columnNames);
                query.appendWhereArgs("guid = ? ", message.getGuid());

                SqlQuery builtQuery = query.build();
                Cursor cursor = database.rawQuery(
                        builtQuery.getSql(), builtQuery.getArgs()
                );

                try {
                    if (cursor.moveToFirst()) {
                        id = cursor.getLong(0);
                    }
                } finally {
                    DatabaseUtil.closeQuietly(cursor);
                }

            }

            if (id != null) {
                ContentValues values = new ContentValues();
                // The resolved id is written with the other columns, so the row passed to
                // replaceOrThrow carries the same id as the emitted message.
                values.put("id", id);
                values.put("guid", message.getGuid());
                values.put("request_status", message.getRequestStatus());
                values.put("type", message.getType());
                values.put("intent", message.getIntent());
                values.put(
                        "received_timestamp",
                        message.getReceivedTimestamp()
                                .getTime()
                );
                values.put(
                        "sent_timestamp", message.getSentTimestamp()
                                .getTime()
                );
                values.put("recipient_id", message.getRecipientGuid());
                values.put("sender_id", message.getSenderGuid());
                values.put("text", message.getText());
                values.put("data", message.getData()
                        .serialize());
                values.put("conversation_id", message.getConversationId());
                values.put("context", message.getContext());
                values.put(
                        "additional_content",
                        serializeAdditionalContent(message)
                );

                database.replaceOrThrow("bot_message", null, values);
                BotMessage outMessage = new BotMessage(id, message);

                if (!emitter.isCancelled()) {
                    emitter.onNext(outMessage);
                }
                database.setTransactionSuccessful();
            } else {
                // no stored row to replace, terminate with an error
                emitter.onError(new IllegalArgumentException(
                        "Message does not currently exist"));
                // Returning skips the trailing onComplete because the stream has already ended
                // with an error; the finally block still ends the transaction without marking it
                // successful.
                return;
            }
        } catch (SQLException e) {
            // As in the other writers, the error is only logged and the stream then completes with
            // no item.
            Log.verbose(
                    "DatabaseBotMessageStore",
                    "SQLException: " + e.getMessage()
            );
        } finally {
            database.endTransaction();
        }
        emitter.onComplete();
    }

    private List<BotAdditionalContent> parseAdditionalContent(String content) {
        return this.contentParser.parse(content);
    }

    /**
     * Maps the stored type to a data class: "compound" gives GenericCompoundBotMessageData,
     * "action" gives ActionBotMessageData, and any other type, such as "text", gives
     * EmptyBotMessageData.
     */
    private BotMessageData createBotMessageData(String type, String data) {
        BotMessageData botMessageData;
        switch (type) {
            case "compound":
                botMessageData = new GenericCompoundBotMessageData();
                break;
            case "action":
                botMessageData = new ActionBotMessageData();
                break;
            default:
                botMessageData = new EmptyBotMessageData();
        }

        // The raw column value, possibly null, is passed straight through; ActionBotMessageData,
        // for one, turns null into Uri.EMPTY.
        botMessageData.deserialize(data);

        return botMessageData;
    }

    /**
     * Accepts both storage forms: a numeric string such as "1000" becomes new Date(1000), and
     * anything else is handed to DateUtil.parseUtcDateTime. A null result here makes the callers
     * skip the row.
     */
    private Date parseDate(String dateStr) {
        Date parsed;
        Long longValue = MathUtil.parseLongOrDefault(dateStr, null);
        if (longValue != null) {
            parsed = new Date(longValue);
        } else {
            parsed = DateUtil.parseUtcDateTime(dateStr);
        }

        return parsed;
    }

    private String serializeAdditionalContent(BotMessage message) {
        return this.contentParser.serialize(message
                .getAdditionalContent());
    }

    @Override
    public Flowable<BotMessage> takeByGuid(String guid) {
        // A null guid gives an empty stream at once, without touching the database.
        if (!DatabaseUtil.isOpen(database) || guid == null) {
            return Flowable.empty();
        }
        return Flowable.create(
                emitter -> takeByGuidAndEmit(guid, emitter),
                BackpressureStrategy.BUFFER
        );
    }

    @Override
    public Maybe<BotMessage> getLatestForBot(long botId) {
        // Newest first with limit 1; singleElement turns the zero-or-one results into an empty or
        // filled Maybe.
        return queryMessages(botId, true, 1).singleElement();
    }

    @Override
    public Flowable<BotMessage> insert(BotMessage botMessage) {
        if (!DatabaseUtil.isOpen(database) || botMessage == null) {
            return Flowable.empty();
        }
        return Flowable.create(
                emitter -> insertMessage(botMessage, emitter),
                BackpressureStrategy.BUFFER
        );
    }

    @Override
    public Flowable<BotMessage> getMessagesForBot(
            long botId,
            boolean descending
    ) {
        // No limit, so every message to or from the bot is emitted in the requested order.
        return queryMessages(botId, descending, null);
    }

    @Override
    public Flowable<BotMessage> upsert(BotMessage botMessage) {
        // The open check and the null check run when upsert is called, before any subscription.
        if (!DatabaseUtil.isOpen(database) || botMessage == null) {
            return Flowable.empty();
        }

        return Flowable.create(
                emitter -> replaceMessage(botMessage, emitter),
                BackpressureStrategy.BUFFER
        );
    }
}
