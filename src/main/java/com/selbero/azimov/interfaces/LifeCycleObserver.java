package com.selbero.azimov.interfaces;

import android.os.Bundle;

/**
 * Receives the life cycle of the fragment (or activity) it is registered with. Every callback does
 * nothing unless the observer overrides it.
 */
public interface LifeCycleObserver {

    /**
     * The life cycle states an observer is notified of.
     */
    enum ViewStates {
        create,
        start,
        resume,
        pause,
        stop,
        save,
        restore,
        destroy
    }

    default void onCreate(Bundle savedInstanceState) {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    default void onSaveInstanceState(Bundle outState) {
    }

    default void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * @return true when the observer handled the back press
     */
    default boolean onBackPressed() {
        return false;
    }
}
