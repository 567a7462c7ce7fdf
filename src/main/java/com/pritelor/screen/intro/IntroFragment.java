/*
 * Shows one intro screen inside the pager, with background image, title, description and up to
 * three buttons bound from an Intro in the fragment arguments. The presenter is built from those
 * arguments and view references are found in onViewCreated. Binding runs later in
 * onActivityCreated, so the views exist by then. The primary button hands the intro to the
 * presenter's action, and the skip or attendance button posts pager navigation through the
 * presenter. When the attendee is logged in, a user-name placeholder in the title is replaced with
 * the profile's display name.
 */
package com.pritelor.screen.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritelor.config.CONFIG;
import com.pritelor.core.fragment.MVPAzimovFragmentImpl;
import com.pritelor.core.interfaces.IMvpView;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.Profile;
import com.pritelor.core.user.UserManager;
import com.pritelor.core.user.UserManagerExtKt;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.NavUtil;

public class IntroFragment extends MVPAzimovFragmentImpl implements IntroView {

    private TextView nameText;
    private TextView descriptionText;
    private Button primaryButton;
    private Button secondaryButton;
    private Button attendanceButton;
    private ImageView imageView;

    /**
     * Stores the Intro under the key that createPresenter reads back, so the model must be
     * Serializable.
     */
    private static Bundle createArguments(Intro model) {
        Bundle args = new Bundle();
        args.putSerializable("ARG_INTRO", model);
        return args;
    }

    private void bindIntro(final Intro model) {
        ImageUtil.PopulateImageView.ofUrl(imageView, model.getBgUrl()).start();
        nameText.setText(model.name());

        // Name substitution reads the text already in nameText, so this check must come after the
        // title is set.
        if (AttendeeApi.getInstance().isLoggedIn()) {
            onAttendeeLoggedIn();
        }

        descriptionText.setText(model.getDescription2());
        primaryButton.setText(model.getActionText());
        final IntroPresenter presenter = (IntroPresenter) getPresenter();
        primaryButton.setOnClickListener(v -> onPrimaryClick(presenter, v));
        // Hides the skip button for plain or mandatory intros, and when CONFIG enables the pager's
        // bottom-bar next control. Hybrid attendance intros show the attendance button instead,
        // and its click advances to the next page rather than skipping.
        if (model.getType() == Intro.IntroType.PLAIN
            || CONFIG.isIntroEnableBottomBarNegativeButton() || model.isMandatory()) {
            secondaryButton.setVisibility(View.GONE);
        } else if (model.getType() == Intro.IntroType.HYBRID_ATTENDANCE) {
            secondaryButton.setVisibility(View.GONE);
            attendanceButton.setVisibility(View.VISIBLE);
            attendanceButton.setText(model.getActionSkip());
            attendanceButton.setOnClickListener(v -> presenter.postNextIntroPage());
        } else {
            secondaryButton.setText(model.getActionSkip());
            secondaryButton.setOnClickListener(v -> presenter.postSkipIntroPage());
        }
    }

    /**
     * Reads the intro from the presenter when clicked and ignores the click if there is none.
     */
    private void onPrimaryClick(final IntroPresenter presenter, final View v) {
        final Intro model = presenter.getIntro();
        if (model != null) {
            presenter.performIntroAction(this, model);
        }
    }

    @NonNull
    @Override
    protected IMvpView createView() {
        return asView();
    }

    @NonNull
    @Override
    protected IntroPresenter createPresenter() {
        // Expects the arguments set by newInstance, with an Intro stored under ARG_INTRO.
        final Intro model = (Intro) getArguments().getSerializable("ARG_INTRO");
        return new IntroPresenter(model);
    }

    @Override
    protected boolean isThemed() {
        return false;
    }

    protected IntroView asView() {
        return this;
    }

    public static IntroFragment newInstance(final Intro model) {
        final Bundle args = createArguments(model);

        final Nav mockNav = new Nav("/intro");
        NavUtil.putNav(mockNav, args);

        final IntroFragment fragment = new IntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Binding waits until the activity exists and uses the presenter's intro, skipping it when
        // that intro is null.
        final Intro model = ((IntroPresenter) getPresenter()).getIntro();
        if (model != null) {
            bindIntro(model);
        }
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro, container, false);
    }

    @Override
    public void onAttendeeLoggedIn() {
        // Does nothing if called before onViewCreated has found the title view.
        if (nameText != null) {
            // Take from text because it may have variables to be replaced with actual values
            String text = nameText.getText().toString();
            final String keyName = "{:user_full_name:}";
            // Only titles containing the placeholder change. "Hi {:user_full_name:}" becomes "Hi "
            // plus the profile's display name, or the default-name string when there is no profile
            // or name.
            if (text.contains(keyName)) {
                String cachedFullName = null;
                final Profile profile = UserManagerExtKt.getCurrentProfile(
                        Product.getInstance().getAppComponent(UserManager.class));
                if (profile != null) {
                    cachedFullName = profile.getDisplayName();
                }
                if (cachedFullName == null) {
                    cachedFullName = getContext().getString(R.string.intro_default_full_name);
                }
                text = text.replace(keyName, cachedFullName);
                nameText.setText(text);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the request code and grant results on to the presenter after the base class has
        // handled them.
        final IntroPresenter presenter = (IntroPresenter) getPresenter();
        presenter.handlePermissionResult(requestCode, grantResults);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These lookups must run before onActivityCreated, which binds the intro into these views.
        nameText = view.findViewById(R.id.intro_name);
        descriptionText = view.findViewById(R.id.intro_description);
        primaryButton = view.findViewById(R.id.intro_primary_button);
        secondaryButton = view.findViewById(R.id.intro_secondary_button);
        attendanceButton = view.findViewById(R.id.intro_attendance_button);
        imageView = view.findViewById(R.id.intro_image);
    }
}
