/*
 * Exercises sign-in, account creation, profile editing and sign-out against a BackendStandIn. Its
 * state file under target/LoginV2DialogTest is read back to see what the backend stored. Tests
 * open screens through Screens, find buttons by their text with findButton, and sign in through
 * submit, which first switches the dialog to its password form via credentials when needed.
 * Robolectric only records started activities, so started and startedIntent poll for the next
 * recorded intent and build a DualPanelActivity from it. Sign-in state persists in the AttendeeApi
 * singleton between tests, so each test begins with signOut or signedInAsEmil, except the account
 * test, which relies on running first.
 */
package com.pritelor.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.UserManager;
import com.pritelor.core.user.UserManagerExtKt;
import com.pritelor.library.feature.today.view.TodayFragment;
import com.pritelor.multievent.MEGComponent;
import com.pritelor.multievent.data.EventDTO;
import com.pritelor.multievent.domain.DefaultEventUseCase;
import com.pritelor.screen.createaccount.CreateAccountFragment;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.StartApp;
import com.selbero.azimov.fragments.MyProfile_Fragment;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Attendees;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in from the login screen (/login): its button opens the login v2 dialog; the backend refuses unknown
 * credentials. The dialog's "Create an account" leads to the create-account form, whose new account signs in;
 * /logout_dialog asks before signing out.
 */
@RunWith(AppTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the new account first, while nobody is signed in
public class LoginV2DialogTest {
    /**
     * Shared by every test: started once before the class and closed once after it.
     */
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The port given here is the one the reset-page test expects in its link, and the state
        // file is the one tokens and the account and profile tests read back.
        backend = BackendStandIn.start(8089, new File("target/LoginV2DialogTest/state.json"), true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    /** Each case that signs in starts signed out. */
    private static void signOut() throws InterruptedException {
        // Logs out only when someone is signed in, then idles 500 ms so the logout settles before
        // the test opens its screen.
        if (AttendeeApi.getInstance().isLoggedIn()) {
            AttendeeApi.getInstance().logout(true);
            Screens.idle(500);
        }
    }

    @After
    public void leaveTheScreen() {
        // Closes the current screen after every test, so the next test opens its own.
        Screens.close();
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
        signOut();
        FragmentActivity activity = Screens.open("/login");
        // Printed output only, to help read a failing run.
        System.out.println("LOGIN SCREEN " + Screens.screen(activity) + "\n" + Screens.text(activity));
        // menu returns a leading newline and one item per line, so "\nLogin\n" matches a whole
        // item rather than part of a longer one.
        assertTrue(menu(activity), menu(activity).contains("\nLogin\n"));
        // The button is matched by the O5 string's text; findButton returns null when no button
        // reads it.
        Button button = findButton(activity.getWindow().getDecorView(), activity.getString(R.string.O5));
        assertNotNull("no login button in " + Screens.text(activity), button);
        assertTrue("the login prompt is hidden", button.isShown());
        button.performClick();
        Screens.idle(1000);
        // The dialog is looked up by its fragment tag "login" after a 1 s idle lets it attach.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("login");
        assertNotNull("the login dialog did not open", dialog);
        // its words and links read on both ends of its gradient, its buttons' words on their colour
        View root = dialog.requireView();
        // The gradient background is waited for before contrast is measured, since the readings
        // depend on it.
        assertTrue(Attendees.waitFor(() -> root.getBackground() instanceof GradientDrawable));
        for (TextView text : new TextView[] {root.findViewById(R.id.login_v2_title), root.findViewById(R.id.login_v2_subtitle),
                root.findViewById(R.id.login_v2_footer_text), root.findViewById(R.id.login_v2_switch_to_credentials),
                root.findViewById(R.id.login_v2_forgot_password), root.findViewById(R.id.login_v2_signup),
                ((com.google.android.material.textfield.TextInputLayout) root.findViewById(R.id.login_v2_email_layout)).getEditText()}) {
            // 4.5:1 is the WCAG AA minimum contrast for normal-size text.
            assertTrue(text.getText() + " reads at " + Screens.contrast(text) + ":1", Screens.contrast(text) >= 4.5);
        }
        for (int id : new int[] {R.id.login_v2_send_email_button, R.id.login_v2_login_button}) {
            Button words = root.findViewById(id);
            // The buttons are measured against their tint rather than the dialog's gradient.
            int ground = words.getBackgroundTintList().getDefaultColor();
            // The text colour is composited onto the tint so translucent text is measured as
            // drawn. For example, 50% black on white composites to about #808080, which gives
            // roughly 3.9:1 and fails.
            double contrast = ColorUtils.calculateContrast(ColorUtils.compositeColors(words.getCurrentTextColor(), ground), ground);
            assertTrue(words.getText() + " reads at " + contrast + ":1", contrast >= 4.5);
        }

        // The wrong password goes first and must leave nobody signed in.
        submit(dialog, "ada@demo26.invalid", "not-her-password");
        assertFalse(AttendeeApi.getInstance().isLoggedIn());
        // the refusal is shown as the app's alert
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert");
        assertNotNull("the refusal was not shown", alert);
        // Dismissed before retrying; otherwise the next submit's wait would end at once on this
        // old alert.
        alert.dismiss();

        submit(dialog, "ada@demo26.invalid", "ada-pass");
        // The second submit, with the right password, signs in.
        assertTrue(AttendeeApi.getInstance().isLoggedIn());
        // A successful sign-in removes the login dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("login"));
        // signed in, the menu offers no login
        String menu = menu(activity);
        // Retries up to 30 times because the drawer's items may not reflect the sign-in yet. Each
        // menu call idles 300 ms, so this waits about 9 s at most.
        for (int i = 0; i < 30 && menu.contains("\nLogin\n"); i++) {
            menu = menu(activity);
        }
        assertFalse(menu, menu.contains("\nLogin\n"));
    }

    @Test
    public void theEmptyEmailFieldShowsItsLabelAboveItsHint() throws Exception {
        signOut();
        FragmentActivity activity = Screens.open("/login");
        findButton(activity.getWindow().getDecorView(), activity.getString(R.string.O5)).performClick();
        Screens.idle(1000);
        TextInputLayout email = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("login")).requireView()
                .findViewById(R.id.login_v2_email_layout);
        // The precondition is the state where a label could overlap the hint: shown, empty and
        // unfocused.
        assertTrue(email.isShown() && email.getEditText().getText().length() == 0 && !email.getEditText().hasFocus());
        // the label "Email" sits above the field, not across its hint "name@example.com"
        java.lang.reflect.Method expanded = TextInputLayout.class.getDeclaredMethod("isHintExpanded");
        // isHintExpanded is reached by reflection and made accessible; a false result means the
        // label is collapsed above the field.
        expanded.setAccessible(true);
        assertEquals("Email", email.getHint().toString());
        assertFalse("the label is drawn inside the empty field, over its hint", (Boolean) expanded.invoke(email));
    }

    @Test
    public void theMenusLoginPageLeadsOnToTheFirstScreenOnceSignedIn() throws Exception {
        signOut();
        FragmentActivity main = Screens.open("/schedule");
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        View menu = main.findViewById(R.id.left_drawer);
        assertTrue(Attendees.waitFor(() -> Screens.text(menu).contains("Login\n")));
        // Taps the menu's Login row once it is listed.
        StartApp.Session.row(menu, "Login").performClick();
        // the event's first screen (the menu's default item, Today) greets her
        FragmentActivity first = signInOnTheStartedPage("ada@demo26.invalid", "ada-pass");
        assertTrue(Screens.text(first), Attendees.waitFor(() -> Screens.screen(first) instanceof TodayFragment
                && Screens.text(first).contains(", Ada\n")));
    }

    @Test
    public void aPageThatNeedsSigningInOpensOnceSignedIn() throws Exception {
        signOut();
        Screens.open("/schedule");
        // The force_login query on the route is what leads to the login page before the profile.
        ReplaceInfoUtil.openNav(new Nav(Uri.parse("/my_profile?force_login=true")));
        FragmentActivity profile = signInOnTheStartedPage("ada@demo26.invalid", "ada-pass");
        assertTrue(Screens.text(profile), Attendees.waitFor(() -> Screens.screen(profile) instanceof MyProfile_Fragment
                && Screens.text(profile).contains("Ada Varga")));
    }

    @Test
    public void forgotPasswordOpensTheEventsResetPage() throws Exception {
        signOut();
        FragmentActivity activity = Screens.open("/login");
        // the Loader's event step: the event's record from the guide, which names its reset page
        EventDTO event = new DefaultEventUseCase(Product.getInstance().getAppComponent(MEGComponent.class)).getEvent("demo26").blockingFirst();
        Product.getInstance().getAppComponent(AppInfoProvider.class).setDbName(event.getId());
        findButton(activity.getWindow().getDecorView(), activity.getString(R.string.O5)).performClick();
        Screens.idle(1000);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("login");
        // credentials switches to the password form first when the event shows another sign-in
        // first.
        credentials(dialog).findViewById(R.id.login_v2_forgot_password).performClick();
        Intent page = startedIntent();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Only the end of the link is checked, and it must carry the backend's host, port and the
        // event id.
        assertTrue(page.getDataString(), page.getDataString().endsWith("127.0.0.1:8089/password-reset/demo26"));
    }

    @Test
    public void aNewAccountCreatedFromTheDialogSignsIn() throws Exception {
        // This test has no signOut. Under name order it runs first, before any test signs in, so
        // nobody can be signed in yet.
        FragmentActivity activity = Screens.open("/login");
        assertFalse(AttendeeApi.getInstance().isLoggedIn());
        findButton(activity.getWindow().getDecorView(), activity.getString(R.string.O5)).performClick();
        Screens.idle(1000);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("login");
        dialog.requireView().findViewById(R.id.login_v2_signup).performClick();
        // The signup link starts a new main screen, which is built from its recorded intent.
        activity = started();
        // Polls up to about 30 s for the create-account form to become the current screen.
        for (int i = 0; i < 300 && !(Screens.screen(activity) instanceof CreateAccountFragment); i++) {
            Screens.idle(100);
        }
        assertTrue(String.valueOf(Screens.screen(activity)), Screens.screen(activity) instanceof CreateAccountFragment);
        View form = Screens.screen(activity).requireView();
        ((TextInputLayout) form.findViewWithTag("first_name")).getEditText().setText("Grace");
        TextInputLayout password = form.findViewWithTag("password");
        ((EditText) password.findViewById(R.id.create_account_password_input)).setText("grace-pass");
        ((EditText) password.findViewById(R.id.create_account_confirm_password_input)).setText("grace-pass");

        // an address that has an account already: refused, nobody signed in
        ((TextInputLayout) form.findViewWithTag("email")).getEditText().setText("ada@demo26.invalid");
        // An address that already has an account is submitted first; after 3 s of idling nobody
        // may be signed in.
        form.findViewById(R.id.submit).performClick();
        Screens.idle(3000);
        assertFalse(AttendeeApi.getInstance().isLoggedIn());

        ((TextInputLayout) form.findViewWithTag("email")).getEditText().setText("grace@demo26.invalid");
        form.findViewById(R.id.submit).performClick();
        // Polls up to about 30 s for the new account's sign-in.
        for (int i = 0; i < 300 && !AttendeeApi.getInstance().isLoggedIn(); i++) {
            Screens.idle(100);
        }
        assertTrue("the new account did not sign in", AttendeeApi.getInstance().isLoggedIn());
        // The backend's state file must now hold the new address, showing that the account was
        // stored.
        String state = new String(Files.readAllBytes(new File("target/LoginV2DialogTest/state.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(state, state.contains("grace@demo26.invalid"));
    }

    @Test
    public void myProfileEditsTheNameAndReopensWithIt() throws Exception {
        // Closes the screen signedInAsEmil leaves open, so the profile opens on its own.
        signedInAsEmil();
        Screens.close();
        FragmentActivity activity = Screens.open("/my_profile");
        // the profile's header opens the attendee's own page, whose header offers editing it
        activity.findViewById(R.id.w4).performClick();
        FragmentActivity page = started();
        Screens.idle(2000);
        findButton(page.getWindow().getDecorView(), SEMANTICS.editButton()).performClick();
        // the event offers editing by hand or importing the LinkedIn profile: she edits by hand
        android.app.AlertDialog sources = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView offered = sources.getListView();
        assertEquals("Edit my profile", offered.getAdapter().getItem(0));
        assertEquals("Import from LinkedIn", offered.getAdapter().getItem(1));
        // The first item, editing by hand, is chosen as a click on its row would choose it.
        offered.performItemClick(offered.getChildAt(0), 0, 0);
        FragmentActivity editor = started();
        Screens.idle(2000);
        // her names read on the editor
        double names = Math.min(Screens.contrast(editor.findViewById(R.id.s1)), Screens.contrast(editor.findViewById(R.id.k3)));
        assertTrue("her names read at " + names + ":1", names >= 4.5);
        ((EditText) editor.findViewById(R.id.s1)).setText("Emilia");
        Toolbar bar = editor.findViewById(R.id.action_bar);
        // The save item is found by its title; MenuItemImpl.invoke runs it as a tap on the toolbar
        // would.
        for (int i = 0; i < bar.getMenu().size(); i++) {
            if (editor.getString(R.string.editable_details_save).contentEquals(bar.getMenu().getItem(i).getTitle())) {
                ((MenuItemImpl) bar.getMenu().getItem(i)).invoke();
            }
        }
        File state = new File("target/LoginV2DialogTest/state.json");
        // Polls the state file up to 50 times, about 5 s, for the new name. The assertion below
        // also depends on the file's exact spacing after the colon.
        for (int i = 0; i < 50 && !new String(Files.readAllBytes(state.toPath()), StandardCharsets.UTF_8).contains("\"Emilia\""); i++) {
            Screens.idle(100);
        }
        assertTrue(new String(Files.readAllBytes(state.toPath()), StandardCharsets.UTF_8).contains("\"first_name\": \"Emilia\""));
        Screens.close();
        // Reopening the profile must show the saved first name with the unchanged last name.
        activity = Screens.open("/my_profile");
        assertTrue(Screens.text(activity), Screens.text(activity).contains("Emilia Sato"));
    }

    @Test
    public void myProfileOffersSigningOut() throws Exception {
        FragmentActivity activity = signedInAsEmil();
        Screens.close();

        activity = Screens.open("/my_profile");
        // the profile's bottom bar offers signing out, which asks first
        ArrayList<View> items = new ArrayList<>();
        // FIND_VIEWS_WITH_CONTENT_DESCRIPTION also matches views by their content description;
        // exactly one must carry the j6 string.
        activity.getWindow().getDecorView().findViewsWithText(items, activity.getString(R.string.j6), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(Screens.text(activity), 1, items.size());
        items.get(0).performClick();
        DialogFragment logout = null;
        // Polls up to about 30 s for the fragment tagged "logout".
        for (int i = 0; i < 300 && logout == null; i++) {
            Screens.idle(100);
            logout = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("logout");
        }
        assertNotNull("no logout dialog", logout);
        ((AlertDialog) logout.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(1500);
        assertFalse(AttendeeApi.getInstance().isLoggedIn());
    }

    /** The tokens the backend holds, with their accounts. */
    private static JSONObject tokens() {
        try {
            // Any read or parse failure becomes an AssertionError, so callers inside lambdas need
            // not declare checked exceptions.
            return new JSONObject(new String(Files.readAllBytes(new File("target/LoginV2DialogTest/state.json").toPath()), StandardCharsets.UTF_8)).getJSONObject("tokens");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theLogoutDialogRouteAsksBeforeSigningOut() throws Exception {
        FragmentActivity activity = signedInAsEmil();
        // The token is read while she is still signed in, so its removal from the backend can be
        // checked later.
        String token = UserManagerExtKt.getCurrentEventBaseAccount(Product.getInstance().getAppComponent(UserManager.class)).getToken();

        // Negative comes first: cancelling keeps her signed in, so the positive round still has a
        // session to end.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            // the route opens the main screen anew (as any page of the menu), which shows the dialog
            ReplaceInfoUtil.openNav(new Nav("/logout_dialog"));
            FragmentActivity main = started();
            DialogFragment logout = null;
            for (int i = 0; i < 300 && logout == null; i++) {
                Screens.idle(100);
                logout = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("logout");
            }
            assertNotNull("/logout_dialog shows no dialog", logout);
            assertTrue(logout.getDialog().isShowing());
            ((AlertDialog) logout.getDialog()).getButton(button).performClick();
            Screens.idle(1500);
            // Only the positive round waits, up to about 30 s more, for the sign-out.
            for (int i = 0; i < 300 && button == DialogInterface.BUTTON_POSITIVE && AttendeeApi.getInstance().isLoggedIn(); i++) {
                Screens.idle(100);
            }
            // She stays signed in exactly when the negative button was pressed.
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE, AttendeeApi.getInstance().isLoggedIn());
            // signed out, the backend no longer holds her session's token
            assertTrue(Attendees.waitFor(() -> tokens().has(token) == (button == DialogInterface.BUTTON_NEGATIVE)));
        }
    }

    /** The main screen's menu as the drawer shows it, one item a line. */
    private static String menu(FragmentActivity activity) throws Exception {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation and idled 300 ms so the rows are laid out before they are read.
        drawer.openDrawer(GravityCompat.START, false);
        Screens.idle(300);
        // The leading newline lets the first item match a pattern that begins with a newline.
        String text = "\n" + Screens.text(activity.findViewById(R.id.left_drawer));
        // Closed again so the drawer does not cover the screen for later steps.
        drawer.closeDrawer(GravityCompat.START, false);
        return text;
    }

    /** The screen the Login screen leads on to, signed in as emil through its button and dialog if nobody is signed in yet. */
    private static FragmentActivity signedInAsEmil() throws Exception {
        FragmentActivity activity = Screens.open("/login");
        // Signing in is skipped when a session already exists, so repeated calls reuse it.
        if (!AttendeeApi.getInstance().isLoggedIn()) {
            findButton(activity.getWindow().getDecorView(), activity.getString(R.string.O5)).performClick();
            Screens.idle(1000);
            submit((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("login"), "emil@demo26.invalid", "emil-pass");
        }
        assertTrue(AttendeeApi.getInstance().isLoggedIn());
        // signed in, the page leads on to the event's first screen
        return started();
    }

    /** Signs in on the login page the app started, through its button and dialog; the screen it then opens (the page is left, as on a device). */
    private static FragmentActivity signInOnTheStartedPage(String user, String password) throws Exception {
        // The login page is built from the intent the app recorded, then idled 1.5 s before its
        // button is pressed.
        ActivityController<DualPanelActivity> page = Robolectric.buildActivity(DualPanelActivity.class, startedIntent()).setup();
        Screens.idle(1500);
        findButton(page.get().getWindow().getDecorView(), page.get().getString(R.string.O5)).performClick();
        Screens.idle(1000);
        submit((DialogFragment) page.get().getSupportFragmentManager().findFragmentByTag("login"), user, password);
        FragmentActivity next = started();
        // The page is paused, stopped and destroyed only after the next screen is built, so its
        // intent is taken first.
        page.pause().stop().destroy();
        return next;
    }

    /** The main screen the app started (a page of the menu opens in a new one). */
    private static FragmentActivity started() throws Exception {
        return Robolectric.buildActivity(DualPanelActivity.class, startedIntent()).setup().get();
    }

    /** The screen the app started, once it starts one (30 s at most). */
    public static Intent startedIntent() throws Exception {
        Intent started = null;
        // Each poll takes and removes the next recorded intent from the application's queue, so a
        // later call returns a later start.
        for (int i = 0; i < 300 && started == null; i++) {
            Screens.idle(100);
            started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no screen was opened", started);
        return started;
    }

    /** Types the user and password into the login dialog and presses its button, as the user does, then waits for the answer. */
    public static void submit(DialogFragment dialog, String user, String password) throws Exception {
        View root = credentials(dialog);
        ((TextInputLayout) root.findViewById(R.id.login_v2_username_layout)).getEditText().setText(user);
        ((TextInputLayout) root.findViewById(R.id.login_v2_password_layout)).getEditText().setText(password);
        Screens.idle(300);
        // the answer: signed in, the login-failed alert, or (the proxy's refusal) a toast
        int toasts = ShadowToast.shownToastCount();
        root.findViewById(R.id.login_v2_login_button).performClick();
        // The wait ends on the first of the three answers, or after about 30 s; the following 1 s
        // idle lets the answer's effects settle.
        for (int i = 0; i < 300 && !AttendeeApi.getInstance().isLoggedIn() && ShadowToast.shownToastCount() == toasts
                && dialog.getParentFragmentManager().findFragmentByTag("alert") == null; i++) {
            Screens.idle(100);
        }
        Screens.idle(1000);
    }

    /** The dialog's password sign-in: where the event offers the magic link first, the dialog's link switches to it. */
    private static View credentials(DialogFragment dialog) throws Exception {
        View root = dialog.requireView();
        // When the password group is not shown, the switch link is pressed and given 500 ms to
        // show it.
        if (!root.findViewById(R.id.login_v2_credentials_group).isShown()) {
            root.findViewById(R.id.login_v2_switch_to_credentials).performClick();
            Screens.idle(500);
        }
        return root;
    }

    /**
     * Depth-first search for a Button whose text equals the given text; contentEquals compares the
     * characters of any CharSequence, and null means no match.
     */
    static Button findButton(View view, String text) {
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
