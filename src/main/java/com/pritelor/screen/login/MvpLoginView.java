package com.pritelor.screen.login;

import com.pritelor.core.interfaces.IMvpView;

/**
 * MVP view interface for {@link LoginFragment}
 */
public interface MvpLoginView extends IMvpView
{
    /**
     * Show the login page
     */
    void showLoginPrompt();

    /**
     * Finish the login flow
     */
    void onLoginFinished();
}
