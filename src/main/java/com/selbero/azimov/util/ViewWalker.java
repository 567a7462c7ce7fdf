package com.selbero.azimov.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Walks a view and every view below it, depth first, handing each to a visitor.
 */
public class ViewWalker {

    /**
     * Visits the views of a walk.
     */
    public interface ViewVisitor {
        void visit(View v);
    }

    /**
     * Visit the view, then its children (in order) and their descendants.
     */
    public void walk(View view, ViewVisitor visitor) {
        if (view == null) {
            return;
        }
        visitor.visit(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(group.getChildAt(i), visitor);
            }
        }
    }
}
