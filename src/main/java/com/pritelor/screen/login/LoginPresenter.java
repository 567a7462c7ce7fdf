package com.pritelor.screen.login;

import android.net.Uri;

import com.pritelor.core.model.Product;
import com.pritelor.core.navigation.NavigationComponent;
import com.pritelor.core.presenter.MvpPresenter;
import com.selbero.azimov.R;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IAlertBuilder;

/**
 * Presenter for handling the login
 */
public class LoginPresenter extends MvpPresenter<MvpLoginView>
{
    // Indicate that the login has started
    private boolean loginStarted = false;

    // The saved nav
    private Nav nav;

    /**
     * Helper method for login
     */
    private void login(String token, String refresh)
    {
        // The result goes through onLoginResult so it is handled on the main thread.
        AttendeeApi.getInstance().saveTokens(token, refresh, this::onLoginResult);
    }

    /**
     * Handle the login result
     *
     * @param result the result
     */
    private void onLoginResult(Boolean result)
    {
        // The toast and the view are used on the main thread, whatever thread saveTokens calls
        // back on.
        Util.runOnMainThread(() -> handleLoginResult(result));
    }

    /**
     * Handle the login result
     *
     * @param result the result
     */
    private void handleLoginResult(Boolean result)
    {
        MvpLoginView view = getView();
        // With no view attached, the result is dropped, including the toast and finishLogin.
        if (null != view)
        {
            // null counts as failure and returns to the prompt.
            if (result != null && result)
            {
                // Alert
                AlertUtil.createToast()
                        .setMessageResource(R.string.R5)
                        .setDuration(IAlertBuilder.Duration.LONG)
                        .show();

                // Finish the login
                finishLogin();
            }
            else
            {
                view.showLoginPrompt();
            }
        }
    }

    /**
     * Set the navigation item
     *
     * @param navigation the navigation item
     */
    public void setNavigation(Nav navigation)
    {
        // Check the nav bundle (a page opened with no redirect, as the menu's, has the same target)
        if (navigation.isTokenLogin() || Uri.EMPTY.equals(navigation.getRedirect()))
        {
            // Use the default navigation item as target
            NavigationComponent navigationComponent = Product.getInstance().getAppComponent(NavigationComponent.class);
            // blockingFirst holds the calling thread until the use case observable emits its first
            // value.
            nav = navigationComponent.getUseCaseObservable().blockingFirst().getDefaultNavigationItem()
                    .map((item) -> new Nav(item.getUri()))
                    .blockingGet(new Nav(""));
        }
        else
        {
            // Set the nav (before the prompt: a logged-in user finishes the login at once)
            nav = new Nav(navigation.getRedirect());
        }

        if (navigation.isTokenLogin())
        {
            // Login
            login(navigation.getToken(), navigation.getRefresh());
        }
        else
        {
            // With no pending passwordless login, the prompt shows (the target is set above).
            MvpLoginView view = getView();
            if (null != view)
            {
                view.showLoginPrompt();
            }
        }
    }

    /**
     * Finish the login
     */
    public void finishLogin()
    {
        // Already done?
        if (loginStarted)
        {
            // The first call starts the replace to nav; later calls only tell the view the login
            // is finished. setNavigation must have set nav before the first call.
            MvpLoginView loginView = getView();
            if (null != loginView)
            {
                loginView.onLoginFinished();
            }
        }
        else
        {
            // Start
            loginStarted = true;
            nav.setForceLogin(false);
            ReplaceInfoUtil.openNav(nav);
        }
    }
}
