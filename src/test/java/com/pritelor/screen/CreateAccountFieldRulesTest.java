/*
 * Tests the create-account field rules on a fixed JSON config. load builds the fields with
 * CreateAccountFieldFactory and indexes them by key. check sets a value, asks
 * GenericCreateAccountFieldValidatorFactory for the validator of the field's type, and returns
 * null on a pass or the validator's error message on a failure. The tests cover which entries the
 * factory drops, the email, password and number rules, a password field's round trip through a
 * Parcel, and ConfirmMultiValidator comparing a confirming field with the one it names.
 */
package com.pritelor.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.pritelor.config.SEMANTICS;
import com.pritelor.screen.createaccount.PasswordConfirmPassword;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.screen.createaccount.field.CreateAccountFieldFactory;
import com.pritelor.screen.createaccount.field.PasswordsCreateAccountField;
import com.pritelor.screen.createaccount.validator.ConfirmMultiValidator;
import com.pritelor.screen.createaccount.validator.CreateAccountFieldValidator;
import com.pritelor.screen.createaccount.validator.GenericCreateAccountFieldValidatorFactory;
import com.selbero.azimov.AppTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The create-account rules: fields built from the configured JSON, checked by the validators the form uses. */
@RunWith(AppTestRunner.class)
public class CreateAccountFieldRulesTest {
    /**
     * Six entries: the first type is written in upper case and the others in lower case. birthday
     * has type date and nohint has no hint_text, and the tests expect both to be dropped, leaving
     * four fields.
     */
    private static final String CONFIG = "["
            + "{\"type\":\"EMAIL\",\"key\":\"email\",\"hint_text\":\"Email\",\"required\":true,\"min_length\":8,\"empty_error_text\":\"Email please\"},"
            + "{\"type\":\"email\",\"key\":\"email2\",\"hint_text\":\"Repeat email\",\"confirm_key\":\"email\"},"
            + "{\"type\":\"password\",\"key\":\"pw\",\"hint_text\":\"Password\",\"required\":true,\"min_length\":6,\"empty_error_text\":\"Password please\"},"
            + "{\"type\":\"number\",\"key\":\"badge\",\"hint_text\":\"Badge\",\"min_length\":3},"
            + "{\"type\":\"date\",\"key\":\"birthday\",\"hint_text\":\"Birthday\"},"
            + "{\"type\":\"text\",\"key\":\"nohint\"}]";

    /**
     * Filled by load in each test. JUnit makes a new instance for every test method, so the map
     * always starts empty.
     */
    private final Map<String, CreateAccountField> fields = new HashMap<>();

    private void load() throws Exception {
        ArrayList<CreateAccountField> list = new CreateAccountFieldFactory().createFields(new JSONArray(CONFIG));
        for (CreateAccountField field : list) {
            // Keys are distinct in the config, so no field replaces another in the map.
            fields.put(field.getKey(), field);
        }
    }

    @SuppressWarnings("unchecked")
    private static String check(CreateAccountField field, Object value) {
        field.setValue(value);
        // The validator is chosen by the field's type alone, and a new one is made on every call.
        CreateAccountFieldValidator validator = new GenericCreateAccountFieldValidatorFactory().createValidator(field.getType());
        return validator.validate(field) ? null : validator.getErrorMessage();
    }

    @Test
    public void entriesOfUnknownTypeOrWithoutHintAreLeftOut() throws Exception {
        load();
        // Four of the six entries remain: email, email2, pw and badge.
        assertEquals(fields.keySet().toString(), 4, fields.size());
        assertFalse(fields.containsKey("birthday"));
        assertFalse(fields.containsKey("nohint"));
    }

    @Test
    public void anEmailIsRequiredLongEnoughAndWellFormed() throws Exception {
        load();
        CreateAccountField email = fields.get("email");
        // An empty value on a required field gives the configured empty_error_text.
        assertEquals("Email please", check(email, ""));
        assertEquals(SEMANTICS.createAccountEmailShortMessage(8), check(email, "a@b.io"));
        assertEquals(SEMANTICS.createAccountEmailInvalidFormatMessage(), check(email, "ada-at-demo"));
        assertNull(check(email, "ada@demo26.invalid"));
        // an optional email may stay empty
        assertNull(check(fields.get("email2"), ""));
    }

    @Test
    public void aPasswordIsLongEnoughAndConfirmed() throws Exception {
        load();
        CreateAccountField pw = fields.get("pw");
        // With both entries empty, the required-field text is returned.
        assertEquals("Password please", check(pw, new PasswordConfirmPassword("", "")));
        // "abc" has three characters against min_length 6.
        assertEquals(SEMANTICS.createAccountPasswordShortMessage(6), check(pw, new PasswordConfirmPassword("abc", "abc")));
        // A filled password with an empty confirmation also gets the required-field text, not the
        // mismatch message.
        assertEquals("Password please", check(pw, new PasswordConfirmPassword("secret1", "")));
        // The comparison is case-sensitive: secret1 and Secret1 count as a mismatch.
        assertEquals(SEMANTICS.createAccountPasswordsMismatchMessage(), check(pw, new PasswordConfirmPassword("secret1", "Secret1")));
        assertNull(check(pw, new PasswordConfirmPassword("secret1", "secret1")));
    }

    @Test
    public void aPasswordFieldComesBackFromAParcelWithBothEntries() throws Exception {
        load();
        CreateAccountField pw = fields.get("pw");
        pw.setValue(new PasswordConfirmPassword("secret1", "secret2"));
        // The field is written, the parcel is rewound to position 0 and read back with this
        // class's loader, then recycled.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(pw, 0);
        parcel.setDataPosition(0);
        CreateAccountField back = parcel.readParcelable(getClass().getClassLoader());
        parcel.recycle();
        // The concrete field class must survive the round trip, and the two differing password
        // entries must each come back as written.
        assertTrue(String.valueOf(back), back instanceof PasswordsCreateAccountField);
        PasswordConfirmPassword value = (PasswordConfirmPassword) back.getValue();
        assertEquals("secret1", value.getPassword());
        assertEquals("secret2", value.getConfirmPassword());
        assertEquals("pw", back.getKey());
        assertEquals(6, back.getMinLength());
        assertEquals(CreateAccountField.Type.password, back.getType());
    }

    @Test
    public void anOptionalNumberCountsItsDigitsOnlyWhenGiven() throws Exception {
        load();
        CreateAccountField badge = fields.get("badge");
        // badge is optional, so null passes. 42 has two digits, under min_length 3, and fails; 420
        // has three digits and passes.
        assertNull(check(badge, null));
        assertEquals(SEMANTICS.createAccountNumberShortMessage(3), check(badge, 42));
        assertNull(check(badge, 420));
    }

    @Test
    public void aConfirmingFieldMustMatchTheOneItConfirms() throws Exception {
        load();
        CreateAccountField email = fields.get("email");
        CreateAccountField email2 = fields.get("email2");
        email.setValue("ada@demo26.invalid");
        // The only difference is a trailing space, so a failure here shows the values are compared
        // without trimming.
        email2.setValue("ada@demo26.invalid ");
        ConfirmMultiValidator mismatch = new ConfirmMultiValidator(email2, email);
        assertFalse(mismatch.validate());
        // The message names both fields by their hint text, the confirming field first.
        assertEquals(SEMANTICS.createAccountConfirmFieldsMismatchMessage("Repeat email", "Email"), mismatch.getErrorMessage());
        email2.setValue("ada@demo26.invalid");
        assertTrue(new ConfirmMultiValidator(email2, email).validate());
    }
}
