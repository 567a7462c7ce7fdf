package com.pritelor.screen.intro;

import com.pritelor.core.interfaces.IMvpView;

/**
 * View for one intro page; told of logins on pages whose type is not LOGIN.
 */
public interface IntroView extends IMvpView
{
    // Indicate that the attendee has logged in
    void onAttendeeLoggedIn();
}
