/*
 * A pull-to-refresh list: the constructor inflates a layout holding a ListView, a FrameLayout for
 * the empty view and a ProgressBar, then adds it as this layout's child and sets the spinner's
 * four colours. The progress bar shows from inflation until the first setAdapter call hides it.
 * canChildScrollUp tells the parent whether a downward pull should start a refresh, and the
 * disabled flag blocks that. onMeasure lets the widget sit inside a scroll view by sizing itself
 * to the list's rows.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selbero.azimov.R;

public class SwipeRefreshListView extends SwipeRefreshLayout {

    private FrameLayout emptyContainer;
    private ListView listView;
    private ProgressBar progressBar;

    /**
     * When true, canChildScrollUp always reports the list as scrollable, so a pull never starts a
     * refresh.
     */
    private boolean disabled = false;

	public SwipeRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
        init();
	}

	private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }
	
	private void initViews() {
		
		// Inflated with no parent; it is added to this layout only after its child views are
		// looked up.
		RelativeLayout layout = (RelativeLayout) View.inflate(getContext(), R.layout.swipe_refresh_list_view, null);
        listView = layout.findViewById(R.id.listView);

        emptyContainer = layout.findViewById(R.id.emptyView);
        progressBar = layout.findViewById(R.id.progressBar);

        // The list shows emptyContainer in place of its rows when the adapter has no items.
        getListView().setEmptyView(emptyContainer);

        addView(layout);
	}
	
    private void init() {

        initViews();

        setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In a scroll view (no height given) the refresh layout would take only its minHeight,
        // cutting off the rows below it: it then takes the height of the list's rows, at least its
        // minHeight (which an empty list's empty view keeps).
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                && listView.getVisibility() != View.GONE) {
            // Example: a 1080px width spec with 16px side padding measures the list at exactly
            // 1048px; Math.max keeps the size from going negative when padding exceeds the width.
            int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            listView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            // Example: rows measuring 600px plus 8px top and bottom padding give 616px; with a
            // 800px minimum height, 800 is used.
            int rows = listView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    Math.max(getSuggestedMinimumHeight(), rows), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean canChildScrollUp() {
        if (disabled){
            return true;
        }
        // Only a list with laid-out children can be away from the top: either the first visible
        // row is past position 0, or row 0 is scrolled above the list's top padding. An empty list
        // returns false, so the pull is allowed.
        if (listView.getChildCount() > 0) {
            return (listView.getFirstVisiblePosition() > 0
                    || listView.getChildAt(0).getTop() < listView.getPaddingTop());
        }
        return false;
    }

    public Adapter getAdapter() {
        return listView.getAdapter();
    }
    
    public int getCount(){
    	return listView.getCount();
    	
    }

    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }

    public ListView getListView() {
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
    	try {
    		// Runs before the adapter is attached, so the spinner hides even if setAdapter throws.
    		hideProgress();
            listView.setAdapter(adapter);
    	} catch (IllegalStateException ex) {}
    	
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setEmptyView(View view) {
        // Views are added inside the container, so repeated calls stack them rather than replace
        // the earlier one.
        emptyContainer.addView(view);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setSelection(int position) {
        listView.setSelection(position);
    }
}
