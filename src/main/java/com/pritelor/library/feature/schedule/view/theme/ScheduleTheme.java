/*
 * Implementations resolve the schedule's colours, text sizes, gradient settings and day indicator
 * drawable into the abstract getters. The default methods keep no state: each one forwards to a
 * single abstract getter, or returns a fixed Typeface style constant. An implementation overrides
 * a default only to give that part its own value instead of the shared one.
 */
package com.pritelor.library.feature.schedule.view.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;


/**
 * The schedule's colours, sizes and drawables, resolved by {@link #applyTheme(Context)}. The
 * default methods give the parts of the screen (tabs, gaps, sections, empty views) the matching
 * day selector and section colours.
 */
public interface ScheduleTheme {

    void applyTheme(Context context);

    int getSelectedDayTextColor();

    int getSectionHeaderColor();

    int getDefaultTextColor();

    int getSelectorIndicatorColor();

    int getSelectorBackgroundColor();

    int getGradientAngle();

    int getGradientType();

    int getGradientStyle();

    int[] getGradientColors();

    int getDaySelectorColor();

    int getDayHeaderTextColor();

    int getDayBackgroundColor();

    int getDayTextSize();

    int getHeaderTextSize();

    int getMonthTextSize();

    int getDayOfWeekTextSize();

    int getDayOfWeekTextColor();

    int getDayOfWeekBackgroundColor();

    ColorStateList getDayOfWeekColorStateList();

    int getDayOfMonthTextSize();

    int getDayOfMonthTextColor();

    int getDayOfMonthBackgroundColor();

    ColorStateList getDayOfMonthColorStateList();

    int[] getDayIndicatorColors();

    int getTodayColor();

    Drawable createDaySelectorIndicatorBackground();

    // Day selector and tabs

    default int getDaySelectorBackgroundColor() {
        // The day selector background is the same colour as getDaySelectorColor.
        return getDaySelectorColor();
    }

    default Drawable getDayOfMonthBackground() {
        // This calls the factory on every call instead of holding one Drawable. Whether each call
        // returns a fresh instance depends on the implementation.
        return createDaySelectorIndicatorBackground();
    }

    default int getTabTextColor() {
        return getDefaultTextColor();
    }

    default int getTabSelectedTextColor() {
        // The selected tab text, the tab indicator, icon tints, gap borders and actions, and empty
        // view icons all share the selector indicator colour.
        return getSelectorIndicatorColor();
    }

    default int getTabIndicatorColor() {
        return getSelectorIndicatorColor();
    }

    default int getTabBackgroundColor() {
        return getDayBackgroundColor();
    }

    default int getTabContainerBackgroundColor() {
        return getDayBackgroundColor();
    }

    default int getDividerColor() {
        return getSectionHeaderColor();
    }

    // Session rows

    default int getTextStyle() {
        // These are Typeface style constants for setTypeface, not colours.
        return Typeface.NORMAL;
    }

    default int getTitleStyle() {
        return Typeface.BOLD;
    }

    default int getTitleTextColor() {
        return getDefaultTextColor();
    }

    default int getIconTintColor() {
        return getSelectorIndicatorColor();
    }

    default int[] featuredSessionGradientColors() {
        return getGradientColors();
    }

    default int[] recommendationGradientColors() {
        // The recommendation gradient reuses the day indicator colours rather than the featured
        // session gradient.
        return getDayIndicatorColors();
    }

    // Section headers: the gradient's two stops

    default int getSectionGradientStartColor() {
        int[] colors = getGradientColors();
        // With an empty gradient array, the start stop falls back to the plain section header
        // colour. For example, {} gives getSectionHeaderColor(), while {A} and {A, B} both give A.
        return colors.length > 0 ? colors[0] : getSectionHeaderColor();
    }

    default int getSectionGradientEndColor() {
        int[] colors = getGradientColors();
        // With fewer than two colours, the end equals the start, so the header is flat. For
        // example, {A} runs from A to A, and {} runs from the header colour to the header colour.
        // Any colours after the second are ignored.
        return colors.length > 1 ? colors[1] : getSectionGradientStartColor();
    }

    default int getSectionDrawableColor() {
        return getSelectedDayTextColor();
    }

    default int getSectionTitleTextColor() {
        return getDayHeaderTextColor();
    }

    // My Agenda gaps

    default int getGapBackgroundColor() {
        // Gap cells use the day background colour, and all three of their text colours follow the
        // default text colour.
        return getDayBackgroundColor();
    }

    default int getGapBorderColor() {
        return getSelectorIndicatorColor();
    }

    default int getGapTimeTextColor() {
        return getDefaultTextColor();
    }

    default int getGapTitleTextColor() {
        return getDefaultTextColor();
    }

    default int getGapSubtitleTextColor() {
        return getDefaultTextColor();
    }

    default int getGapActionTextColor() {
        return getSelectorIndicatorColor();
    }

    // Empty views

    default int emptyViewIconColor() {
        return getSelectorIndicatorColor();
    }
}
