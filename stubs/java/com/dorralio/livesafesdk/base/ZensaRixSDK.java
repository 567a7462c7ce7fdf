/*
 * Stand-in for the ZensaRix safety SDK (com.dorralio.livesafesdk), which no registry serves: a plain
 * stand-in with only the members the project calls, written from its callers, so that the
 * project's code runs. It talks to no safety service.
 */
package com.dorralio.livesafesdk.base;

import android.content.Context;

import com.dorralio.livesafesdk.auth.ZensaRixAuth;
import com.dorralio.livesafesdk.common.Result;
import com.dorralio.livesafesdk.tip.EmergencyCall;
import com.dorralio.livesafesdk.tip.Tip;

/**
 * The SDK's entry point. The stand-in has no organization (the safety service is not reached), so
 * sessions fail and calls report an error.
 */
public class ZensaRixSDK {

    private static ZensaRixSDK instance;

    private final Context context;
    private final ZensaRixAuth auth;
    private volatile boolean emergencyTracking;

    private ZensaRixSDK(Context context, ZensaRixAuth auth) {
        this.context = context.getApplicationContext();
        this.auth = auth;
    }

    public static synchronized ZensaRixSDK create(Context context, ZensaRixAuth auth) {
        instance = new ZensaRixSDK(context, auth);
        return instance;
    }

    /**
     * Null until create has run.
     */
    public static synchronized ZensaRixSDK getInstance() {
        return instance;
    }

    public void startSession(Result<Void> success, Result<Throwable> failure, String pushToken) {
        failure.onResult(new IllegalStateException("The safety service is not available"));
    }

    public void makeCall(EmergencyCall call, Result<Tip> success, Result<Exception> failure) {
        emergencyTracking = call.isTrack();
        failure.onResult(new IllegalStateException("The safety service is not available"));
    }

    public boolean isEmergencyTracking() {
        return emergencyTracking;
    }

    public void stopEmergencyTracking() {
        emergencyTracking = false;
    }

    /**
     * Null while no session has started.
     */
    public Organization getOrganization() {
        return null;
    }

    /**
     * 0 while no session has started.
     */
    public long getOrganizationId() {
        Organization organization = getOrganization();
        return organization == null ? 0 : organization.getId();
    }
}
