/*
 * Login screen that acts as the view for LoginPresenter. onCreate turns on bus registration and
 * obtains the presenter. onActivityCreated passes the screen's navigation item to setNavigation,
 * which either saves tokens or calls showLoginPrompt. showLoginPrompt lets the presenter finish
 * the login when the attendee is already logged in; otherwise it fills the empty view with a login
 * action. Each bus OnAttendeeLogin re-runs that check. finishLogin opens the target on its first
 * call and calls onLoginFinished on later calls, which pops the parent back stack.
 */
package com.pritelor.screen.login;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.fragment.MVPAzimovFragmentImpl;
import com.pritelor.core.interfaces.IMvpView;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * Fragment to show the login page
 */
public class LoginFragment extends MVPAzimovFragmentImpl implements MvpLoginView
{
    /**
     * Set in onViewCreated, which runs before onActivityCreated, so it exists when setNavigation
     * triggers showLoginPrompt.
     */
    private EmptyView emptyView;

    /**
     * Show the login empty view
     */
    private void showLoginEmptyView()
    {
        String title = SEMANTICS.loginPromptTitle();
        String info = SEMANTICS.loginPromptSubtitle();

        // Create the view
        EmptyView.Builder builder = EmptyView.Builder.of(emptyView);

        // Add the button
        builder.withAttendeeAction(getActivity(), getString(R.string.O5), new AttendeeApi.OnAttendeeActivatedListener()
        {
            @Override
            public void onUnknown()
            {
                // Unknown and denied outcomes put the view back into the same state it is given
                // when first shown.
                emptyView.setState(2);
            }

            @Override
            public void onActivated(boolean requiresProfileUpdate)
            {

            }

            @Override
            public void onDenied()
            {
                emptyView.setState(2);
            }
        });

        // Set the icon
        Drawable drawable = Theme.DrawableBuilder.forKey("login_info_image").build();
        // The icon is optional; with no login_info_image drawable the icon is simply not set.
        if (null != drawable)
        {
            builder.setIcon(drawable);
        }

        // Add the info
        builder.setTitle(title);
        builder.setMessage(info);

        // Init the view
        builder.build();

        // Show the view
        emptyView.setState(2);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Check for attendee login
     *
     * @return true if the attendee is logged in
     */
    private boolean isAttendeeLoggedIn()
    {
        return AttendeeApi.getInstance().isLoggedIn();
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);

        // Connect to the presenter
        ((LoginPresenter) getPresenter()).setNavigation(getNav());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        enableBusRegistration();

        // Obtains the presenter here, before onActivityCreated casts it to LoginPresenter.
        getPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.A0, container, false);
    }

    @Override
    public void showLoginPrompt()
    {
        // Show the empty view or finish login
        if (isAttendeeLoggedIn())
        {
            ((LoginPresenter) presenter).finishLogin();
        }
        else
        {
            showLoginEmptyView();
        }
    }

    @Override
    public CharSequence getTitle()
    {
        CharSequence title = super.getTitle();
        if (TextUtils.isEmpty(title))
        {
            // TextUtils.isEmpty covers both a null and an empty title, and either falls back to
            // the Aa string.
            return Controller.getAppContext().getString(R.string.Aa);
        }

        return title;
    }

    /**
     * Post create for setting up the views
     *
     * @param view               the view
     * @param savedInstanceState the bundle
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.Z0);
    }

    @Override
    public void onLoginFinished()
    {
        // Pops the parent manager's latest back-stack entry; with an empty back stack nothing is
        // popped.
        getParentFragmentManager().popBackStack();
    }

    @Override
    protected IMvpView createView()
    {
        getLoginView();
        return this;
    }

    /**
     * Handle the attendee login
     *
     * @param login the attendee login
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin login)
    {
        // Re-checks the login state: once logged in, showLoginPrompt hands over to finishLogin
        // instead of showing the prompt.
        showLoginPrompt();
    }

    @Override
    protected LoginPresenter createPresenter()
    {
        // Each call builds a new presenter with loginStarted false and no saved nav until
        // setNavigation runs.
        return new LoginPresenter();
    }

    protected MvpLoginView getLoginView()
    {
        return this;
    }
}
