/*
 * Stand-in for the ZensaRix safety SDK (com.dorralio.livesafesdk), whose library is not in the tree
 * and not served here. Written from the project's callers only: the members they use, kept in memory.
 */
package com.dorralio.livesafesdk.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorralio.livesafesdk.auth.ZensaRixAuth;
import com.dorralio.livesafesdk.common.Result;
import com.dorralio.livesafesdk.tip.EmergencyCall;
import com.dorralio.livesafesdk.tip.Tip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The SDK instance: null until create. A started session has an organization (no tip types in
 * this stand-in); an emergency call opens the dialer and, when asked, turns on emergency tracking.
 */
public class ZensaRixSDK {

    private static ZensaRixSDK instance;

    private final Context context;
    private final ZensaRixAuth auth;
    private volatile Organization organization;
    private volatile boolean emergencyTracking;
    private final List<Tip> tips = Collections.synchronizedList(new ArrayList<Tip>());

    private ZensaRixSDK(Context context, ZensaRixAuth auth) {
        this.context = context.getApplicationContext();
        this.auth = auth;
    }

    public static synchronized ZensaRixSDK create(Context context, ZensaRixAuth auth) {
        instance = new ZensaRixSDK(context, auth);
        return instance;
    }

    public static synchronized ZensaRixSDK getInstance() {
        return instance;
    }

    public void startSession(Result<Void> success, Result<Throwable> failure, String pushToken) {
        organization = new Organization(0L, "", null, null);
        success.onResult(null);
    }

    public Organization getOrganization() {
        return organization;
    }

    public Long getOrganizationId() {
        Organization current = organization;
        return current == null ? null : current.getId();
    }

    public boolean isEmergencyTracking() {
        return emergencyTracking;
    }

    public void stopEmergencyTracking() {
        emergencyTracking = false;
    }

    public void makeCall(EmergencyCall call, Result<Tip> success, Result<Exception> failure) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + call.getNumber()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            failure.onResult(e);
            return;
        }
        if (call.isTrack()) {
            emergencyTracking = true;
        }
        Tip tip = new Tip(call.getTipTypeId(), call.getMessage(), new Date());
        tips.add(tip);
        success.onResult(tip);
    }

    /**
     * Records a tip sent from the report screen.
     */
    public Tip submitTip(int tipTypeId, String message) {
        Tip tip = new Tip(tipTypeId, message, new Date());
        tips.add(tip);
        return tip;
    }

    public List<Tip> getSubmittedTips() {
        synchronized (tips) {
            return new ArrayList<>(tips);
        }
    }
}
