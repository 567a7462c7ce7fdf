/*
 * Loads a page's name and HTML content by serial and builds the paths used for cached HTML files.
 * The constructor picks a query once: when page_image exists, the query also swaps image
 * placeholders in the content for image paths; otherwise it reads only name and content. load runs
 * the chosen query when ensureLoaded needs the data.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.util.FileUtil;
import com.selbero.azimov.util.SqliteDB;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.SQLException;

public class HtmlPage extends DataObject {

    private String content;

    /**
     * Indexes 0 and 1 follow the column order in the SELECT, with null used for missing values.
     */
    private final RowQuery basicQuery = new RowQuery("SELECT name, content FROM page WHERE page.serial = ?1 ") {
        @Override
        protected void hydrateFromCursor(DataObject object, Cursor cursor) throws SQLException {
            HtmlPage page = (HtmlPage) object;
            page.name = SqliteDB.getStringOr(cursor, 0, null);
            page.content = SqliteDB.getStringOr(cursor, 1, null);
        }
    };


    /**
     * The LEFT JOIN returns one row per image of the page, or one row with NULL image columns when
     * the page has none.
     */
    private final RowQuery imageQuery = new RowQuery("SELECT name, content, page_image.serial, page_image.image FROM page LEFT JOIN page_image ON page.serial=page_image.page_serial where page.serial = ?1 ") {
        @Override
        protected void hydrateFromCursor(DataObject object, Cursor cursor) throws SQLException {
            HtmlPage page = (HtmlPage) object;
            page.name = SqliteDB.getStringOr(cursor, 0, null);
            page.content = SqliteDB.getStringOr(cursor, 1, null);


            int imageSerial = cursor.getInt(2);
            String imageRelPath = cursor.getString(3);

            List<ImageReplacement> replacements = new ArrayList<>();

            // The current row is read before the loop moves on, so each joined row yields exactly
            // one replacement.
            replacements.add(new ImageReplacement(imageSerial, imageRelPath));

            while (cursor.moveToNext()) {

                imageSerial = cursor.getInt(2);
                imageRelPath = cursor.getString(3);
                replacements.add(new ImageReplacement(imageSerial, imageRelPath));

            }

            // Each replacement swaps its placeholder, such as {:page_img_12:} for image serial 12,
            // for that image's path. A replacement with a null path leaves the content unchanged.
            if (!TextUtils.isEmpty(page.content)) {

                for (ImageReplacement replacement : replacements) {
                    page.content = replacement.replaceIn(content);
                }

            }
        }
    };

    private RowQuery activeQuery = null;

    public HtmlPage(long serial) {
        super(serial);
        // The table check runs once per page object, so the choice of query stays fixed for its
        // lifetime.
        if (SqliteDB.tableExistsCached(Database.getSqliteDb(), "page_image")) {
            activeQuery = imageQuery;
        } else {
            activeQuery = basicQuery;
        }
    }

    @Override
    protected final void load() {
        activeQuery.hydrate(this);
    }

    public String getContent() {
        ensureLoaded();
        return content;
    }

    @Override
    public String getTableName() {
        return "page";
    }


    public static void clearCache() {
        // This deletes the whole html_pages directory, which getCacheDirectory first creates if it
        // is missing.
        FileUtil.deleteRecursively(getCacheDirectory());
    }

    public static File getCacheDirectory() {
        File file = new File(Model.getCachePath(Controller.getAppContext()), "html_pages");
        if (!file.exists()) {
            // The result of mkdirs is not checked, so the directory is returned whether or not it
            // could be created.
            file.mkdirs();
        }
        return file;
    }


    public File getHtmlFile() {
        // The file is named after the serial, so serial 42 maps to 42.html. Only the path is
        // built; nothing is created or written.
        return new File(getCacheDirectory(), getSerial() + ".html");
    }

    private class ImageReplacement {


        private int imageSerial;
        private String imagePath;

        public ImageReplacement(int serial, String path) {
            imageSerial = serial;
            imagePath = path;
        }

        private String getPlaceholder() {
            return "{:page_img_" + imageSerial + ":}";
        }

        public String replaceIn(String html) {
            if (imagePath != null) {
                return html.replace(getPlaceholder(), imagePath);
            } else {
                return html;
            }
        }

    }


}
