/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging). The served class needs an
 * initialised FirebaseApp (firebase-common) and Google Play services to issue a registration token, which
 * this host lacks; this class takes its place in the build (it replaces the AAR's class of the same name).
 * Only the members the project calls: the instance and the device's registration token.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** The device's registration token, made once per run. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
