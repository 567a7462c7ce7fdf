/*
 * Opens /create_account, finds the first-name, email and password input layouts by view tag, and
 * submits the form twice. The first submit, with nothing entered, must show the required-field
 * error on the first name. The second, with a badly formed email and two different passwords, must
 * clear the name error and show the format and mismatch errors. The println writes the screen and
 * its text to the test output.
 */
package com.pritelor.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.pritelor.config.SEMANTICS;
import com.pritelor.screen.createaccount.CreateAccountFragment;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Creating an account (/create_account): the configured fields, checked before anything is sent. */
@RunWith(AppTestRunner.class)
public class CreateAccountScreenTest {

    @Test
    public void theFormShowsWhatIsWrongWithEachField() throws Exception {
        FragmentActivity activity = Screens.open("/create_account");
        System.out.println("CREATE ACCOUNT " + Screens.screen(activity) + "\n" + Screens.text(activity));
        assertTrue(String.valueOf(Screens.screen(activity)), Screens.screen(activity) instanceof CreateAccountFragment);
        View form = Screens.screen(activity).requireView();
        TextInputLayout name = form.findViewWithTag("first_name");
        TextInputLayout email = form.findViewWithTag("email");
        TextInputLayout password = form.findViewWithTag("password");
        assertNotNull(name);
        assertNotNull(email);
        assertNotNull(password);

        // nothing entered: the required fields say so
        form.findViewById(R.id.submit).performClick();
        // The idle gives the click's validation time to run before the errors are read.
        Screens.idle(200);
        assertEquals("Please enter your first name", String.valueOf(name.getError()));

        name.getEditText().setText("Grace");
        email.getEditText().setText("grace-at-example");
        // The password view holds both the password and the confirmation inputs, so each is
        // reached by its id inside that view.
        type(password, R.id.create_account_password_input, "secret1");
        type(password, R.id.create_account_confirm_password_input, "secret2");
        form.findViewById(R.id.submit).performClick();
        Screens.idle(200);
        assertNull(name.getError());
        assertEquals(SEMANTICS.createAccountEmailInvalidFormatMessage(), String.valueOf(email.getError()));
        // The mismatch error sits on the inner password layout, not on the outer view found by
        // tag.
        assertEquals(SEMANTICS.createAccountPasswordsMismatchMessage(), String.valueOf(((TextInputLayout) password.findViewById(R.id.create_account_password_layout)).getError()));
    }

    private static void type(View field, int id, String text) {
        EditText input = field.findViewById(id);
        // Focus is given before setText and taken away after it, so any handling tied to losing
        // focus runs as it would after real typing.
        input.requestFocus();
        input.setText(text);
        input.clearFocus();
    }
}
