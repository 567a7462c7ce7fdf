package com.pritelor.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.services.AttendeeApi;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Logging in from the login screen (/login): its button opens the login v2 dialog; the backend refuses unknown credentials. */
@RunWith(AppTestRunner.class)
public class LoginV2DialogTest {
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, new File("target/LoginV2DialogTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
        if (AttendeeApi.getInstance().isLoggedIn()) {
            AttendeeApi.getInstance().logout(true);
            Screens.idle(500);
        }
        FragmentActivity activity = Screens.open("/login");
        System.out.println("LOGIN SCREEN " + Screens.screen(activity) + "\n" + Screens.text(activity));
        Button button = findButton(activity.getWindow().getDecorView(), activity.getString(R.string.O5));
        assertNotNull("no login button in " + Screens.text(activity), button);
        button.performClick();
        Screens.idle(1000);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("login");
        assertNotNull("the login dialog did not open", dialog);


        submit(dialog, "ada@demo26.invalid", "not-her-password");
        assertFalse(AttendeeApi.getInstance().isLoggedIn());
        // the refusal is shown as the app's alert
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert");
        assertNotNull("the refusal was not shown", alert);
        alert.dismiss();

        submit(dialog, "ada@demo26.invalid", "ada-pass");
        assertTrue(AttendeeApi.getInstance().isLoggedIn());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("login"));
    }

    private static void submit(DialogFragment dialog, String user, String password) throws Exception {
        View root = dialog.requireView();
        ((TextInputLayout) root.findViewById(R.id.login_v2_username_layout)).getEditText().setText(user);
        ((TextInputLayout) root.findViewById(R.id.login_v2_password_layout)).getEditText().setText(password);
        Screens.idle(300);
        root.findViewById(R.id.login_v2_login_button).performClick();
        for (int i = 0; i < 50 && !AttendeeApi.getInstance().isLoggedIn()
                && dialog.getParentFragmentManager().findFragmentByTag("alert") == null; i++) {
            Screens.idle(100);
        }
        Screens.idle(1000);
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
