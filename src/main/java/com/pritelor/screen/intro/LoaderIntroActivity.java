package com.pritelor.screen.intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.core.activity.theme.ActivityThemer;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.ScreenHelper;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Util;

/**
 * Activity showing the startup {@link Intro} pages
 */
public class LoaderIntroActivity extends AppCompatActivity
{
    // The activity themer
    private ActivityThemer activityThemer;

    // Dialog controller
    private DialogController dialogController;

    // Indicate that the login has been replaced
    private boolean loginReplaced;

    /**
     * Apply a theme based on the used nav item
     */
    private void applyThemeFromNav()
    {
        // Check for null
        if (null == getSupportActionBar() || null == getSupportActionBar().getTitle())
        {
            return;
        }

        // The title comes from the "/intro" nav entry; an empty title leaves the current one.
        String navTitle = ScreenHelper.getInstance().getTitle(new Nav("/intro"));
        if (Util.isNotEmpty(navTitle))
        {
            activityThemer.setTitle(navTitle);
        }
    }

    /**
     * Show the intro page
     */
    private void showIntroPage()
    {
        // Create a new intro page
        Fragment introPageFragment = IntroPagerFragment.newInstance(Intro.IntroPage.STARTUP);

        // On the page
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // R.id.d0 holds the current page; onBackPressed and replaceInfo use the same id.
        fragmentTransaction.replace(R.id.d0, introPageFragment);
        fragmentTransaction.commit();
    }

    /**
     * Handle the attendee login
     *
     * @param login the login
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin login)
    {
        // Check if the manager was replaced
        FragmentManager fragmentManager = getSupportFragmentManager();
        // "login" is the tag replaceInfo gives the login fragment; after a login it is taken out
        // again.
        Fragment f = fragmentManager.findFragmentByTag("login");

        // Fragment exists?
        if (null != f)
        {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(f);
            fragmentTransaction.commit();
        }
    }

    /**
     * On back pressed
     */
    @Override
    public void onBackPressed()
    {
        // Check if the login replaced the view
        if (loginReplaced)
        {
            // After the login has replaced the page, back starts a fresh instance instead of
            // popping. With no saved state, that instance shows the startup page again.
            Intent intent = new Intent(this, LoaderIntroActivity.class);
            startActivity(intent);
            finish();
        }
        else
        {
            // Get the current intro page
            Fragment introPageFragment = getSupportFragmentManager().findFragmentById(R.id.d0);
            // A page that handles back consumes it; otherwise result 333 is set before the default
            // back handling.
            if (null != introPageFragment && introPageFragment instanceof AzimovFragment)
            {
                if (((AzimovFragment) introPageFragment).onBackPressed())
                {
                    // Returning skips super.onBackPressed, so the activity stays.
                    return;
                }
                else
                {
                    setResult(333);
                }
            }
            else
            {
                setResult(333);
            }
        }

        // Reached from both branches; in the loginReplaced branch it runs after finish().
        super.onBackPressed();
    }

    /**
     * Intro activity
     *
     * @param savedInstanceState the bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout goes first so R.id.d0 exists. The page is added only on a fresh start,
        // because after recreation the fragment manager restores it and adding again would stack a
        // second page.
        setContentView(R.layout.g1);

        // Init dialog controller
        dialogController = new DialogController(this);

        // Starting data
        if (null == savedInstanceState)
        {
            // Show the intro page
            showIntroPage();
        }

        // Set the theme
        activityThemer = new ActivityThemer(this);

        // Check for action bar
        ActionBar actionBar = getSupportActionBar();
        // "intro_show_action_bar" defaults to false, so the bar is hidden unless the theme enables
        // it.
        if (null != actionBar)
        {
            // Show or hide the action bar based on the flag
            if (Theme.getFlag("intro_show_action_bar", false))
            {
                // Apply themes
                activityThemer.applyThemers();

                // Apply theme from nav
                applyThemeFromNav();
            }
            else
            {
                // Hide the view and the action bar
                findViewById(R.id.U7).setVisibility(View.GONE);
                actionBar.hide();
            }
        }
    }

    /**
     * While paused, login and replace events are not handled here. The dialog controller stops and
     * starts together with the bus registration.
     */
    @Override
    protected void onPause()
    {
        // Unregister
        BusProvider.unregister(this);

        super.onPause();

        dialogController.onStop();
    }

    @Override
    protected void onResume()
    {
        // Register
        BusProvider.register(this);

        super.onResume();

        dialogController.onStart();
    }

    /**
     * Show the login info view
     *
     * @param replaceInfo the replace info
     */
    @Subscribe
    public void replaceInfo(ReplaceInfo replaceInfo)
    {
        // Set first so back restarts the activity rather than returning to the intro page.
        loginReplaced = true;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The "login" tag lets onAttendeeLogin find and remove this fragment.
        fragmentTransaction.add(R.id.d0, replaceInfo.getFragment(), "login");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
