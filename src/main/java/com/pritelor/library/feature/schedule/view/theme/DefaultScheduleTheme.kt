/*
 * Holds every colour, size, gradient and drawable that the schedule views read through
 * ScheduleTheme, filled in one pass by applyTheme from a Context. applyTheme takes each value
 * either straight from a resource or via resolveColor, where a cached theme override wins, and
 * stores it through an open setter. The getters return the stored fields. Later steps read earlier
 * results back through getters. So the primary, header, selected-day-background and week-header
 * colours must be stored before the indicator drawable and the two ColorStateLists are built.
 */
package com.pritelor.library.feature.schedule.view.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import com.pritelor.library.feature.schedule.R
import com.selbero.azimov.model.Theme

open class DefaultScheduleTheme : ScheduleTheme {
    /**
     * The Int fields hold 0 and the arrays are empty until applyTheme or a setter runs.
     */
    private var sectionHeaderColor: Int = 0
    private var gradientStyle: Int = 0
    private var gradientType: Int = 0
    private var defaultTextColor: Int = 0
    private var daySelectorColor: Int = 0
    private var primaryColor: Int = 0
    private var todayColor: Int = 0
    /**
     * These lateinit fields throw UninitializedPropertyAccessException if their getters run before
     * applyTheme or the matching setter.
     */
    private lateinit var daySelectorDayOfWeekColorStateList: ColorStateList
    private lateinit var daySelectorDayOfMonthColorStateList: ColorStateList
    private var dayOfWeekTextColor: Int = 0
    private var dayOfMonthTextColor: Int = 0
    private var dayOfMonthBackgroundColor: Int = 0
    private var dayOfWeekBackgroundColor: Int = 0
    private var selectedDayTextColor: Int = 0
    private var dayHeaderTextColor: Int = 0
    private var headerColor: Int = 0
    private var weekHeaderTextColor: Int = 0
    private var selectedDayBackgroundColor: Int = 0
    private lateinit var daySelectorIndicatorBackgroundLocal: Drawable
    private var selectorIndicatorColor: Int = 0
    private var selectorBackgroundColor: Int = 0
    private var headerTextSize: Int = 0
    private var monthTextSize: Int = 0
    private var dayOfMonthTextSize: Int = 0
    private var dayBackgroundColor: Int = 0
    private var dayTextSize: Int = 0
    private var dayOfWeekTextSize: Int = 0
    private var gradientAngle: Int = 0
    private var gradientColors: IntArray = IntArray(0)
    private var dayIndicatorColors: IntArray = IntArray(0)

    override fun getSelectedDayTextColor(): Int = selectedDayTextColor

    // A themed override for the resource wins, then the given fallback, then the resource color itself
    protected open fun resolveColor(context: Context, attrResId: Int, secondary: Int?): Int {
        val key = Theme.getResourceName(attrResId)
        val cachedOrSecondary = Theme.getCachedColor(context, key, false) ?: secondary
        return cachedOrSecondary ?: Theme.getColor(context, attrResId)
    }

    /**
     * applyTheme reads this open getter back when tinting the indicator and building both state
     * lists, so an override changes those results too.
     */
    open fun getPrimaryColor(): Int = primaryColor

    protected open fun getHeaderColor(): Int = headerColor

    protected open fun getSelectedDayBackgroundColor(): Int = selectedDayBackgroundColor

    protected open fun getWeekHeaderTextColor(): Int = weekHeaderTextColor

    /**
     * Throws if read before a background has been set, because the backing field is lateinit.
     */
    protected open fun getDaySelectorIndicatorBackground(): Drawable = daySelectorIndicatorBackgroundLocal

    open fun setDefaultTextColor(value: Int) { defaultTextColor = value }

    open fun setDayBackgroundColor(value: Int) { dayBackgroundColor = value }

    open fun setSelectorBackgroundColor(value: Int) { selectorBackgroundColor = value }

    open fun setSelectorIndicatorColor(value: Int) { selectorIndicatorColor = value }

    open fun setDayOfMonthTextSize(value: Int) { dayOfMonthTextSize = value }

    open fun setHeaderTextSize(value: Int) { headerTextSize = value }

    open fun setMonthTextSize(value: Int) { monthTextSize = value }

    open fun setDaySelectorColor(value: Int) { daySelectorColor = value }

    open fun setPrimaryColor(value: Int) { primaryColor = value }

    protected open fun setHeaderColor(value: Int) { headerColor = value }

    protected open fun setSelectedDayBackgroundColor(value: Int) { selectedDayBackgroundColor = value }

    protected open fun setWeekHeaderTextColor(value: Int) { weekHeaderTextColor = value }

    open fun setDayOfMonthColorStateList(value: ColorStateList) { daySelectorDayOfMonthColorStateList = value }

    open fun setDayOfWeekColorStateList(value: ColorStateList) { daySelectorDayOfWeekColorStateList = value }

    open fun setTodayColor(value: Int) { todayColor = value }

    protected open fun setDaySelectorIndicatorBackground(value: Drawable) { daySelectorIndicatorBackgroundLocal = value }

    open fun setDayHeaderTextColor(value: Int) { dayHeaderTextColor = value }

    open fun setDayIndicatorColors(value: IntArray) { dayIndicatorColors = value }

    open fun setGradientColors(value: IntArray) { gradientColors = value }
    override fun getDefaultTextColor(): Int = defaultTextColor

    open fun setDayTextSize(value: Int) { dayTextSize = value }

    override fun getSelectorIndicatorColor(): Int = selectorIndicatorColor

    open fun setDayOfWeekTextSize(value: Int) { dayOfWeekTextSize = value }

    /**
     * Every value goes through an open setter, so a subclass overriding a setter or getter sees or
     * replaces it. Order matters: each getter used below must already hold its final value when it
     * is read.
     */
    override fun applyTheme(context: Context) {
        // Both overrides are looked up once by name and may be null. They are passed only as
        // fallbacks into resolveColor, where a cached colour for the specific resource still wins.
        // Week-header, primary, day-of-week text, day-of-month background and selector colours
        // fall back to secondary. The day-header text and the gradient and indicator colours fall
        // back to primary.
        val primary = Theme.getCachedColor(context, "schedule_v2_primary_color", false)
        val secondary = Theme.getCachedColor(context, "schedule_v2_secondary_color", false)
        // Plain Theme.getColor calls like this one consult neither cached override.
        setDaySelectorColor(Theme.getColor(context, R.color.K))
        setWeekHeaderTextColor(resolveColor(context, R.color.P, secondary))
        setSelectedDayBackgroundColor(Theme.getColor(context, R.color.O))
        // Example: with no cached entry for R.color.M but a cached secondary colour, the primary
        // colour becomes that secondary value. With neither, it is the R.color.M resource colour.
        setPrimaryColor(resolveColor(context, R.color.M, secondary))
        setHeaderColor(Theme.getColor(context, R.color.N))
        setTodayColor(Theme.getColor(context, R.color.L))
        setDayOfWeekTextColor(resolveColor(context, R.color.e0, secondary))
        setDayOfMonthTextColor(Theme.getColor(context, R.color.f0))
        setDayOfMonthBackgroundColor(resolveColor(context, R.color.d0, secondary))
        setDayOfWeekBackgroundColor(Theme.getColor(context, R.color.b0))
        setSelectedDayTextColor(Theme.getColor(context, R.color.c0))
        setDayHeaderTextColor(resolveColor(context, R.color.Q, primary))
        // The tint reads the primary colour stored a few lines above. When no named drawable is
        // found, a transparent ColorDrawable stands in, so the selected state still has a
        // drawable.
        val drawable =
            Theme.getDrawable("schedule_v2_day_pager_selected", true)?.apply { setTint(getPrimaryColor()) } ?: ColorDrawable(Color.TRANSPARENT)
        // Only the selected state gets an entry, so unselected indicators draw nothing.
        setDaySelectorIndicatorBackground(StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), drawable)
        })
        // ColorStateList takes the first state set that matches, so the order is: selected, then
        // disabled, then R.attr.a, then enabled. Example: a view that is both selected and enabled
        // gets the primary colour, not the week-header colour.
        setDayOfWeekColorStateList(
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf(R.attr.a),
                    intArrayOf(android.R.attr.state_enabled)
                ),
                intArrayOf(
                    getPrimaryColor(),
                    getSelectedDayBackgroundColor(),
                    getPrimaryColor(),
                    getWeekHeaderTextColor()
                )
            )
        )
        // Same state order as the day-of-week list. Here a selected day gets the header colour
        // instead of the primary colour.
        setDayOfMonthColorStateList(
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf(R.attr.a),
                    intArrayOf(android.R.attr.state_enabled)
                ),
                intArrayOf(
                    getHeaderColor(),
                    getSelectedDayBackgroundColor(),
                    getPrimaryColor(),
                    getWeekHeaderTextColor()
                )
            )
        )
        // Two gradient stops, R.color.T then R.color.U. Each can be overridden, otherwise each
        // falls back to the cached primary colour.
        setGradientColors(
            intArrayOf(
                resolveColor(context, R.color.T, primary),
                resolveColor(context, R.color.U, primary)
            )
        )
        // Indicator colours are built the same way from R.color.R and R.color.S.
        setDayIndicatorColors(
            intArrayOf(
                resolveColor(context, R.color.R, primary),
                resolveColor(context, R.color.S, primary),
            )
        )
        setSelectorIndicatorColor(resolveColor(context, R.color.f, secondary))
        setSelectorBackgroundColor(resolveColor(context, R.color.e, secondary))
        setHeaderTextSize(Theme.getColor(context, R.color.h))
        setMonthTextSize(Theme.getColor(context, R.color.i))
        setDayOfMonthTextSize(Theme.getColor(context, R.color.g))
        setDayBackgroundColor(Theme.getColor(context, R.color.d))
        setDayTextSize(Theme.getColor(context, R.color.W))
        setDayOfWeekTextSize(Theme.getColor(context, R.color.X))
        // Unlike its neighbours, this call takes a theme key with R.integer.b passed alongside,
        // and no Context.
        setGradientAngle(Theme.getIntOrResource("schedule_v2_section_header_bg_color_gradient_angle", R.integer.b))
        setSectionHeaderColor(Theme.getColor(context, R.color.Y))
        setGradientStyle(Theme.getIntResource(R.integer.d))
        setGradientType(Theme.getIntResource(R.integer.c))
        // Nothing in applyTheme reads the default text colour back, so its place in the sequence
        // does not matter.
        setDefaultTextColor(Theme.getColor(context, R.color.c))
    }

    open fun setGradientAngle(value: Int) { gradientAngle = value }
    override fun getGradientAngle(): Int = gradientAngle

    open fun setSectionHeaderColor(value: Int) { sectionHeaderColor = value }

    override fun getDayOfMonthTextColor(): Int = dayOfMonthTextColor

    open fun setGradientType(value: Int) { gradientType = value }

    override fun getDaySelectorColor(): Int = daySelectorColor

    open fun setGradientStyle(value: Int) { gradientStyle = value }

    override fun getDayOfWeekTextSize(): Int = dayOfWeekTextSize

    open fun setDayOfWeekBackgroundColor(value: Int) { dayOfWeekBackgroundColor = value }

    override fun getSelectorBackgroundColor(): Int = selectorBackgroundColor

    open fun setSelectedDayTextColor(value: Int) { selectedDayTextColor = value }

    override fun getSectionHeaderColor(): Int = sectionHeaderColor

    open fun setDayOfMonthBackgroundColor(value: Int) { dayOfMonthBackgroundColor = value }

    override fun getDayHeaderTextColor(): Int = dayHeaderTextColor

    open fun setDayOfWeekTextColor(value: Int) { dayOfWeekTextColor = value }

    override fun getDayOfWeekTextColor(): Int = dayOfWeekTextColor

    open fun setDayOfMonthTextColor(value: Int) { dayOfMonthTextColor = value }

    override fun getDayBackgroundColor(): Int = dayBackgroundColor

    override fun getDayTextSize(): Int = dayTextSize

    override fun getGradientType(): Int = gradientType

    override fun getMonthTextSize(): Int = monthTextSize

    override fun getDayOfMonthBackgroundColor(): Int = dayOfMonthBackgroundColor

    override fun getDayOfWeekColorStateList(): ColorStateList = daySelectorDayOfWeekColorStateList

    override fun getGradientStyle(): Int = gradientStyle

    override fun getDayIndicatorColors(): IntArray = dayIndicatorColors

    override fun getDayOfMonthColorStateList(): ColorStateList = daySelectorDayOfMonthColorStateList

    override fun getDayOfMonthTextSize(): Int = dayOfMonthTextSize

    override fun getHeaderTextSize(): Int = headerTextSize

    override fun getDayOfWeekBackgroundColor(): Int = dayOfWeekBackgroundColor

    override fun getTodayColor(): Int = todayColor

    /**
     * Each call builds a fresh Drawable from the stored background's constant state, so every view
     * gets its own instance. It returns null when the drawable has no constant state, and throws
     * if no background has been set yet.
     */
    override fun createDaySelectorIndicatorBackground(): Drawable? =
        getDaySelectorIndicatorBackground().constantState?.newDrawable()

    override fun getGradientColors(): IntArray = gradientColors
}
