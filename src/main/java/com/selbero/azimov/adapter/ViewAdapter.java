/*
 * Shows a list of views that callers supply instead of views built from cursor rows. getView
 * returns the stored view at each position. getCount reports the list size, or zero once disable
 * has been called.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Helper class that represents a list of views to the user/adapter
 */
public class ViewAdapter extends RowAdapter {
    
    private boolean disabled = false;
    
    public ViewAdapter(Context context) {
        super(context, null, null);
    }
    
    private ArrayList<View> views = new ArrayList();
    
    /**
     * Add a view
     * @param v 
     */
    public void addView(View v) {
        this.addViewAndNotify(v, /*Notify*/ true);
    }
    
    /**
     * Adds a view
     * @param v 
     */
    public void addViewAndNotify(View v, boolean notify) {
        // Null views are dropped, so the list never holds null.
        if(v == null) return;
        this.views.add(v);
        // Passing false lets callers add several views and notify once afterwards.
        if(notify) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        
        if(this.disabled) {
            return 0;
        }
        
        return this.views.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup vg) {
        // The recycled view is ignored, and each position returns the same stored instance.
        return this.views.get(i);
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor); 
    }

    @Override
    protected int getLayoutId(Cursor c) {
        return 0;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup vg) {
        return null;
    }

    /**
     * Disable this adapter
     */
    public void disable() {
        // No method here clears the flag, so the adapter stays empty from this point on.
        this.disabled = true;
    }

}
