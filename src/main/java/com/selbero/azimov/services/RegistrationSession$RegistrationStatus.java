package com.selbero.azimov.services;

import android.graphics.drawable.Drawable;

/**
 * A simple class to showcase the registration status to the user
 */
public class RegistrationSession$RegistrationStatus {

    /**
     * Every field stays null until a caller assigns it.
     */
    public String text = null;
    public Integer count = null;
    public Drawable icon = null;
    public Drawable secondaryIcon = null;
}
