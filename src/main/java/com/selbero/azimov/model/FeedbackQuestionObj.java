/*
 * Represents one feedback question whose fields are filled lazily from its feedback_question row
 * by serial, and which can hold child questions. Each getter calls ensureLoaded before reading,
 * and load fills the fields through the shared static rowQuery. The required and parent columns
 * are read inside catch blocks, so tables without them still load, leaving false and 0. Children
 * are never loaded from the database; they are only added through addChild.
 */
package com.selbero.azimov.model;

import android.database.Cursor;

import com.pritelor.core.util.StringUtil;
import com.selbero.azimov.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackQuestionObj extends DataObject {

    /**
     * The query is static and shared by all instances; hydrate passes each instance back in, and
     * it is cast here.
     */
    private static final RowQuery rowQuery = new RowQuery("SELECT * FROM feedback_question WHERE serial = ?1") {
        @Override
        protected void hydrateFromCursor(DataObject object, Cursor cursor) throws SQLException {
            FeedbackQuestionObj feedback = ((FeedbackQuestionObj) object);
            feedback.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            feedback.options = cursor.getString(cursor.getColumnIndexOrThrow("options"));
            feedback.hint = cursor.getString(cursor.getColumnIndexOrThrow("hint"));
            String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            if (type != null) {
                // The type is upper-cased with Locale.US and trimmed, so "yesno " becomes YESNO,
                // and locale-specific casing cannot change the text. Text with no matching
                // constant makes valueOf throw IllegalArgumentException, which this block does not
                // catch.
                feedback.type = FeedbackQuestionType.valueOf(type.toUpperCase(Locale.US).trim());
            }

            try {
                String requiredStr = cursor.getString(cursor.getColumnIndexOrThrow("required"));
                // The second argument, false, is the fallback given to StringUtil.toBoolean.
                feedback.required = StringUtil.toBoolean(requiredStr, false);
            } catch (SQLException | IllegalArgumentException sqle) {
                Log.debugWithThrowable("FeedbackQuestionObj", "required column doesn't exist in the table feedback_question", sqle);
            }

            try {
                // getColumnIndexOrThrow throws IllegalArgumentException when the column is
                // missing; it is caught here, so parentSerial stays 0, which means no parent.
                feedback.parentSerial = cursor.getInt(cursor.getColumnIndexOrThrow("parent"));
            } catch (SQLException | IllegalArgumentException sqle) {
                Log.debugWithThrowable("FeedbackQuestionObj", "parent column doesn't exist in the table feedback_question", sqle);
            }
        }
    };
    private String title;
    private FeedbackQuestionType type;
    private String options;
    private String hint;
    private boolean required;
    private int parentSerial;
    /**
     * The list is not filled by load; it only grows through addChild.
     */
    private List<FeedbackQuestionObj> children = new ArrayList<>();

    public FeedbackQuestionObj(long serial) {
        super(serial);
    }


    @Override
    protected void load() {
        rowQuery.hydrate(this);
    }


    public void addChild(FeedbackQuestionObj obj) {
        // A child equal to one already in the list is ignored, so adding the same question twice
        // leaves one entry.
        for (int i = 0; i < children.size(); i++) {
            FeedbackQuestionObj childObj = children.get(i);
            if (childObj != null && childObj.equals(obj)) {
                return;
            }
        }
        children.add(obj);
    }

    public String getHint() {
        ensureLoaded();
        return hint;
    }

    /**
     * @return Options as json
     */
    public JSONObject getOptionsJson() {
        // This reads the loaded options. Null or unparsable JSON gives an empty
        // object, never null.
        ensureLoaded();
        try {
            String json = options;
            if (json == null) {
                json = "{}";
            }
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();  // Something is not right - supply with 'empty' JSON object
        }
    }

    public int getParentSerial() {
        ensureLoaded();
        return parentSerial;
    }

    public FeedbackQuestionType getType() {
        ensureLoaded();
        return type;
    }

    public String getTitle() {
        ensureLoaded();
        return title;
    }


    public boolean isRequired() {
        ensureLoaded();
        return required;
    }

    @Override
    public String getTableName() {
        return "feedback_question";
    }


    /**
     * Enum for the all question types
     */
    public enum FeedbackQuestionType {
        /**
         * Stored type text must match one of these names once it is upper-cased and trimmed.
         */
        NUMBER, DESCRIPTION, YESNO, SLIDER, MULTI, EVENT_TYPE_LINK, SINGLE, BUTTON, DROPDOWN
    }

}
