package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.util.ViewWalker;
import com.selbero.azimov.view.ViewHolder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Abstract adapter for base row views
 */
public abstract class RowAdapter extends CursorAdapter implements FileCache.Listener, SectionIndexer {


    private WeakReference<View> selectedView;
    protected View.OnClickListener clickListener;
    protected Context context;
    protected Cursor cursor;
    protected boolean showAll = true;
    protected boolean limited = false;
    // rows added to the visible limit by the show-more row
    private int extraVisibleRows = 0;
    // the margin on the side between the row and the window
    protected int rowMargin = 0;
    // true if rows are inflated with the row theme wrapper
    protected boolean useThemeWrapper = false;
    protected FragmentActivity activity;
    private AlphabetIndexer sectionIndexer;
    private long selectedId;
    private boolean sectionIndexEnabled = true;
    protected boolean detailsMode = false;

    /**
     * Constructor
     *
     * @param context       the context
     * @param c             the cursor
     * @param clickListener the click listener to regsiter on the row
     */
    public RowAdapter(Context context, Cursor c, View.OnClickListener clickListener) {
        // Flag 0 requests neither auto-requery nor a content observer, so data changes must come
        // in through changeCursor or swapCursor.
        super(context, c, 0);
        // activity stays null for other contexts, and newView then inflates from context.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
        this.context = context;
        this.cursor = c;
        this.clickListener = clickListener;
    }


    /**
     * Helper method to compute the remaining count
     *
     * @param view the view
     * @param p    the root container
     * @param size the full size of the collection
     * @return the number of remaining rows, at most 10
     */
    public static int getRemainingCount(View view, ViewGroup p, int size) {
        // Expects the row just before the show-more row to carry a String tag "ShowMoreView" plus
        // its position, as set in getRowView. If there is no such sibling or tag, this throws
        // instead of returning.
        int prevPos = p.indexOfChild(view) - 1;
        View child = p.getChildAt(prevPos);
        String tag = (String) child.getTag();
        // the previous row is tagged "ShowMoreView" followed by its position
        String posStr = tag.substring(12);
        int pos = MathUtil.parseIntOrDefault(posStr, 0);
        // For example, tag "ShowMoreView19" with size 40 gives min(10, 40 - 20) = 10, and with
        // size 25 it gives 5. The result is negative when pos + 1 exceeds size.
        return Math.min(10, (size - (pos + 1)));
    }

    /**
     * Init the section indexer using the cursor
     *
     * @param cursor the cursor
     */
    private void initSectionIndexer(Cursor cursor) {
        int colIndex = getSectionColumn(cursor);
        // Column 0 is excluded as well as -1, so a section column at index 0 never gets an
        // indexer. When this does not build one, any earlier indexer is kept.
        if (colIndex > 0 && sectionIndexEnabled) {
            // Each character of this string is one section, in order, with the space as the first
            // section before "A".
            sectionIndexer = new AlphabetIndexer(cursor, colIndex, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }
    }

    /**
     * Get the section colum, or -1 if this row does not support sections
     *
     * @param cursor the cursor
     * @return the section column, or -1
     */
    protected int getSectionColumn(Cursor cursor) {
        // The default -1 means no section indexer is built.
        return -1;
    }

    /**
     * Return true if we should show the more row
     */
    private boolean shouldShowMoreRow() {
        // Uses the parent count, because the overridden getCount calls this method and would
        // recurse. Both the check and the count use the adapter's current cursor.
        return limited && getCursor() != null && RowAdapter.super.getCount() > getVisibleRowLimit();
    }

    /**
     * Return true if the row at he given position is the "more" row
     *
     * @param position the row position
     */
    private boolean isShowMorePosition(int position) {
        boolean shouldShowMoreRow = shouldShowMoreRow();
        int maxVisibleRows = getVisibleRowLimit();
        int superCount = RowAdapter.super.getCount();
        // The show-more row sits right after the last visible data row. For example, 50 rows with
        // a limit of 20 gives data at positions 0 to 19 and the show-more row at 20.
        int count = Math.min(superCount, maxVisibleRows);
        return shouldShowMoreRow && position == count;
    }

    /**
     * Called when show more button clicked
     *
     * @param p       root container
     * @param context context
     * @param v       the view
     */
    private void onShowMoreClicked(ViewGroup p, Context context, View v) {

        // compute the remaining rows and rebind the button
        int added = getRemainingCount(v, p, getCursor().getCount());
        // bindShowMoreButton clears the row tag, so the tag must be set after it and not before.
        bindShowMoreButton(context, v, showAll, added);

        if (added > 0) {
            extraVisibleRows += added;
            v.setTag("ShowMoreButton" + added);
        } else {
            v.setTag("ShowLessButton");
        }

        // Notify data set changed
        notifyDataSetChanged();

    }

    /**
     * When a row is clicked - update it's selected state
     *
     * @param clickListener the wrapped click listener
     * @param v             view
     */
    private void onRowClicked(View.OnClickListener clickListener, View v) {
        // Call the click listener
        clickListener.onClick(v);

        // Selection is tracked only in tablet landscape. In other layouts the click is forwarded
        // and nothing else changes.
        if (Util.isTabletLandscape()) {
            // Check if something is selected
            if (selectedView != null && selectedView.get() != null) {
                selectedView.get().setSelected(false);
                selectedView.clear();
            }
            // Update the selected view
            v.setSelected(true);
            // Held weakly so the adapter does not keep a detached row alive. selectedId outlives
            // the view and lets updateSelection restore the state on recycled rows.
            selectedView = new WeakReference<>(v);
            // v is the row container that bindRowClick registered, and setRowData tags the
            // container too, so the id is available here.
            selectedId = getRowId(v);
        }
    }

    /**
     * Bind the show more button text and icon
     *
     * @param context context
     * @param row     the show more row
     * @param showAll whether all rows are shown
     * @param added   the number of rows to add
     */
    public static void bindShowMoreButton(Context context, View row, boolean showAll, int added) {
        // bind showAll mode
        TextView view = row.findViewById(R.id.show_more_text);
        ImageView iconView = row.findViewById(R.id.show_more_icon);
        // In show-all mode the label ignores added.
        if (showAll) {
            view.setText(context.getString(R.string.show_more_all));
            iconView.setImageResource(R.drawable.ic_show_more_all);
        } else {
            view.setText(context.getString(R.string.show_more_count, added));
            iconView.setImageResource(R.drawable.ic_show_more);
        }
        // Callers that need a tag on this row must set it after this call.
        row.setTag(null);
    }

    /**
     * Build the title from virtual indexes
     *
     * @param c              the cursor
     * @param titleBuilder   receives the title
     * @param virtualIndexes the candidate column names
     * @return the last found column index, or -1
     */
    private int buildHeaderTitleAndIndex(Cursor c, StringBuilder titleBuilder, final List<String> virtualIndexes) {
        int index = -1;
        // Stops at the first column whose value is non-empty. Missing or empty column names are
        // skipped.
        for (int count = 0; count < virtualIndexes.size() && TextUtils.isEmpty(titleBuilder); count++) {
            String columnName = virtualIndexes.get(count);
            if (TextUtils.isEmpty(columnName)) {
                continue;
            }
            int columnIndex;
            try {
                // Throws for a column the cursor does not have, which is logged and skipped.
                columnIndex = c.getColumnIndexOrThrow(columnName);
            } catch (Exception ex) {
                Log.verbose("com.selbero.azimov.adapter.RowAdapter", "Error in getHeaderTitleAndIndex");
                continue;
            }
            if (columnIndex <= -1) {
                continue;
            }
            try {
                String columnValue = c.getString(columnIndex);
                if (!TextUtils.isEmpty(columnValue)) {
                    titleBuilder.append(columnValue);
                }
            } catch (Exception ex) {
                Log.verbose("com.selbero.azimov.adapter.RowAdapter", "Error in getHeaderTitleAndIndex");
            }
            // Records the column even when its value is empty or could not be read. For example,
            // with columns ["a", "b"], where a exists but is empty and b is missing, the title
            // stays empty and the index of a is returned.
            index = columnIndex;
        }
        return index;
    }

    /**
     * get the max visible rows
     */
    public static int getMaxVisibleRows() {
        return CONFIG.getMaxListRows();
    }

    /**
     * get the current visible row limit, including rows added by show more
     */
    private int getVisibleRowLimit() {
        return getMaxVisibleRows() + extraVisibleRows;
    }

    /**
     * Create and bind a regular row through super.getView
     *
     * @param position    the row position
     * @param convertView the view to reuse
     * @param parent      the parent
     * @return the row view
     */
    public View getRowView(int position, View convertView, ViewGroup parent) {
        int layoutId = -1;
        if (!getCursor().isClosed()) {
            // getLayoutId reads the current cursor row, so the move must come first. A closed
            // cursor leaves layoutId at -1.
            getCursor().moveToPosition(position);
            layoutId = getLayoutId(getCursor());
        }

        // either there's no view, or not the correct view - in which case we remove it to avoid conficts
        boolean resetView = convertView != null && (getStoredPosition(convertView)) != layoutId;
        View v = super.getView(position, (resetView ? null : convertView), parent);

        // set tag for show more row
        if (shouldShowMoreRow()) {
            // Overwrites any tag the bind step set on the row view. getRemainingCount reads this
            // tag back from the row above the show-more row.
            v.setTag("ShowMoreView" + position);
        }

        return v;
    }

    /**
     * Get the (valid) row id from a view
     *
     * @param v the view
     * @return the valid id, or -1
     */
    protected long getRowId(View v) {
        Object tag = v.getTag();
        long id = -1L;
        // Only positive Long tags count as ids. Zero, negatives and any other tag type give -1.
        if (tag instanceof Long) {
            id = (Long) tag;
            if (id <= 0) {
                id = -1;
            }
        }
        return id;
    }

    /**
     * Create the show more row
     *
     * @param p the parent
     * @return the view to use
     */
    public View createShowMoreView(final ViewGroup p) {
        // Get the context for inflating and formatting the description
        Context context = p.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new show-more row is inflated each time. No recycled view is reused for it.
        View v = inflater.inflate(R.layout.row_show_more, p, false);
        ViewGroup c = (ViewGroup) findRowContainer(v);

        // set margins, if needed
        if (rowMargin != 0 && c.getLayoutParams() != null && c.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) c.getLayoutParams();
            params.setMargins(rowMargin, 0, rowMargin, 0);
        }

        // bind row background
        if (detailsMode) {
            Drawable drawable = Theme.getStateListDrawable("details_row_bg_last", true);
            if (drawable == null) {
                // get the base drawable
                drawable = Theme.getDrawableById(context, R.drawable.details_row_bg);
            }
            if (drawable != null) {
                Reflect.setBackground(c, drawable);
            }
        }

        // bind textview
        if (detailsMode) {
            TextView view = v.findViewById(R.id.show_more_text);
            Theme.GetColor getColor = Theme.GetColor.create(context);
            getColor.setResource(R.color.text_primary);
            Integer color = getColor.resolve();
            if (color != null) {
                view.setTextColor(color);
            }
        }

        // compute the number remaining
        int added = Math.min(10, getCursor().getCount() - getVisibleRowLimit());

        // bind click listener
        bindShowMoreButton(context, v, showAll, added);
        // Captures the parent so the click can find the row above through getRemainingCount.
        v.setOnClickListener(button -> onShowMoreClicked(p, context, button));

        // Ok, all is well
        return v;
    }

    /**
     * Get the current view holder
     *
     * @param v the view
     * @return the view holder, for the given view
     */
    protected ViewHolder getViewHolder(View v) {
        return (ViewHolder) v.getTag(R.id.tag_view_holder);
    }

    /**
     * Set a row background
     *
     * @param v      the view
     * @param object the object
     */
    protected void setRowBackground(View v, Object object) {
        if (v != null) {
            // A null object clears the background, an Integer is a resource id, and other types
            // are ignored.
            if (object == null || object instanceof Drawable) {
                Drawable d = (Drawable) object;
                Reflect.setBackground(v, d);
            } else if (object instanceof Integer) {
                Integer id = (Integer) object;
                v.setBackgroundResource(id);
            }
        }
    }

    /**
     * Update row image
     *
     * @param bitmap  bitmap to use
     * @param v       image view
     * @param fallback the fallback resource
     */
    protected void setRowImage(Bitmap bitmap, ImageView v, Drawable fallback) {
        if (v != null) {
            if (bitmap != null) {
                // set bitmap
                v.setImageBitmap(bitmap);
            } else {
                // use the fallback
                v.setImageDrawable(fallback);
            }
        }
    }

    /**
     * Populate an image view directly
     *
     * @param v           the view
     * @param urlString   the local file path
     * @param placeholder the placeholder
     */
    protected void populateImage(ImageView v, String urlString, Drawable placeholder) {
        ImageUtil.PopulateImageView populateImageView = ImageUtil.PopulateImageView.ofUrl(v, urlString);
        populateImageView.setPlaceholder(placeholder);
        populateImageView.start();
    }

    /**
     * Update the text
     *
     * @param v    the view
     * @param text the text
     */
    protected void setRowText(TextView v, String text) {
        setRowTextAndStyle(v, text, null, null);
    }

    /**
     * Set a row text, and optionally style it
     *
     * @param v        the view
     * @param text     the str
     * @param color    the optional text color
     * @param iconLeft the optional left icon
     */
    protected void setRowTextAndStyle(TextView v, String text, Integer color, Drawable iconLeft) {
        if (v != null) {
            v.setText(text);
            if (color != null) {
                v.setTextColor(color);
            }
            if (iconLeft != null) {
                v.setCompoundDrawablesWithIntrinsicBounds(iconLeft, null, null, null);
            }
        }
    }

    /**
     * Create a view holder
     *
     * @param v the view to attach to
     */
    public ViewHolder createViewHolder(View v) {
        final ViewHolder holder = new ViewHolder();
        new ViewWalker().walk(v, new ViewWalker.ViewVisitor() {
            @Override
            public void visit(View v) {
                holder.setView(v.getId(), v);
            }
        });
        v.setTag(R.id.tag_view_holder, holder);
        return holder;
    }

    /**
     * Mark a view visible/invisible
     *
     * @param v   the view
     * @param vis visible or invisible?
     */
    protected void setVisible(View v, boolean vis) {
        if (v != null) {
            // GONE is used rather than INVISIBLE, so a hidden view takes no space.
            v.setVisibility(vis ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Apply margins
     *
     * @param c the container
     */
    protected void applyMargins(ViewGroup c) {
        if (rowMargin != 0 && c != null && c.getLayoutParams() != null && c.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) c.getLayoutParams();
            marginLayoutParams.setMargins(rowMargin, 0, rowMargin, 0);
        }
    }

    /**
     * Set limited mode
     *
     * @param limited whether to limit the visible rows
     */
    public void setLimited(boolean limited) {
        this.limited = limited;
        // Limited mode shows the count label, and unlimited mode shows the "all" label.
        this.showAll = !limited;
    }

    /**
     * Set the click listener
     *
     * @param listener the click listener
     */
    public void setOnRowClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Bind the click tracker
     *
     * @param v             the view
     * @param clickListener the click listener
     */
    protected void bindRowClick(View v, View.OnClickListener clickListener) {

        // use the row container - otherwise link clicks will be eaten
        ViewGroup rootContainer = (ViewGroup) findRowContainer(v);

        // set click listener
        if (clickListener != null) {
            // Registered on the row container so that link clicks inside the row are not taken
            // over.
            rootContainer.setOnClickListener(v1 -> onRowClicked(clickListener, v1));
        }
    }

    /**
     * Enabled/Disable section header
     *
     * @param sectionIndexEnabled enabled or not
     */
    public void setSectionIndexEnabled(boolean sectionIndexEnabled) {
        this.sectionIndexEnabled = sectionIndexEnabled;
    }

    /**
     * Refresh the selection
     *
     * @param v  the view
     * @param id the row id
     */
    protected void updateSelection(View v, long id) {
        // check valid
        if (id != -1) {
            // A row with id -1 is left untouched, so it keeps whatever selected state it had
            // before.
            boolean selected = selectedId == id;
            // mark view selected
            findRowContainer(v).setSelected(selected);
        }
    }

    /**
     * Apply the secondary text color
     *
     * @param textView the text to apply color to
     * @param context  the context
     * @param detailsRow if the row is a details row
     */
    public void applySecondaryTextColor(TextView textView, Context context, boolean detailsRow) {
        // guard
        if (textView == null) {
            return;
        }
        // adjust text color
        int textColorId = detailsRow ? R.color.text_secondary_heading : R.color.text_secondary;
        Theme.GetColor getColor = Theme.GetColor.create(context);
        getColor.setResource(textColorId);
        Integer color = getColor.resolve();
        if (color != null) {
            textView.setTextColor(color);
        }
    }

    /**
     * Ensure the section indexer has been correctly assigned
     *
     * @param cursor the new cursor
     */
    @Override
    public void changeCursor(Cursor cursor) {
        // The indexer is built before super, so it is in place when super notifies observers. A
        // null cursor keeps the previous indexer.
        if (cursor != null) {
            initSectionIndexer(cursor);
        }
        super.changeCursor(cursor);
    }

    /**
     * Set the default text color
     *
     * @param tv      the text view to bind
     * @param context the context
     */
    public void setDefaultTextColor(TextView tv, Context context) {
        applyTextColor(tv, context, false);
    }

    /**
     * Apply the text color
     *
     * @param tv         the text view
     * @param context    the context
     * @param detailsRow if the row is a details row
     */
    public void applyTextColor(TextView tv, Context context, boolean detailsRow) {
        if (tv != null) {
            int textColorId = detailsRow ? R.color.text_primary_heading : R.color.text_primary;
            Theme.GetColor getColor = Theme.GetColor.create(context);
            getColor.setResource(textColorId);
            Integer color = getColor.resolve();
            if (color != null) {
                tv.setTextColor(color);
            }
        }
    }

    /**
     * Set the details mode
     */
    public void setDetailsMode() {
        this.detailsMode = true;
    }

    /**
     * Set the row data
     *
     * @param row      the row view
     * @param object the object for the row
     */
    protected void setRowData(View row, Object object) {
        // check if the row has a container - if so, set it on that
        View c = row.findViewById(R.id.row_container);
        // The container is tagged as well as the row, because clicks arrive on the container while
        // updateSelection is given the row.
        if (c != null) {
            c.setTag(object);
        }
        // set tag
        row.setTag(object);
        // update selection
        updateSelection(row, getRowId(row));
    }

    /**
     * Include the show more row when the list is limited
     */
    @Override
    public int getCount() {
        if (shouldShowMoreRow()) {
            int superCount = RowAdapter.super.getCount();
            int maxVisibleRows = getVisibleRowLimit();
            int count = Math.min(superCount, maxVisibleRows);
            // One extra slot for the show-more row. For example, 50 rows with a limit of 20
            // reports 21.
            return count + 1;
        }
        return RowAdapter.super.getCount();
    }

    @Override
    public int getPositionForSection(int i) {
        try {
            if (sectionIndexer != null) {
                return sectionIndexer.getPositionForSection(i);
            }
        } catch (Exception e) {
            // Indexer errors are logged and reported as position or section 0, or as an empty
            // section list.
            Log.errorWithThrowable("com.selbero.azimov.adapter.RowAdapter", "Error in getSectionForPosition", e);
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        try {
            if (sectionIndexer != null) {
                return sectionIndexer.getSectionForPosition(position);
            }
        } catch (Exception e) {
            Log.errorWithThrowable("com.selbero.azimov.adapter.RowAdapter", "Error in getSectionForPosition", e);
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        try {
            if (sectionIndexer != null) {
                return sectionIndexer.getSections();
            }
        } catch (Exception e) {
            Log.errorWithThrowable("com.selbero.azimov.adapter.RowAdapter", "Error in getSectionForPosition", e);
        }
        return new Object[0];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.isShowMorePosition(position)) {
            return createShowMoreView(parent);
        } else {
            return getRowView(position, convertView, parent);
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // make sure the view is visible
        view.setVisibility(View.VISIBLE);
        ViewGroup c = (ViewGroup) findRowContainer(view);

        // set margins, if needed
        if (rowMargin != 0 && c.getLayoutParams() != null && c.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) c.getLayoutParams();
            params.setMargins(rowMargin, 0, rowMargin, 0);
        }

        // adjust divider margins if needed
        View divider = view.findViewById(R.id.row_divider);
        if (rowMargin != 0 && divider != null && divider.getLayoutParams() != null && divider.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
            params.setMargins(rowMargin, 0, rowMargin, 0);
        }

        // set background
        Drawable background = getRowBackground(context);
        // A null background keeps whatever background the container already has.
        if (background != null) {
            Reflect.setBackground(c, background);
        }

        // apply theme color
        if (detailsMode) {
            applyThemeColors(view, context);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // optionally use a themed context
        LayoutInflater factory = this.activity != null ?
                LayoutInflater.from(this.activity) : LayoutInflater.from(this.context);
        // The theme wrapper is built on the context passed here, not on activity.
        factory = useThemeWrapper ? factory.cloneInContext(new ContextThemeWrapper(context, R.style.RowTheme)) : factory;

        // inflate the view
        View v = factory.inflate(getLayoutId(cursor), parent, false);

        // A null listener leaves any listener already set on the container in place.
        bindRowClick(v, clickListener);

        // create a view holder and bind to view
        createViewHolder(v);
        // Read back by getStoredPosition to detect a recycled view built for another layout.
        // getLayoutId must return the same value for the same cursor row.
        v.setTag(R.id.tag_layout_id, getLayoutId(cursor));

        // return the base view
        return v;
    }

    /**
     * Ensure the section indexer has been correctly assigned
     *
     * @param cursor the new cursor
     */
    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Same ordering as changeCursor. The indexer is ready before the swap notifies observers.
        if (cursor != null) {
            initSectionIndexer(cursor);
        }
        return super.swapCursor(cursor);
    }

    /**
     * Apply details mode adjustments
     *
     * @param view       the view to apply details to
     * @param context    the context
     */
    public void applyThemeColors(View view, Context context) {

        // A true result switches both primary and secondary text to the heading color variants.
        boolean showHeader = shouldShowHeader();

        // apply text color
        applyTextColor((TextView) view.findViewById(R.id.primary_title), context, showHeader);
        applyTextColor((TextView) view.findViewById(R.id.primary_label), context, showHeader);
        applyTextColor((TextView) view.findViewById(R.id.primary_caption), context, showHeader);

        // apply secondary color
        applySecondaryTextColor((TextView) view.findViewById(R.id.secondary_title), context, showHeader);
        applySecondaryTextColor((TextView) view.findViewById(R.id.secondary_label), context, showHeader);
        applySecondaryTextColor((TextView) view.findViewById(R.id.secondary_caption), context, showHeader);
        applySecondaryTextColor((TextView) view.findViewById(R.id.secondary_detail), context, showHeader);
        applySecondaryTextColor((TextView) view.findViewById(R.id.secondary_info), context, showHeader);

        // ensure divider color
        View divider = view.findViewById(R.id.row_divider);
        if (divider != null) {
            Theme.GetColor getColor = Theme.GetColor.create(context);
            getColor.setResource(R.color.row_divider);
            Integer color = getColor.resolve();
            if (color != null) {
                divider.setBackgroundColor(color);
            }
        }
    }

    /**
     * Set the background color of the given row
     *
     * @param c     the root container
     * @param color the color
     */
    protected void setRowBackgroundColor(View c, int color) {
        if (c != null) {
            c.setBackgroundColor(color);
            c.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Helper method to update section header
     *
     * @param context        the context
     * @param r              the row view
     * @param cursor         the cursor at the row's position
     * @param virtualIndexes the candidate header columns
     * @param subtitle       the default header text
     */
    protected void updateSectionHeader(Context context, View r, Cursor cursor, List<String> virtualIndexes, String subtitle) {
        updateSectionHeaderWithFallback(context, r, cursor, virtualIndexes, subtitle, null);
    }

    /**
     * Helper method to update section header
     *
     * @param context            the context
     * @param r                  the row view
     * @param cursor             the cursor at the row's position
     * @param virtualIndexes     the candidate header columns
     * @param prefix             the default header text
     * @param fallbackTextHeader the optional second line of the default header
     */
    protected void updateSectionHeaderWithFallback(Context context, View r, Cursor cursor,
                                                   List<String> virtualIndexes,
                                                   String prefix, String fallbackTextHeader) {

        // show the header
        LinearLayout headerContainer = (LinearLayout) getViewHolder(r).getView(R.id.header_container);

        if (headerContainer != null) {

            // clear a definition if needed
            setVisible(headerContainer, false);
            int position = cursor.getPosition();
            StringBuilder titleBuilder = new StringBuilder();

            // Attempt to build section header from virtual header columns,
            // the first column with a non-empty value gives the title
            int titleIndex = buildHeaderTitleAndIndex(cursor, titleBuilder, virtualIndexes);


            // Position 0 always counts as a new group. Later rows get a header only when a title
            // column was found and the title differs from the previous row's.
            boolean changed = true;
            // first position - always use a header item
            if (position > 0) {
                changed = false;
                if (titleIndex > -1) {
                    // Compares against the previous row, then moves the cursor back so the
                    // caller's position is unchanged.
                    cursor.moveToPosition(position - 1);
                    StringBuilder previousTitleBuilder = new StringBuilder();
                    buildHeaderTitleAndIndex(cursor, previousTitleBuilder, virtualIndexes);
                    changed = !previousTitleBuilder.toString().equals(titleBuilder.toString());
                    cursor.moveToPosition(position);
                }
            }


            // check if we need to display separator
            if (changed) {

                // add group separator if a new group
                headerContainer.removeAllViews();

                // add header - subtitle -or- fallback to default text header
                if (!TextUtils.isEmpty(titleBuilder)) {

                    // initiate the builder
                    ViewUtil.MakeSectionHeaderItem builder = ViewUtil.MakeSectionHeaderItem.fromText(context, titleBuilder.toString());
                    builder.setSidePadding(rowMargin);

                    if (detailsMode) {
                        builder.setSubtitle("details_");
                        builder.setTopMargin(context.getResources().getDimensionPixelSize(R.dimen.section_header_top_margin));
                    }

                    View headerView = builder.build();
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    headerContainer.addView(headerView, p);

                    setVisible(headerContainer, true);
                }

                // add the header
                else if (position <= 0 && !TextUtils.isEmpty(prefix)) {

                    // handle the subtitle
                    View headerView;

                    // A non-empty fallback text makes this a two-line header of prefix and
                    // fallback text, instead of the builder header.
                    if (!TextUtils.isEmpty(fallbackTextHeader)) {
                        headerView = ViewUtil.createTitleSubtitleView(context, prefix, fallbackTextHeader);
                    }

                    // use the default header
                    else {

                        // initiate the builder
                        ViewUtil.MakeSectionHeaderItem builder = ViewUtil.MakeSectionHeaderItem.fromText(context, prefix);
                        builder.setSidePadding(rowMargin);

                        if (detailsMode) {
                            builder.setSubtitle("details_");
                            builder.setTopMargin(context.getResources().getDimensionPixelSize(R.dimen.section_header_top_margin));
                        }

                        // build the view
                        headerView = builder.build();
                    }

                    // create the view separately
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    headerContainer.addView(headerView, p);
                    setVisible(headerContainer, true);
                }
            }
        }
    }

    /**
     * Helper method to show section header
     *
     * @param context    the context
     * @param itemView the item to show header on
     * @param cursor     the cursor at the item's position
     * @param subtitle   the subtitle
     */
    protected void showSectionHeader(Context context, View itemView, Cursor cursor, String subtitle) {

        // show the header
        LinearLayout header = (LinearLayout) getViewHolder(itemView).getView(R.id.header_container);
        if (header == null) {
            return;
        }

        // remove first - then populate
        header.removeAllViews();
        int position = cursor.getPosition();

        // Only the first row gets this header.
        if (position <= 0 && !TextUtils.isEmpty(subtitle)) {
            // get the header view
            ViewUtil.MakeSectionHeaderItem builder = ViewUtil.MakeSectionHeaderItem.fromText(context, subtitle);
            builder.setSidePadding(rowMargin);

            if (detailsMode) {
                builder.setSubtitle("details_");
            }

            View headerView = builder.build();
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            header.addView(headerView, p);
            setVisible(header, true);
        }

    }


    /**
     * Does nothing by default.
     */
    @Override
    public void onFileResult(String accessKey, File file, String filePath, boolean cached) {
        // OVERRIDE
    }

    /**
     * Get the layout id for the row at the cursor's position
     *
     * @param cursor the cursor
     * @return the layout id
     */
    protected abstract int getLayoutId(Cursor cursor);

    /**
     * Get the row background
     *
     * @param context the context
     * @return the background drawable
     */
    protected Drawable getRowBackground(Context context) {
        if (detailsMode) {
            return Theme.getDrawableById(context, R.drawable.details_row_bg);
        }
        return Theme.getDrawableById(context, R.drawable.row_bg);
    }

    /**
     * Find the row container
     *
     * @param view the row view
     * @return the container, or the view itself
     */
    protected View findRowContainer(View view) {
        View c = view.findViewById(R.id.row_container);
        if (c != null) {
            return c;
        }
        return view;
    }

    /**
     * Get the layout id stored on the view
     *
     * @param convertView the view
     * @return the stored layout id, or 0
     */
    protected int getStoredPosition(View convertView) {
        Object object = convertView.getTag(R.id.tag_layout_id);
        if (object != null) {
            // This is a layout id despite the method name. Any tag other than an Integer throws
            // here.
            return (Integer) object;
        }
        return 0;
    }

    /**
     * Override to show heading background
     */
    protected boolean shouldShowHeader() {
        return false;
    }

}
