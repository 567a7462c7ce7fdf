/*
 * Reads bots, their actions, sources and canned messages from an SQLCipher database and hands each
 * kind out as an RxJava Flowable. Each public getter first checks that the database is open, then
 * wraps a private loader in Flowable.create, so the query runs again on every subscription. Each
 * loader builds its SQL from the nested table helpers, whose qualify puts the table name before a
 * column. It maps each row to a model, emits it unless the stream is cancelled or a required text
 * field is empty, and then closes the cursor and completes. Intro and suggestion messages are
 * built as BotMessage objects with fresh random ids and the current time, sent from the bot's
 * generated id to the given recipient.
 */
package com.pritelor.library.feature.bot.data;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.selbero.azimov.util.DatabaseUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.Util;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import java.util.Date;
import java.util.UUID;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseBotStore implements BotStore {

  /**
   * Shared by every loader; the getters check it is open before they build a Flowable, but the
   * loaders do not check it again.
   */
  private final SQLiteDatabase database;

  public DatabaseBotStore(SQLiteDatabase database) {
    this.database = database;
  }

  /**
   * Loads bot data models from database.
   *
   * @param botId   the bot id
   * @param emitter the emitter
   */
  private void loadBot(long botId, FlowableEmitter<DataBot> emitter) {
    // Declared outside the try so that the finally block can close it even when the query itself
    // throws.
    Cursor cursor = null;
    try {
      // A negative botId drops both the selection and its argument, so every row of bot is read;
      // botId 7 gives "id = ? " bound to "7".
      cursor = database.query(
          "bot",
          BotTable.columns,
          botId < 0 ? null : "id = ? ",
          botId < 0 ? null : new String[]{String.valueOf(botId)},
          null,
          null,
          null);

      // Only an exact single-row match is emitted. Zero rows, or duplicate rows for the id,
      // complete the stream with no item. Without an id (-1, a route naming no bot) the event's
      // one bot is the match. Column indexes follow BotTable.columns: id, name,
      // avatar.
      if (cursor.getCount() == 1 && cursor.moveToFirst()) {
        long id = cursor.getLong(0);
        // BotUtil.botId is the same helper the message loaders use for the sender, so a bot's
        // internal id matches the sender of its messages.
        String internalId = BotUtil.botId(id);
        String name = cursor.getString(1);
        String avatar = cursor.getString(2);

        // The cancel check stops work for a subscriber that has gone, while the finally block
        // still releases the cursor.
        if (!emitter.isCancelled()) {
          emitter.onNext(new DataBot(internalId, id, name, avatar));
        }
      }
    } catch (SQLException | IllegalStateException e) {
      Log.verbose("DatabaseBotStore", e.getMessage());
      emitter.onError(e);
    } finally {
      // Runs on every path, including zero or several rows, so the stream always ends and the
      // cursor is never left open.
      DatabaseUtil.closeQuietly(cursor);
      emitter.onComplete();
    }
  }

  /**
   * Loads bot actions.
   *
   * @param botId   the bot id
   * @param emitter the emitter
   */
  private void loadBotActions(long botId, FlowableEmitter<BotAction> emitter) {
    // A database that lacks either table gives an empty stream, and no query runs, instead of an
    // SQL error.
    if (!DatabaseUtil.tableExists(database, "bot_bot_intent_action")
        || !DatabaseUtil.tableExists(database, "bot_intent_action")) {
      emitter.onComplete();
      return;
    }

    Cursor cursor = null;
    try {
      // Yields "bot_intent_action JOIN bot_bot_intent_action ON bot_intent_action.id =
      // bot_bot_intent_action.bot_intent_action_id"; the link table ties actions to bots.
      String table = "bot_intent_action" +
          " JOIN "
          + "bot_bot_intent_action"
          + " ON "
          + BotActionTable.qualify("id")
          + " = "
          + BotBotActionTable.qualify("bot_intent_action_id");

      SqlQuery.Builder builder = new SqlQuery.Builder();
      builder.setColumns(BotActionTable.columns);
      builder.setTable(table);
      // The bot id is passed as a bound argument, not pasted into the SQL text.
      builder.appendWhereArgs(BotBotActionTable.qualify("bot_id") + " = ? ", botId);

      SqlQuery query = builder.build();

      cursor = database.rawQuery(query.getSql(), query.getArgs());
      // Column indexes follow BotActionTable.columns: id, intent, uri.
      while (cursor.moveToNext()) {
        long id = cursor.getLong(0);
        String intent = cursor.getString(1);
        String uri = cursor.getString(2);

        // A row with an empty intent or uri is skipped. The uri is trimmed before parsing so that
        // surrounding spaces do not end up in the Uri.
        if (!emitter.isCancelled() && Util.isNotEmpty(intent) && Util.isNotEmpty(uri)) {
          BotAction botAction = new BotAction(id, intent, Uri.parse(uri.trim()));
          emitter.onNext(botAction);
        }
      }
    } catch (SQLException | IllegalStateException e) {
      Log.verbose("DatabaseBotStore", e.getMessage());
      emitter.onError(e);
    } finally {
      DatabaseUtil.closeQuietly(cursor);
      emitter.onComplete();
    }
  }

  /**
   * Loads a bot sources.
   *
   * @param botId   the bot id
   * @param emitter the emitter
   */
  private void loadBotSources(long botId, FlowableEmitter<BotSource> emitter) {
    Cursor cursor = null;
    try {
      // Same link-table pattern as actions, but this loader does not first check whether the
      // tables exist.
      String table = "bot_source" +
          " JOIN "
          + "bot_bot_source"
          + " ON "
          + BotSourceTable.qualify("id")
          + " = "
          + BotBotSourceTable.qualify("bot_source_id");

      SqlQuery.Builder builder = new SqlQuery.Builder();
      builder.setColumns(BotSourceTable.columns);
      builder.setTable(table);
      builder.appendWhereArgs(BotBotSourceTable.qualify("bot_id") + " = ? ", botId);

      SqlQuery query = builder.build();

      cursor = database.rawQuery(query.getSql(), query.getArgs());
      // Column indexes follow BotSourceTable.columns: id, name.
      while (cursor.moveToNext()) {
        long id = cursor.getLong(0);
        String name = cursor.getString(1);

        if (!emitter.isCancelled() && Util.isNotEmpty(name)) {
          BotSource source = new BotSource(id, name);
          emitter.onNext(source);
        }
      }
    } catch (SQLException | IllegalStateException e) {
      Log.verbose("DatabaseBotStore", e.getMessage());
      emitter.onError(e);
    } finally {
      DatabaseUtil.closeQuietly(cursor);
      emitter.onComplete();
    }
  }

  /**
   * Loads the bot's introduction messages.
   *
   * @param isDescending     the sort order
   * @param botId            the bot id
   * @param recipientGuid    the recipient guid
   * @param emitter          the emitter
   */
  private void loadIntroMessages(boolean isDescending, long botId, String recipientGuid,
                                 FlowableEmitter<BotMessage> emitter) {
    Cursor cursor = null;
    try {
      // Joins bot to its messages through the link table, whose sort_order gives each bot its own
      // message order.
      String table = "bot" +
          " JOIN "
          + "bot_bot_introduction_message"
          + " ON "
          + BotTable.qualify("id")
          + " = "
          + BotBotIntroMessageTable.qualify("bot_id")
          + " JOIN "
          + "bot_introduction_message"
          + " ON "
          + BotBotIntroMessageTable.qualify("bot_introduction_message_id")
          + " = "
          + BotIntroMessageTable.qualify("id");

      // Padded with spaces because it is appended straight after the qualified column name.
      String sortOrder = isDescending ? " DESC " : " ASC ";

      SqlQuery.Builder builder = new SqlQuery.Builder();
      builder.setColumns(BotIntroMessageTable.columns);
      builder.setTable(table);
      builder.appendWhereArgs(BotBotIntroMessageTable.qualify("bot_id") + " = ? ", botId);
      builder.setOrderBy(BotBotIntroMessageTable.qualify("sort_order") + sortOrder);
      // The sender id comes from the bot's numeric id, not from any column of the joined rows.
      String senderGuid = BotUtil.botId(botId);

      SqlQuery query = builder.build();
      cursor = database.rawQuery(query.getSql(), query.getArgs());

      while (cursor.moveToNext()) {
        // Index 1 is the text column of BotIntroMessageTable.columns; the stored message id at
        // index 0 is not used.
        String messageText = cursor.getString(1);

        if (!emitter.isCancelled() && !TextUtils.isEmpty(messageText)) {
          // A new UUID and timestamp are made per row and per subscription, so the same stored
          // message gets a different id each time it is loaded.
          Date now = new Date();
          String id = UUID.randomUUID().toString();

          // Status "success" and type "simple" mark intro messages; the suggestion loader builds
          // the same shape with type "suggestion".
          BotMessage message = new BotMessage(
              id,
              "success",
              "simple",
              null,
              now, now,
              recipientGuid,
              senderGuid,
              messageText,
              new EmptyBotMessageData(),
              null,
              null, null
          );
          emitter.onNext(message);
        }
      }
    } catch (SQLException | IllegalStateException e) {
      Log.verbose("DatabaseBotStore", e.getMessage());
      emitter.onError(e);
    } finally {
      DatabaseUtil.closeQuietly(cursor);
      emitter.onComplete();
    }
  }

  /**
   * Loads suggestion messages.
   *
   * @param isDescending  sort order
   * @param botId         bot id
   * @param recipientGuid the recipient guid
   * @param emitter       the emitter
   */
  private void loadSuggestionMessages(boolean isDescending, long botId, String recipientGuid,
                                      FlowableEmitter<BotMessage> emitter) {
    // Suggestion tables may be absent, in which case the stream completes empty just as the
    // actions stream does.
    if (!DatabaseUtil.tableExists(database, "bot_bot_suggestion_message")
        || !DatabaseUtil.tableExists(database, "bot_suggestion_message")) {
      emitter.onComplete();
      return;
    }

    Cursor cursor = null;
    try {
      // Mirrors the intro join: bot, then link table, then suggestion rows.
      String table = "bot" +
          " JOIN "
          + "bot_bot_suggestion_message"
          + " ON "
          + BotTable.qualify("id")
          + " = "
          + BotBotSuggestionMessageTable.qualify("bot_id")
          + " JOIN "
          + "bot_suggestion_message"
          + " ON "
          + BotBotSuggestionMessageTable.qualify("bot_suggestion_message_id")
          + " = "
          + BotSuggestionMessageTable.qualify("id");

      String sortOrder = isDescending ? " DESC " : " ASC ";

      SqlQuery.Builder builder = new SqlQuery.Builder();
      builder.setColumns(BotSuggestionMessageTable.columns);
      builder.setTable(table);
      builder.appendWhereArgs(BotBotSuggestionMessageTable.qualify("bot_id") + " = ? ", botId);
      // Ordered by the link table's sort_order, ascending unless isDescending is set.
      builder.setOrderBy(BotBotSuggestionMessageTable.qualify("sort_order") + sortOrder);

      SqlQuery query = builder.build();
      cursor = database.rawQuery(query.getSql(), query.getArgs());
      String senderGuid = BotUtil.botId(botId);

      while (cursor.moveToNext()) {
        // Index 1 is the message column of BotSuggestionMessageTable.columns.
        String messageText = cursor.getString(1);

        if (!emitter.isCancelled() && !TextUtils.isEmpty(messageText)) {
          Date now = new Date();
          String id = UUID.randomUUID().toString();

          // Only the type "suggestion" and the text source differ from the intro messages.
          BotMessage message = new BotMessage(
              id,
              "success",
              "suggestion",
              null,
              now, now,
              recipientGuid,
              senderGuid,
              messageText,
              new EmptyBotMessageData(),
              null,
              null, null
          );
          emitter.onNext(message);
        }
      }
    } catch (SQLException | IllegalStateException e) {
      Log.verbose("DatabaseBotStore", e.getMessage());
      emitter.onError(e);
    } finally {
      DatabaseUtil.closeQuietly(cursor);
      emitter.onComplete();
    }
  }

  /**
   * forUserId is used directly as the bot id, so a negative value reaches the all-rows branch of
   * loadBot.
   */
  @Override
  public Flowable<DataBot> getBots(long forUserId) {
    // When the database is closed, no query is made and Flowable.empty() is returned.
    if (!DatabaseUtil.isOpen(database)) {
      return Flowable.empty();
    }

    // BUFFER keeps every emitted item if the subscriber is slow; the loader runs synchronously on
    // the subscribing thread.
    return Flowable.create(
        emitter -> DatabaseBotStore.this.loadBot(forUserId, emitter),
        BackpressureStrategy.BUFFER);
  }

  /**
   * Despite the name, this streams the bot's introduction messages.
   */
  @Override
  public Flowable<BotMessage> getMessages(String currentUserGuid, long forUserId, boolean isDescending) {
    if (!DatabaseUtil.isOpen(database)) {
      return Flowable.empty();
    }

    return Flowable.create(
        emitter -> DatabaseBotStore
            .this
            .loadIntroMessages(isDescending, forUserId, currentUserGuid, emitter),
        BackpressureStrategy.BUFFER);
  }

  @Override
  public Flowable<BotSource> getSources(long forUserId) {
    if (!DatabaseUtil.isOpen(database)) {
      return Flowable.empty();
    }

    return Flowable.create(
        emitter -> DatabaseBotStore.this.loadBotSources(forUserId, emitter),
        BackpressureStrategy.BUFFER);
  }

  @Override
  public Flowable<BotAction> getActions(long forUserId) {
    if (!DatabaseUtil.isOpen(database)) {
      return Flowable.empty();
    }

    return Flowable.create(
        emitter -> DatabaseBotStore.this.loadBotActions(forUserId, emitter),
        BackpressureStrategy.BUFFER);
  }

  /**
   * Despite the name, this streams the bot's suggestion messages, not stored history.
   */
  @Override
  public Flowable<BotMessage> getRecentMessages(String currentUserGuid, long forUserId, boolean isDescending) {
    if (!DatabaseUtil.isOpen(database)) {
      return Flowable.empty();
    }

    return Flowable.create(
        emitter -> DatabaseBotStore.this
            .loadSuggestionMessages(isDescending, forUserId, currentUserGuid, emitter),
        BackpressureStrategy.BUFFER);
  }

  /**
   * Columns are left unqualified because loadBot reads this table alone. In the join queries the
   * names are qualified, since several tables there share an id column.
   */
  static class BotTable {

    static final String[] columns = new String[]{
        "id",
        "name",
        "avatar"
    };

    static String qualify(String column) {
      return "bot" + "." + column;
    }
  }

  /**
   * Qualified columns keep "id" unambiguous inside the join with bot_bot_source.
   */
  static class BotSourceTable {

    static final String[] columns = new String[]{
        qualify("id"),
        qualify("name")
    };

    static String qualify(String column) {
      return "bot_source" + "." + column;
    }
  }

  /**
   * Link table between bots and sources; qualify supplies the join key and the bot_id filter.
   */
  static class BotBotSourceTable {

    static {
      qualify("id");
      qualify("bot_id");
      qualify("bot_source_id");
    }

    static String qualify(String column) {
      return "bot_bot_source" + "." + column;
    }
  }

  static class BotActionTable {

    static final String[] columns = new String[]{
        qualify("id"),
        qualify("intent"),
        qualify("uri")
    };

    static String qualify(String column) {
      return "bot_intent_action" + "." + column;
    }
  }

  static class BotBotActionTable {

    static {
      qualify("id");
      qualify("bot_id");
      qualify("bot_intent_action_id");
    }

    static String qualify(String column) {
      return "bot_bot_intent_action" + "." + column;
    }
  }

  static class BotIntroMessageTable {

    static final String[] columns = new String[]{
        qualify("id"),
        qualify("text")
    };

    static String qualify(String column) {
      return "bot_introduction_message" + "." + column;
    }
  }

  /**
   * Link table for intro messages; qualify supplies the join key, the bot_id filter and the
   * sort_order used for ordering.
   */
  static class BotBotIntroMessageTable {

    static {
      qualify("id");
      qualify("bot_id");
      qualify("bot_introduction_message_id");
      qualify("sort_order");
    }

    static String qualify(String column) {
      return "bot_bot_introduction_message" + "." + column;
    }
  }

  static class BotSuggestionMessageTable {

    static final String[] columns = new String[]{
        qualify("id"),
        qualify("message")
    };

    static String qualify(String column) {
      return "bot_suggestion_message" + "." + column;
    }
  }

  /**
   * Link table for suggestion messages, used the same way as the intro link table.
   */
  static class BotBotSuggestionMessageTable {

    static {
      qualify("id");
      qualify("bot_id");
      qualify("bot_suggestion_message_id");
      qualify("sort_order");
    }

    static String qualify(String column) {
      return "bot_bot_suggestion_message" + "." + column;
    }
  }
}
