/*
 * Binds filter rows for one category type; each row shows a color swatch, a name and a selection
 * marker derived from a set of selected ids that the caller owns. A row's own categories come from
 * a comma-separated column. Rows with none show a check circle toggled by whether the row's serial
 * is selected. Rows with categories show either an empty circle or a badge with how many of their
 * categories are selected. newView tags each view with the category type, and bindView tags it
 * with the serial.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.util.HashSet;
import java.util.Set;

public class CategoryFilterAdapter extends RowAdapter {

    /**
     * The type of category model
     */
    private String categoryType;

    /**
     * The currently selected ids
     */
    private Set<Long> selectedIds = new HashSet<>();

    /**
     * Constructor
     *
     * @param context when constructed
     */
    public CategoryFilterAdapter(Context context, String categoryType, View.OnClickListener onClickListener, Set<Long> selectedIds) {
        super(context, null, onClickListener);
        this.categoryType = categoryType;
        // The caller's set is kept by reference, not copied, so any selections the caller changes
        // there appear on the next bind.
        this.selectedIds = selectedIds;
    }

    /**
     * Check if a certain category is selected
     *
     * @param id of category
     * @return true if selected
     */
    protected boolean isSelected(long id) {
        return selectedIds.contains(id);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        ImageView color = view.findViewById(R.id.B6);
        TextView title = view.findViewById(R.id.N6);
        ImageView checkCircle = view.findViewById(R.id.Y);
        TextView textSelected = view.findViewById(R.id.O5);
        View circleForTextSelected = view.findViewById(R.id.m);

        // Columns used: 0 serial, 2 name, 3 type, 5 comma separated category ids, 6 color

        long serial = cursor.getLong(0);
        String name = cursor.getString(2);
        String type = cursor.getString(3);
        Set<Long> categories = new HashSet<>();
        // An empty string and "0" both mean no categories; otherwise e.g. "3,7" yields {3, 7}.
        // Every part must be a plain decimal number, or Long.parseLong throws
        // NumberFormatException.
        String categoryString = cursor.getString(5);
        //handle records attached to no categories
        if (!TextUtils.isEmpty(categoryString) && !categoryString.equals("0")) {
            String[] splitArray = TextUtils.split(categoryString, ",");
            for (String part : splitArray) {
                categories.add(Long.parseLong(part));
            }
        }
        String colorHex = cursor.getString(6);

        // The plain tag holds the row serial as a Long.
        view.setTag(serial);

        // A color that ViewUtil.parseHexColor cannot turn into a value hides the swatch instead of
        // painting it.
        Integer colorValue = ViewUtil.parseHexColor(colorHex);
        if (colorValue == null) {
            color.setVisibility(View.GONE);
        } else {
            setRowBackground(color, new ColorDrawable(colorValue));
            color.setVisibility(View.VISIBLE);
        }

        title.setText(name);

        // now find if we have already selected one of the items
        int selected = Util.intersection(selectedIds, categories).size();

        // rows without categories get a check mark, others a selected count
        boolean areAnyCategories = categories.isEmpty();
        // A row with no categories counts as selected by its own serial, and the check circle's
        // selected state and spoken description follow that.
        if (areAnyCategories) {
            checkCircle.setImageDrawable(Theme.getDrawableById(context, R.drawable.h));
            checkCircle.setSelected(isSelected(serial));
            checkCircle.setContentDescription(context.getString(isSelected(serial) ? R.string.X4 : R.string.W4));
            checkCircle.setVisibility(View.VISIBLE);
            textSelected.setVisibility(View.GONE);
            circleForTextSelected.setVisibility(View.GONE);
        } else {
            // The count comes from the size of Util.intersection of the selected ids and this
            // row's categories; zero shows the empty circle and hides the badge.
            if (selected == 0) {
                textSelected.setVisibility(View.GONE);
                circleForTextSelected.setVisibility(View.VISIBLE);
            } else {
                String found;
                // When the count equals the row's number of categories, the badge shows a fixed
                // string instead of a number; e.g. 2 selected of {3, 7} uses that string, while 1
                // of 2 shows "1" with a count-formatted description.
                if (categories.size() == selected) {
                    found = context.getString(R.string.w0);
                    textSelected.setContentDescription(context.getString(R.string.U4));
                } else {
                    found = Integer.toString(selected);
                    textSelected.setContentDescription(context.getString(R.string.V4, selected));
                }
                // The badge's text color and background drawable are resolved through Theme on
                // every bind that shows a count.
                Theme.GetColor getColor = Theme.GetColor.create(context);
                getColor.setResource(R.color.O);
                int res = getColor.resolve();
                Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(context);
                builder.setResource(R.drawable.F);
                Drawable drawable = builder.build();
                textSelected.setText(found);
                textSelected.setTextColor(res);
                Reflect.setBackground(textSelected, drawable);
                circleForTextSelected.setVisibility(View.GONE);
                textSelected.setVisibility(View.VISIBLE);
            }
            // Rows that have categories never show the check circle, whichever badge state
            // applies.
            checkCircle.setVisibility(View.GONE);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The category type goes under a keyed tag, which is separate from the plain tag that
        // bindView later sets to the serial, so neither overwrites the other.
        View view = super.newView(context, cursor, parent);
        //store the category type in the view tag
        view.setTag(R.id.s6, categoryType);
        return view;
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return R.layout.E1;
    }
}
