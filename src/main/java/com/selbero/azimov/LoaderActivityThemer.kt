package com.selbero.azimov

import androidx.appcompat.app.AppCompatActivity
import com.pritelor.core.activity.theme.ActivityThemer
import com.pritelor.core.activity.theme.LoaderActivityTheme

/**
 * Themer for the loader activity.
 */
class LoaderActivityThemer(activity: AppCompatActivity) : ActivityThemer(activity, LoaderActivityTheme(activity))
