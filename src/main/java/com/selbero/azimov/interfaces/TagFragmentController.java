package com.selbero.azimov.interfaces;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * Controls a tag list screen: its adapter, its header, its empty view and its bottom bar.
 *
 * The tag list controller and the matches controller name some members in two ways; each pair
 * answers through the one its implementer declares.
 */
public interface TagFragmentController extends LifeCycleObserver {

    BaseAdapter getAdapter();

    /**
     * (Re)load the tags.
     */
    default void loadTags() {
    }

    default void configureBottomBar(BottomBarView view) {
        setBottomBar(view);
    }

    default void setBottomBar(BottomBarView view) {
        configureBottomBar(view);
    }

    /**
     * Fill the list's header group.
     */
    default void populateHeader(ViewGroup list) {
        bindTo(list);
    }

    default void bindTo(ViewGroup holder) {
        populateHeader(holder);
    }

    /**
     * The view shown when the list is empty.
     */
    default View getFooter() {
        return createView();
    }

    default EmptyView createView() {
        View footer = getFooter();
        return footer instanceof EmptyView ? (EmptyView) footer : null;
    }

    default boolean shouldShowHeader() {
        return true;
    }

    default void register() {
    }

    default void unregister() {
    }

    default void onSaveState(Bundle outState) {
    }

    default void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    default void onSaveInstanceState(Bundle outState) {
        onSaveState(outState);
    }

    @Override
    default void onRestoreInstanceState(Bundle savedInstanceState) {
        onRestoreState(savedInstanceState);
    }

    /**
     * Release what the controller holds; it is not used afterwards.
     */
    default void release() {
    }
}
