/*
 * Stores one user's answer to a single feedback question, keyed in the FeedbackAnswers table by
 * pid, object serial, type, set id and question serial. Callers build an instance with that key,
 * fill it with one of the setAnswer methods, and call save(), which checks existsInDb() and then
 * updates, deletes or inserts the row. loadAnswer() and isSynchronised() read the stored row with
 * the same five-column key and never touch the in-memory answers. Every query gets its pid from
 * getPid().
 */
package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;

import java.util.Objects;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A user's individual feedback answers for an object.
 */
public class FeedbackAnswer extends FeedbackAnswers
{

    private String objectId;
    private String objectType;
    private int setId;
    private long questionSerial;
    private JSONArray answers;

    public FeedbackAnswer(String objectId, String objectType, int setId, long questionSerial) {
        // Answers start empty, so calling save() before any setter deletes an existing row for
        // this key and inserts nothing for a new one.
        this.answers = new JSONArray();
        this.objectId = objectId;
        this.objectType = objectType;
        this.setId = setId;
        this.questionSerial = questionSerial;
    }

    /**
     * Returns the product id
     *
     * @return The product id, can be empty, but never null
     */
    private static String getPid()
    {
        String result = Product.getInstance().getAppComponent(AppInfoProvider.class).createInfo().getEventCode();
        // TextUtils.isEmpty is true for both null and "", so the pid bound into every query is
        // never null.
        if (TextUtils.isEmpty(result))
        {
            result = "";
        }
        return result;
    }


    /**
     * Save the current UserFeedback to the database
     */
    public void save() {
        SQLiteDatabase db = UserData.getInstance().getDatabase();

        // An existing row is updated when there are answers and deleted when the array is empty,
        // so saving an empty answer erases the stored one.
        if (existsInDb()) {
            if (answers.length() > 0) {
                ContentValues values = new ContentValues();
                values.put("ANSWER", answers.toString());
                values.put("timestamp", DateUtil.DateBuilder.now().toUtcDateTime());
                // Resetting synchronised to 0 makes FeedbackAnswers.getUnsynchronisedAnswers
                // return the edited row again.
                values.put("synchronised", 0);
                db.update("FeedbackAnswers", values,
                        "pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=?",
                        new String[]{getPid(), objectId, objectType, String.valueOf(setId), String.valueOf(questionSerial)});
                // After the update, this removes the question -1 row for the same object serial
                // whose ANSWER compares equal to 0, under any pid and type.
                db.delete("FeedbackAnswers", "ANSWER = 0 AND question_serial = -1 AND event_Serial = ?", new String[]{objectId});
            } else {
                db.delete("FeedbackAnswers", "pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=?",
                        new String[]{getPid(), objectId, objectType, String.valueOf(setId), String.valueOf(questionSerial)});
            }
        } else {
            // Unlike the update branch, the insert writes no timestamp or synchronised value.
            if (answers.length() > 0) {
                ContentValues values = new ContentValues();
                values.put("pid", getPid());
                values.put("event_Serial", objectId);
                values.put("type", objectType);
                values.put("set_id", setId);
                values.put("question_serial", questionSerial);
                values.put("ANSWER", answers.toString());
                db.insert("FeedbackAnswers", null, values);
            }
        }
    }

    /**
     * Set the {@link JSONArray} of answers.
     *
     * @param answers the answers - can be null in which case empty answers will
     *                be written.
     */
    public void setAnswers(JSONArray answers) {
        // A null argument becomes an empty array, so answers is never null after a setter and
        // save() can call length() safely.
        this.answers = answers == null ? new JSONArray() : answers;
    }

    /**
     * Set the answer as a positive answer
     */
    public void setAnswerYes() {
        try {
            // Saved with question serial -1 and type "e", the stored text ["1"] is exactly what
            // FeedbackAnswers.getEventSerials(true) matches.
            this.setAnswers(new JSONArray("[\"1\"]"));
        } catch (JSONException e) {
            // On a parse failure the previous answers stay in place and the error is only logged.
            Log.debug("FeedbackAnswer", e.getMessage());
        }
    }

    /**
     * Set the answer as a negative answer
     */
    public void setAnswerNo() {
        try {
            // The stored text ["-1"] matches neither filter used by
            // FeedbackAnswers.getEventSerials.
            this.setAnswers(new JSONArray("[\"-1\"]"));
        } catch (JSONException e) {
            Log.debug("FeedbackAnswer", e.getMessage());
        }
    }

    /**
     * Set the answer as a neutral answer
     */
    public void setAnswerNeutral() {
        try {
            // Saved as ["0"] under question -1, this is the value getEventSerials(false) matches.
            this.setAnswers(new JSONArray("[\"0\"]"));
        } catch (JSONException e) {
            Log.debug("FeedbackAnswer", e.getMessage());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        FeedbackAnswer that = (FeedbackAnswer) o;
        return questionSerial == that.questionSerial &&
                setId == that.setId &&
                Objects.equals(answers, that.answers) &&
                Objects.equals(objectId, that.objectId) &&
                Objects.equals(objectType, that.objectType);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (objectId != null ? objectId.hashCode() : 0);
        result = 31 * result + (objectType != null ? objectType.hashCode() : 0);
        result = 31 * result + setId;
        // The cast keeps only the low 32 bits, so serials that differ only above bit 31 share a
        // hash, which equals still tells apart.
        result = 31 * result + (int) questionSerial;
        result = 31 * result + (answers != null ? answers.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FeedbackAnswer{" +
                "mObjectId='" + objectId + '\'' +
                ", mObjectType='" + objectType + '\'' +
                ", mSetId=" + setId +
                ", mQuestionSerial=" + questionSerial +
                ", mAnswer='" + answers + '\'' +
                '}';
    }

    /**
     * Check to see if a record for this user feedback answer already exists in
     * the database.
     *
     * @return true if the record exists, otherwise false.
     */
    public boolean existsInDb() {
        Cursor c = UserData.getInstance().getDatabase().rawQuery("SELECT event_Serial FROM FeedbackAnswers " +
                        "WHERE pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=?",
                new String[]{getPid(), objectId, objectType, String.valueOf(setId), String.valueOf(questionSerial)});
        // moveToFirst is true when at least one row matches the five-column key.
        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    public JSONArray getAnswers() {
        return answers;
    }

    /**
     * Returns the stored ANSWER text as saved, or null when no row matches. The answers field is
     * not changed.
     */
    public String loadAnswer() {
        Cursor c = UserData.getInstance().getDatabase().rawQuery("SELECT ANSWER FROM FeedbackAnswers " +
                        "WHERE pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=? ",
                new String[]{getPid(), objectId, objectType, String.valueOf(setId), String.valueOf(questionSerial)});
        String answer = null;
        boolean exists = c.moveToFirst();
        if (exists) {
            answer = c.getString(c.getColumnIndexOrThrow("ANSWER"));
        }
        c.close();
        return answer;
    }

    public boolean isSynchronised() {
        Cursor c = UserData.getInstance().getDatabase().rawQuery("SELECT synchronised FROM FeedbackAnswers " +
                        "WHERE pid = ? AND event_Serial=? AND type=? AND set_id=? AND question_serial=? ",
                new String[]{getPid(), objectId, objectType, String.valueOf(setId), String.valueOf(questionSerial)});
        boolean synchronised = false;
        // With no row, or a stored value other than 1, the result stays false.
        if (c.moveToFirst()) {
            synchronised = c.getInt(c.getColumnIndexOrThrow("synchronised")) == 1;
        }
        c.close();
        return synchronised;
    }
}
