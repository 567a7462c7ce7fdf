package com.pritelor.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes over a view: the keyboard counts as open when the
 * visible part of the window is shorter than the view's root by more than a quarter of it.
 */
public class KeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Receives each change of the keyboard's visibility.
     */
    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    private final View rootView;
    private SoftKeyboardToggleListener listener;
    private Boolean keyboardVisible = null;

    public KeyboardListener(View view, Activity activity, SoftKeyboardToggleListener listener) {
        this.rootView = activity.getWindow() != null
            ? activity.getWindow().getDecorView().getRootView()
            : view.getRootView();
        this.listener = listener;
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = rootView.getHeight();
        if (rootHeight == 0) {
            return;
        }
        boolean visibleNow = rootHeight - visible.height() > rootHeight / 4;
        // Only changes are reported; the first layout reports the starting state.
        if (keyboardVisible == null || keyboardVisible != visibleNow) {
            keyboardVisible = visibleNow;
            if (listener != null) {
                listener.onToggleSoftKeyboard(visibleNow);
            }
        }
    }

    /**
     * Stops listening; no change is reported afterwards.
     */
    public void release() {
        listener = null;
        if (rootView.getViewTreeObserver().isAlive()) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
