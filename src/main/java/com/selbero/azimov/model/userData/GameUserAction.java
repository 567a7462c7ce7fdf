package com.selbero.azimov.model.userData;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.selbero.azimov.util.Util;

import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Track actions user has done in games.
 */
public class GameUserAction extends UserDataBase {

    /**
     * Log a user action
     *
     * @param type the action type
     * @param ref additional parameters to enrich action
     */
    public static void logAction(String type, Map<String, Object> ref) {
        // No timestamp is written. The timestamp that getUnsynchronised reads comes from the
        // table's default.
        SQLiteDatabase db = getUserDatabase ();
        ContentValues values = new ContentValues ();
        values.put ("synchronised", 0);
        values.put("action_type", type);
        // Without ref, the column is left unset.
        if (ref != null) {
            values.put("ref", Util.mapToJson(ref).toString());
        }
        values.put("pid", getPid());
        db.insert("GameUserAction", null, values);
    }

    /**
     * @return a cursor over all unsynchronised actions.
     */
    public static Cursor getUnsynchronised() {
        // The caller must close the returned cursor. The _id values are what markSynchronised
        // expects.
        SQLiteDatabase db = getUserDatabase ();
        return db.query(
                "GameUserAction",
                new String[]{
                        "_id",
                        "action_type",
                        "ref",
                        "timestamp"
                },
                "pid = ? AND synchronised=0",
                new String[]{getPid()}, null, null, null);
    }

    /**
     * Returns the product id
     *
     * @return The product id, can be empty, but never null
     */
    private static String getPid() {
        String result = Product.getInstance().getAppComponent(AppInfoProvider.class).createInfo().getEventCode();
        if (TextUtils.isEmpty(result)) {
            result = "";
        }
        return result;
    }

    /**
     * Mark a list of action ids as synchronised
     *
     * @param ids the ids
     */
    public static void markSynchronised(List<Integer> ids) {
        SQLiteDatabase database = getUserDatabase ();
        ContentValues values = new ContentValues();
        values.put("synchronised", 1);
        // The integer ids are joined straight into the SQL text. An empty list gives "_id IN ()",
        // which SQLite accepts and which matches no rows. The pid condition leaves other products'
        // rows untouched.
        database.update("GameUserAction", values,
                "_id IN (" + TextUtils.join(",", ids) + ")" + " AND pid = ?",
                new String[]{getPid()});
    }
}
