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
import com.dorralio.livesafesdk.tip.TipType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's entry point. The stand-in's safety service is in process: a session loads the organization and its
 * tip types from stubs/livesafe/organization.txt (the file named by the system property
 * "livesafe.organization", else that path under the working directory), tips reported and emergency calls made
 * are kept for this run and listed as previously submitted.
 */
public class ZensaRixSDK {

    private static ZensaRixSDK instance;

    private final Context context;
    private final ZensaRixAuth auth;
    private volatile boolean emergencyTracking;
    private volatile Organization organization;
    private final List<Tip> tips = new ArrayList<>();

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

    /**
     * Starts a session for the app's access key and the device's push token: loads the organization.
     */
    public void startSession(Result<Void> success, Result<Throwable> failure, String pushToken) {
        if (auth == null || pushToken == null || pushToken.isEmpty()) {
            failure.onResult(new IllegalArgumentException("A session needs the access key and a push token"));
            return;
        }
        try {
            organization = loadOrganization();
            success.onResult(null);
        } catch (IOException | RuntimeException e) {
            failure.onResult(e);
        }
    }

    private static Organization loadOrganization() throws IOException {
        String path = System.getProperty("livesafe.organization",
            new File(System.getProperty("user.dir"), "stubs/livesafe/organization.txt").getPath());
        long id = 0;
        String name = null;
        Organization.Cartel cartel = null;
        List<TipType> types = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                if (f[0].equals("organization")) {
                    id = Long.parseLong(f[1]);
                    name = f[2];
                } else if (f[0].equals("cartel")) {
                    cartel = new Organization.Cartel(Long.parseLong(f[1]), f[2]);
                } else if (f[0].equals("tiptype")) {
                    types.add(new TipType(Integer.parseInt(f[1]), f[2], f.length > 3 ? f[3] : ""));
                }
            }
        }
        if (name == null) {
            throw new IOException("No organization in " + path);
        }
        return new Organization(id, name, cartel, types);
    }

    /**
     * Places the emergency call: the call is kept as a tip of its type, and with tracking on the device's
     * location is shared until stopEmergencyTracking.
     */
    public void makeCall(EmergencyCall call, Result<Tip> success, Result<Exception> failure) {
        if (organization == null) {
            failure.onResult(new IllegalStateException("No session has started"));
            return;
        }
        if (call.getNumber() == null || call.getNumber().trim().isEmpty()) {
            failure.onResult(new IllegalArgumentException("An emergency call needs a number"));
            return;
        }
        Tip tip = submitTip(call.getTipTypeId(), call.getMessage());
        emergencyTracking = call.isTrack();
        success.onResult(tip);
    }

    /** Reports a tip to the organization; it is kept and listed among the submitted tips. */
    public Tip submitTip(int tipTypeId, String message) {
        Tip tip = new Tip(tipTypeId, message);
        synchronized (tips) {
            tips.add(tip);
        }
        return tip;
    }

    /** The tips submitted in this run, the first one first. */
    public List<Tip> getSubmittedTips() {
        synchronized (tips) {
            return Collections.unmodifiableList(new ArrayList<>(tips));
        }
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
        return organization;
    }

    /**
     * 0 while no session has started.
     */
    public long getOrganizationId() {
        Organization organization = getOrganization();
        return organization == null ? 0 : organization.getId();
    }
}
