package com.selbero.azimov.store;

import androidx.loader.content.Loader;

import android.database.Cursor;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.userData.UserDataBase;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

/**
 * The hash tags of the social network's posts kept on the device (user database table hash_tags),
 * suggested while the user writes a post.
 */
public class SocialHashTagStore {

    /**
     * A loader of the hash tags starting with the text (column 1), most used first.
     */
    public Loader<Cursor> getSuggestionLoader(String text) {
        SqlQuery query = new SqlQuery();
        query.appendRaw("SELECT h._id, h.hash_tag, COUNT(l.message_id) AS uses FROM hash_tags h"
                + " LEFT JOIN hash_tag_message_links l ON l.hash_tag_id = h._id"
                + " WHERE h.hash_tag LIKE ? GROUP BY h._id ORDER BY uses DESC, h.hash_tag LIMIT 10");
        query.addArg(text + "%");
        return new SqlCursorLoader(Controller.getAppContext(), query, UserDataBase.getUserDatabase());
    }
}
