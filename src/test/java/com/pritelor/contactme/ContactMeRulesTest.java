package com.pritelor.contactme;

import static org.junit.Assert.assertFalse;

import com.pritelor.contactme.domain.SubmitContactMeUseCase;
import com.pritelor.core.model.Product;
import com.pritelor.integration.ProxyUser;
import com.pritelor.proxy.auth.AuthService;
import com.selbero.azimov.AppTestRunner;
import com.selbero.azimov.BackendStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Contact me, its error paths: a request the backend refuses ends as a failure; one without an object id is not sent. */
@RunWith(AppTestRunner.class)
public class ContactMeRulesTest {
    private static final File STATE = new File("target/contactme-rules/state.json");
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStandIn.start(8089, STATE, true);
    }

    @AfterClass
    public static void stopBackend() {
        backend.close();
    }

    @Test
    public void aRequestForAnUnknownExhibitorFailsAndOneWithoutAnIdIsNotSent() throws Exception {
        AuthService.LoginResponse login = ProxyUser.signIn("ada@demo26.invalid", "ada-pass");
        SubmitContactMeUseCase submit = Product.getInstance().getAppComponent(ContactMeAppComponent.class)
                .getProvider().getSubmitContactMeUseCase();

        ContactMeResult unknown = submit.submitContactMe("x-404", "et_exhib", "Hello?", "demo26", login.getUserId(), login.getUserToken())
                .timeout(10, TimeUnit.SECONDS).blockingFirst();
        assertFalse(unknown.getSuccess());
        // A blank id must fail inside the use case: no value, only an error.
        submit.submitContactMe(" ", "et_exhib", "Hello?", "demo26", login.getUserId(), login.getUserToken()).test()
                .awaitDone(10, TimeUnit.SECONDS).assertNoValues().assertError(Exception.class);
        // Neither request may have stored the text; on failure the message shows the whole state.
        assertFalse(state(), state().contains("Hello?"));
    }

    private static String state() throws Exception {
        return STATE.exists() ? new String(Files.readAllBytes(STATE.toPath()), StandardCharsets.UTF_8) : "";
    }
}
