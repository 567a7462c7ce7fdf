/*
 * Maps the price filter codes -1, 0 and 1 to localized labels, lists them in that order, and keeps
 * the chosen code under one key in the default prefs.
 */
package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.R;

import java.util.ArrayList;

/**
 * Price filter values, their labels and the stored selection.
 */
public class Price {

    /**
     * Any value other than -1, 0 or 1 falls through the switch and returns null.
     */
    public static String getLabel(Context context, int value) {
        String label = null;

        switch (value) {
            case -1:
                label = context.getString(R.string.price_all);
                break;

            case 0:
                label = context.getString(R.string.price_free);
                break;

            case 1:
                label = context.getString(R.string.price_paid);
                break;
        }

        return label;

    }

    public static ArrayList<Integer> getValues() {
        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(-1);
        arrayList.add(0);
        arrayList.add(1);

        return arrayList;
    }

    /**
     * Defaults to -1 (the "all" label) when nothing was stored yet.
     */
    public static int getSelected(Context context) {
        return Prefs.getDefault().getInt2("com.selbero.azimov.model.Price.SELECTED", -1);
    }

    /**
     * Stores the id without a range check, so a value outside getValues gets a null label.
     */
    public static void setSelected(Context context, int id) {
        Prefs.getDefault().putInt2("com.selbero.azimov.model.Price.SELECTED", id);
    }

}
