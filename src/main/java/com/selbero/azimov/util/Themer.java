package com.selbero.azimov.util;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;

import java.util.Locale;

/**
 * Class that helps theme the app with a theme
 * 
 * 
 */
public class Themer {

    /**
     * Upper-cases the string in the US locale
     * @param activityName
     * @return the upper-cased string, or null if null was passed
     */
    public static String toUpper(String activityName) {
        if (activityName != null) {
            // Locale.US keeps the result independent of the device locale, where some languages
            // map letters such as i differently.
            return activityName.toUpperCase(Locale.US);
        }

        return null;
    }
    
	// Instance of the themer
	private static Themer instance;
	/**
	 * Gets an instance of the themer
	 * 
	 * @return a themer object
	 */
	private static Themer getInstance() {
		// Created lazily on first use and kept for the life of the process.
		if (instance == null) {
			instance = new Themer();
		}

		return instance;
	}

	public static void applyTheme(Fragment fragment) {
		getInstance().applyThemeTo(fragment);
	}

	/**
	 * Applies any theme to the fragment passed as necessary
	 * 
	 * @param fragment
	 */
	private void applyThemeTo(Fragment fragment) {
		// Get the view and apply a view colour to the back
		View itemView = fragment.getView();

		// Set the background
		Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(fragment.getContext());
		// Every fragment gets the same colour resource w as its background.
		builder.setResource(R.color.w);

		// Set the drawable builder
		Reflect.setBackground(itemView, builder.build());
	}

	/**
	 * Private so instances only come from getInstance.
	 */
	private Themer() {

	}
}
