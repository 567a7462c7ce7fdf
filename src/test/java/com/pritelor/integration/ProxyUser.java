package com.pritelor.integration;

import com.pritelor.proxy.auth.AuthService;
import com.pritelor.proxy.auth.ProxyAuthService;
import com.pritelor.auth.authentication.Authenticator;
import com.pritelor.library.feature.AppScreens;
import com.selbero.azimov.fragments.Screens;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.services.AttendeeApi;

import io.reactivex.observers.TestObserver;
import com.selbero.azimov.services.Sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

/**
 * Not a test: signs a demo attendee in at the backend stand-in through the app's proxy auth service
 * and keeps the SSO pair where the app's external login keeps it (AttendeeApiWithExternalAuth).
 */
public final class ProxyUser {
    private ProxyUser() {
    }

    public static AuthService.LoginResponse signIn(String email, String password) throws InterruptedException {
        // at the event the user chose in the event guide (its proxy event code)
        AppScreens.chooseEvent();
        AuthService.LoginResponse login = await(c -> new ProxyAuthService().login(email, password, c));
        if (!login.getSuccess()) {
            throw new AssertionError("the stand-in refused " + email);
        }
        Preference pref = Sync.getActivePreference();
        pref.putString2("external_username", email);
        pref.putString2("external_user_id", login.getUserId());
        pref.putString2("external_token", login.getUserToken());
        return login;
    }

    /** Logs in to the app the way its login dialog does (the product's AttendeeApi, an Authenticator). */
    public static boolean logIn(String email, String password) throws InterruptedException {
        TestObserver<Boolean> result = ((Authenticator) AttendeeApi.getInstance()).login(email, password).test();
        for (int i = 0; i < 300 && result.values().isEmpty() && result.errors().isEmpty(); i++) {
            Screens.idle(100);
        }
        return !result.values().isEmpty() && result.values().get(0);
    }

    @SuppressWarnings("unchecked")
    public static <T> T await(Function1<Continuation<? super T>, Object> call) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> call.invoke((Continuation<? super T>) c));
    }
}
