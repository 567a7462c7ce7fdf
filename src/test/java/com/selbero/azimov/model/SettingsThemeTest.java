package com.selbero.azimov.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.appdatabase.AppSettings;
import com.pritelor.config.CONFIG;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.settings.StringSetting;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.services.Attendees;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The settings and the theme come from the event database: Themer's screen background (colour "w") is the database's. */
@RunWith(AppTestRunner.class)
public class SettingsThemeTest {

    @Test
    public void settingsAndThemeAreReadFromTheEventDatabase() throws Exception {
        FragmentActivity main = Attendees.open("/schedule");
        assertEquals("Azimov Demo Summit", Settings.getString("INFO_app_name"));
        assertFalse(CONFIG.isMapsUsePackaged()); // 1 by default, 0 in the event database

        // what Themer sets as a screen's background
        Drawable background = Theme.DrawableBuilder.create(main).setResource(R.color.w).build();
        assertTrue("background " + background, background instanceof ColorDrawable);
        assertEquals(Color.parseColor("#FFF8E1"), ((ColorDrawable) background).getColor());
    }

    /** A key that the event's app settings lack gives the caller's default, as with the other setting types. */
    @Test
    public void aKeyMissingFromTheAppSettingsGivesTheDefault() {
        AppSettings appSettings = new AppSettings(Product.getInstance().getAppComponent(AppInfoProvider.class));
        assertEquals("x", new StringSetting(RuntimeEnvironment.getApplication(), null, appSettings).fromAppDatabase("NO_SUCH_KEY", "x").getValue());
    }
}
