/*
 * Pools views in stacks keyed by layout id so callers can reuse one instead of creating it; obtain
 * returns the most recently recycled view, or null when none is pooled.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.util.SparseArray;
import android.view.View;

import java.util.Stack;

public class ViewRecycler<T extends View> {
    SparseArray<Stack<T>> pools = new SparseArray<>();

    public T obtain(int layout) {
        Stack<T> pool = pools.get(layout);
        if (pool == null || pool.isEmpty()) {
            return null;
        }

        return pool.pop();
    }

    public void recycle(int layoutId, T view) {
        Stack<T> pool = pools.get(layoutId);
        if (pool == null) {
            pool = new Stack<>();
            pools.put(layoutId, pool);
        }

        pool.add(view);
    }
}
