/*
 * Represents a tab of the detail screen along with the display styles assigned to it. loadTabs
 * builds the tabs for one details-display type by joining details_display_tabs to details_display
 * and splitting the concatenated styles, and findTabForStyle searches those tabs. Parcelable
 * support lets a tab travel between Android components, and equality and hash use only the serial.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.pritelor.core.model.Product;
import com.pritelor.detail.DetailScreenComponent;
import com.selbero.azimov.model.DetailsDisplay.DisplayStyle;
import com.selbero.azimov.model.DetailsDisplay.EStyle;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for details display tabs.
 *
 */
public class DetailsDisplayTab implements Parcelable {

    private long serial;
    private String name;
    private List<DisplayStyle> styles;

    public DetailsDisplayTab(long serial, String name, List<DisplayStyle> styles) {
        this.serial = serial;
        this.name = name;
        this.styles = styles;
    }


    /**
     * Tabs are reloaded from the database on each call. Example: searching tabs 3 [HEADER] and 9
     * [VENUE, NOTES] for NOTES returns 9, and no match returns -1.
     */
    public static long findTabForStyle(DataObject object, EStyle style) {
        List<DetailsDisplayTab> tabs = loadTabs(object.getDetailsDisplayType());
        long tabRef = -1;
        for (DetailsDisplayTab tab : tabs) {
            List<DisplayStyle> styles = tab.getStyles();
            if (styles != null) {
                for (DisplayStyle s : styles) {
                    if (style.equals(s.getStyle())) {
                        tabRef = tab.getSerial();
                        break;
                    }
                }
                // The outer loop stops only after a positive serial is found. A match on a tab
                // whose serial is 0 or below keeps the search going, and a later match replaces
                // it.
                if (tabRef > 0) {
                    break;
                }
            }
        }
        return tabRef;
    }

    /**
     * loads the tabs.
     */
    public static ArrayList<DetailsDisplayTab> loadTabs(String type) {

        ArrayList<DetailsDisplayTab> tabs = new ArrayList<>();
        SqliteDB db = Database.getSqliteDb();
        // Without a details_display_tabs table the returned list is empty.
        if (SqliteDB.tableExistsCached(db, "details_display_tabs")) {

            DetailScreenComponent detailScreenComponent = Product.getInstance().getScreenComponent(DetailScreenComponent.class);
            SqlQuery qry = new SqlQuery();
            // The inner join drops tabs that have no details_display row of the given type.
            // GROUP_CONCAT joins each tab's styles with commas, which are split apart below, and
            // the tabs come back in sort_order.
            qry.appendRaw("SELECT ddt.serial, ddt.name, GROUP_CONCAT(dd.style) FROM details_display_tabs ddt JOIN details_display dd ON dd.tabs_ref_uid = ddt.serial AND dd.type = ?");
            qry.appendRaw(" GROUP BY ddt.serial ORDER BY ddt.sort_order");
            qry.addArg(type);
            Cursor cursor = db.rawQueryFromBuilder(qry);
            if (cursor != null) {

                while (cursor.moveToNext()) {
                    long serial = cursor.getLong(0);
                    String title = cursor.getString(1);
                    String styleList = cursor.getString(2);
                    // A null concatenation yields a tab with an empty style list.
                    String[] styleValues = styleList != null ? styleList.split(",") : new String[0];
                    List<DisplayStyle> styles = new ArrayList<>(styleValues.length);
                    for (String s : styleValues) {
                        // The detail screen component turns each raw style string into a
                        // DisplayStyle.
                        styles.add(detailScreenComponent.createDisplayStyle(s));
                    }
                    DetailsDisplayTab tab = new DetailsDisplayTab(serial, title, styles);
                    tabs.add(tab);
                }
                cursor.close();
            }
        }
        return tabs;
    }

    public long getSerial() {
        return serial;
    }

    public List<DisplayStyle> getStyles() {
        return styles;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DetailsDisplayTab && ((DetailsDisplayTab) o).serial == serial;
    }

    @Override
    public int hashCode() {
        // The long serial is truncated, so 4294967301 and 5 share hash 5. Equal serials still give
        // equal hashes, as equals requires.
        return (int) serial;
    }


    /**
     * Implemtentation of {@link Parcelable}
     */


    public static final Parcelable.Creator<DetailsDisplayTab> CREATOR
            = new Parcelable.Creator<DetailsDisplayTab>() {
        @Override
        public DetailsDisplayTab createFromParcel(Parcel in) {
            return new DetailsDisplayTab(in);
        }

        @Override
        public DetailsDisplayTab[] newArray(int size) {
            return new DetailsDisplayTab[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields must be written and read back in the same order: serial, name, styles.
        dest.writeLong(serial);
        dest.writeString(name);
        dest.writeList(styles);
    }

    public DetailsDisplayTab(Parcel parcel) {
        serial = parcel.readLong();
        name = parcel.readString();
        // DisplayStyle is Serializable, so the list entries go through Java serialization and are
        // read back with DisplayStyle's class loader.
        styles = parcel.readArrayList(DetailsDisplay.DisplayStyle.class.getClassLoader());
    }

}
