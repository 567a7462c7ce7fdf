package com.selbero.azimov.model;

import android.content.Context;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

/**
 * {@link Category} for {@link Index}
 * 
 *
 */
public class IndexCategory extends Category {

    /**
     * Create a new {@link IndexCategory} with the given serial
     *
     * @param serial
     */
    public IndexCategory(long serial) {
        super("event_type_category", serial);
    }

    /**
     * Instantiate a {@link SqlCursorLoader} for the given parent ref
     * 
     * @param context
     * @param topFilterRef 
     * @param parentRef
     * @param extraCondition extra SQL appended to the WHERE clause
     * @return
     */
    public static SqlCursorLoader createCategoryLoader(Context context, long topFilterRef, long parentRef, boolean addAllEntry, String extraCondition) {
        String filterRef;
        // -1 selects top-level categories. A parent_ref of NULL, 0 or '' all count as having no
        // parent.
        if (parentRef == -1) {
            filterRef = " AND (cat.parent_ref IS NULL OR cat.parent_ref=0 OR cat.parent_ref = '')";
        } else {
            filterRef = " AND cat.parent_ref=" + parentRef;
        }
    
        // add an "All" entry
        String allQuery = "SELECT -1 as _id, (SELECT COUNT(serial) FROM event), '" + context.getString(R.string.category_all) + "' as name, '', -1";

        // do not add "All" when there is a top filter ref
        if (topFilterRef > 0) {
            // A top filter drops the All entry whatever addAllEntry says.
            addAllEntry = false;
            
        }

        // configure count distinct (only count distinct index entries in category)
        String eventCongDistinct;
        // With DISTINCT, an entry linked to two leaf categories under cat counts once. Without it,
        // the same entry counts twice.
        if (CONFIG.isIndexCategoryCountChildrenDistinct()) {
            eventCongDistinct = "SELECT cat.serial AS _id, COUNT(" + "DISTINCT" + " links.event_type), cat.name, cat.picture_url, IFNULL(cat.sort_order, 0)";

        } else {
            eventCongDistinct = "SELECT cat.serial AS _id, COUNT(links.event_type), cat.name, cat.picture_url, IFNULL(cat.sort_order, 0)";
        }

        StringBuilder query = new StringBuilder();
        
        query.append(eventCongDistinct + " FROM event_type_category AS cat");
        // close over sub-children such that only leaf categories or those without children count evens
        query.append(" LEFT JOIN event_type_event_type_category_links AS links ON links.event_type_category IN (SELECT child_ref FROM event_type_category_closure WHERE parent_ref = cat.serial AND child_ref NOT IN (SELECT parent_ref FROM event_type_category_closure WHERE depth >0))");
        // WHERE 1 lets every later condition start with AND. extraCondition must start with AND as
        // well.
        query.append(" WHERE 1");

        
        // support top filter ref
        if (topFilterRef > 0) {
            query.append(" AND (cat.top_filter_ref=").append(topFilterRef).append(" ) ");
        }
        
        // add extra where condition
        query.append(filterRef).append(extraCondition == null ? "" : extraCondition);
        query.append(" GROUP BY cat.serial ORDER BY 5 ASC, cat.name ASC");
        SqlQuery q = new SqlQuery();
        // UNION also removes duplicate rows. The trailing ORDER BY then sorts the whole combined
        // result.
        q.appendRaw(addAllEntry ? allQuery + " UNION " + query.toString() : query.toString());

        return new SqlCursorLoader(context, q);
    }


    /**
     * Get the category name from a given ID
     *
     * @param id
     * @return category name
     */
    public static String getNameById(long id) {
        return DataObject.getSetting("SELECT name FROM event_type_category WHERE serial=" + id, "");
    }

    /**
     * Get the parent category of the category with given ID
     *
     * @param id
     * @return parent ID, or 0
     */
    public static long getParentRef(long id) {
        return DataObject.getSettingLong("SELECT parent_ref FROM event_type_category WHERE serial=" + id, 0L);
    }

    /**
     * Get the background color
     *
     * @return hex color code, or null if none
     */
    public String getBackgroundColor() {
        return getDataValue("background_color");
    }

    /**
     * Get the text color
     *
     * @return hex color code, or null if none
     */
    public String getTextColor() {
        return getDataValue("text_color");
    }

    @Override
    public String getTableName() {
        return "event_type_category";
    }
    
    @Override
    public String getTypeCode() {
        return "etc";
    }

}
