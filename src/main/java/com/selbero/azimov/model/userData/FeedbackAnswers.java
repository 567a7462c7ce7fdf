package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.FeedbackQuestionSet;
import com.selbero.azimov.pojo.sections.FeedbackDataExtensionSection;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;

/**
 * Static access to the FeedbackAnswers table. Every read and write is scoped to the current
 * product id, and a row is keyed by pid, event serial, type, set id and question serial.
 */
public class FeedbackAnswers extends UserDataBase
{
    /**
     * Signal that the state of the feedback has changed
     */
    public static class OnFeedbackChanged {

    };

    /**
     * Signal that the state of the feedback required changed
     */
    public static class OnRequiredFeedbackChanged {

    };

    /**
     * Returns the product id
     *
     * @return The product id, can be empty, but never null
     */
    private static String getPid()
    {
        String result = Product.getInstance().getAppComponent(AppInfoProvider.class).createInfo().getEventCode();
        if (TextUtils.isEmpty(result))
        {
            result = "";
        }
        return result;
    }

    /**
     * Get the event serials with a yes or no answer for question serial -1
     * @param wasAttended yes ("1") or no ("0") answer
     * @return A {@link java.util.List} of event serials
     */
    public static List<Long> getEventSerials(boolean wasAttended)
    {
        List<Long> results = new ArrayList<>();

        // Only rows of type "e" at question serial -1 are read. ANSWER must equal the given JSON
        // text exactly, character for character.
        Cursor cursor = getUserDatabase ().query ("FeedbackAnswers",
             new String[] {
                    "event_Serial"},
                    "pid = ? AND type=? AND question_serial=? AND ANSWER=?",
                    new String[] {
                    getPid (),
                    "e",
                    Integer.toString (-1),
                    wasAttended ? "[\"1\"]" : "[\"0\"]"},
                    null,
                    null,
                    null);
        if (cursor != null)
        {
            // Read once before the loop. It is only consulted when isAddFavoriteToFeedback is on.
            List<Long> injectedFavorites = CONFIG.getEventFeedbackInjectedFavorites();

            while (cursor.moveToNext ())
            {
                // serial is a long, so contains() boxes it to Long and can match entries of the
                // List<Long>.
                long serial = Long.valueOf (cursor.getLong (0));

                Event event = new Event (serial);

                boolean allowed = true;

                if (CONFIG.isAddFavoriteToFeedback())
                {
                    // If the favorite has not been injected,
                    // do not allow attended questions, unless the event has sessions
                    boolean isInjectedFavorite = injectedFavorites.contains(serial);
                    if (!wasAttended && !isInjectedFavorite && !event.isCollapsible())
                    {
                        allowed = false;
                    }
                }

                // The checks run cheapest first: the config filter, then the open window, then
                // hasFeedback, which queries the database for each row.
                if(allowed)
                {
                    // The feedback is open, allow it
                    if(FeedbackDataExtensionSection.isFeedbackOpen(event))
                    {
                        // Do we have any feedback associated with it, if so allow it
                        if(hasFeedback(event))
                        {
                            results.add(serial);
                        }
                    }
                }
            }

            cursor.close();

        }
        return results;
    }

    /**
     *
     * @param eventSerial the event serial
     * @param type 'e'- event, 's'-session etc
     * @return the answer stored for question serial -1, otherwise null
     */
    public static String getAnswer(String eventSerial, String type)
    {
        // Returns the first matching row's ANSWER for question serial -1. It is null when nothing
        // matches or when ANSWER is NULL.
        String result = null;

        Cursor cursor = getUserDatabase ().query ("FeedbackAnswers",
                new String[] {
                        "ANSWER"},
                "pid = ? AND question_serial=? AND event_Serial=? AND type=?",
                new String[] {
                        getPid (),
                        String.valueOf (-1),
                        eventSerial,
                        type},
                null,
                null,
                null);

        if (cursor != null)
        {
            if(cursor.moveToFirst())
            {
                result = cursor.getString(0);
            }

            cursor.close ();
        }
        return result;
    }

    /**
     * Get all un-synchronised answers
     *
     * @return a cursor iterating over un synchronised answers
     */
    public static Cursor getUnsynchronisedAnswers () {
        // The caller owns the returned cursor and must close it. Rows are ordered by event serial,
        // so answers for one event arrive together.
        SQLiteDatabase db = getUserDatabase ();
        return db.query(
                "FeedbackAnswers",
                new String[]{
                        "event_Serial",
                        "set_id", "question_serial", "timestamp", "ANSWER",
                        "type"
                },
                "pid = ? AND synchronised=0",
                new String[]{getPid()}, null, null, "event_Serial");
    }

    /**
     * Do we show the feedback buttons
     *
     * @param event The event
     *
     * @return true if this object has feedback, otherwise false
     */
    public static boolean hasFeedback(DataObject event)
    {
        List<String> extensionNames = new ArrayList<> ();

        boolean done = false;
        Cursor cursor = null;

        try
        {
            // Column 3 of the DetailsDisplay result is read as the extension name, which relies on
            // that query's column order.
            cursor = DetailsDisplay.queryDetailsDisplays (event, Collections.singletonList (DetailsDisplay.EStyle.FEEDBACK.toString()));
            while (cursor != null && cursor.moveToNext ())
            {
                String extensionName = cursor.getString (3);
                if (Util.isNotEmpty (extensionName))
                {
                    extensionNames.add (extensionName);
                }
            }
        }
        catch (SQLException ex)
        {
            // A failure while reading display types is treated as "no feedback" rather than passed
            // on.
            Log.verbose ("FeedbackAnswers", "hasFeedback: SQLException retrieving detail display types: " + ex.getMessage ());
            return false;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close ();
            }
        }

        if (extensionNames.isEmpty ())
        {
            return false;
        }

        List<Integer> feedbackSet = new ArrayList<> ();

        // Now query for this property in the events table
        for (String extensionName : extensionNames)
        {
            // Missing or non-numeric extension values become -1 and are skipped, so a stored -1
            // can never name a set.
            int isFeedback = MathUtil.parseIntOrDefault (event.getDataExtension (extensionName), -1);
            if (isFeedback != -1)
            {
                feedbackSet.add (isFeedback);
            }
        }

        // set Feedback for the given Details Display Type
        for (int feedback : feedbackSet)
        {
            try
            {
                // The first set with at least one question ends the search. A set whose lookup
                // fails is logged and the next one is tried.
                FeedbackQuestionSet set = new FeedbackQuestionSet (feedback);

                if (!set.getQuestions ().isEmpty ())
                {
                    done = true;
                    break;
                }
            }
            catch (SQLException ex)
            {
                Log.verbose ("FeedbackAnswers", "hasFeedback: SQLException retrieving question set for set id " + feedback + ": " + ex.getMessage ());
                continue;
            }
        }
        return done;
    }

    public static boolean hasAnswersForEvent (long eventSerial, String type)
    {
        boolean result = false;
        // Any row at question serial -1 counts, whatever its ANSWER holds, including NULL.
        Cursor c = getUserDatabase ().query ("FeedbackAnswers",
                                          new String[]{"event_Serial"},
                                          "event_Serial=? AND pid =? AND type=? AND question_serial=? ",
                                          new String[]{String.valueOf (eventSerial), getPid (), type,
                                                       Integer.toString (-1)},
                                          null,
                                          null,
                                          null);
        if (c != null)
        {
            try
            {
                if (c.getCount () > 0)
                {
                    result = true;
                }
            }
            finally
            {
                c.close ();
            }
        }
        return result;

    }

    /**
     * Save the answer for a question
     *
     * @param eventSerial    The event serial identifier
     * @param feedbackType   The feedback type 'e' - event, 's'-session etc
     * @param questionSerial the feedback question id
     * @param feedbackSetId  the feedback set id
     * @param answer         the answer, can be null
     * @param timestamp      can be null, otherwise used to set the timestamp
     * @param synchronised   the synchronised flag to store
     *
     * @return true if saved, otherwise false
     */
    public static boolean saveAnswer (String eventSerial,
                                      String feedbackType,
                                      long questionSerial,
                                      long feedbackSetId,
                                      JSONArray answer,
                                      String timestamp,
                                      boolean synchronised)
    {
        ContentValues v = new ContentValues ();
        // A null answer is stored as SQL NULL, not as an empty array.
        if(answer == null)
        {
            v.putNull("ANSWER");
        }
        else
        {
            v.put("ANSWER", answer.toString());
        }
        // A given timestamp is parsed as ISO 8601 and rewritten as UTC date-time text. Without
        // one, the current time is used.
        v.put ("timestamp", timestamp == null ?
                DateUtil.DateBuilder.now().toUtcDateTime() : DateUtil.DateBuilder.fromIso8601(timestamp).toUtcDateTime());
        v.put ("synchronised", synchronised ? 1 : 0);


        boolean result = false;

        // Update first. If no row matched, the key columns are added to the same values and a row
        // is inserted. If several rows match, all of them are updated.
        result = getUserDatabase ().update ("FeedbackAnswers", v,
                                                "pid = ? AND event_Serial = ? AND type = ? AND set_id = ? AND question_serial = ?",
                                                new String[] {getPid (), eventSerial, feedbackType,
                                                        String.valueOf (feedbackSetId), String.valueOf (questionSerial)}) > 0;

        if(!result)
        {
            v.put ("pid", getPid ());
            v.put ("event_Serial", eventSerial);
            v.put ("type", feedbackType);
            v.put ("set_id", feedbackSetId);
            v.put ("question_serial", questionSerial);

            // insert returns the new row id, or -1 on error, so a failed insert yields false.
            result = getUserDatabase ().insert ("FeedbackAnswers", null, v) > 0;
        }
        return result;
    }

    /**
     * The identifying columns of one answer row. pid is not included; it is added from getPid on
     * use.
     */
    public static class FeedbackAnswerIdentifier
    {
        public final String eventSerial;
        public final String type;
        public final long setId;
        public final long questionSerial;

        public FeedbackAnswerIdentifier (String eventSerial, String type, long setId, long questionSerial)
        {
            this.eventSerial = eventSerial;
            this.type = type;
            this.setId = setId;
            this.questionSerial = questionSerial;
        }
    }

    /**
     * Mark a {@link FeedbackAnswerIdentifier} as synchronised in the database.
     *
     * @param feedback The {@link FeedbackAnswerIdentifier}
     *
     */
    public static void markSynchronised (FeedbackAnswerIdentifier feedback)
    {
        SQLiteDatabase db = getUserDatabase ();
        // Without a database the call does nothing and reports nothing.
        if (db == null)
        {
            return;
        }

        boolean updated = false;
        ContentValues v = new ContentValues ();
        v.put ("synchronised", 1);
        updated = db.update ("FeedbackAnswers", v, "pid = ? AND event_Serial = ? AND type = ? AND set_id = ? AND question_serial = ?",
                       new String[] {getPid (), feedback.eventSerial, feedback.type, String.valueOf (feedback.setId), String.valueOf (feedback.questionSerial)}) > 0;
        // v still holds synchronised = 1, so a row created here is stored already synchronised,
        // with an empty answer array and the current time. The update path leaves timestamp and
        // ANSWER unchanged.
        if(!updated)
        {
            // Insert if we did not have this answer yet
            v.put ("event_Serial", feedback.eventSerial);
            v.put ("pid", getPid ());
            v.put ("set_id", feedback.setId);
            v.put ("question_serial", feedback.questionSerial);

            // pre-initialise answer with empty array
            v.put ("ANSWER", new JSONArray ().toString ());

            v.put ("timestamp", DateUtil.DateBuilder.now().toUtcDateTime());
            v.put ("type", feedback.type);

            db.insert("FeedbackAnswers", null, v);
        }
    }

}
