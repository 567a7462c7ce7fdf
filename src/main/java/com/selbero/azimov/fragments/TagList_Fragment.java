/*
 * Lists the items for one tag, handing loading to a TagListController built from the navigation
 * serial and this fragment's LoaderManager.
 */
package com.selbero.azimov.fragments;

import androidx.loader.app.LoaderManager;

import com.selbero.azimov.controllers.TagListController;
import com.selbero.azimov.interfaces.TagFragmentController;
import com.selbero.azimov.pojo.TagImpl;

/**
 * List of items with a specific tag
 */
public class TagList_Fragment extends AbsTagList_Fragment {

    @Override
    protected TagFragmentController createTagController() {
        String serial = getNav().getSerial();
        return new TagListController(LoaderManager.getInstance(this),
                new TagImpl(serial), this);
    }

}
