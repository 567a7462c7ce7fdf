package com.selbero.azimov.services;

import android.content.Context;

import com.pritelor.config.CONFIG;
import com.pritelor.core.model.Product;
import com.pritelor.core.user.Role;
import com.pritelor.core.user.User;
import com.pritelor.core.user.UserManager;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton which controls the activation state for the various items in the interface
 */
public class Restrictions {

    // the instance
    private static Restrictions instance = null;

    /**
     * For building restrictions
     */
    public static class MakeJsonRestrictions {

        // the JSON object
        JSONObject json = new JSONObject();

        /**
         * Create with a permission
         */
        public static MakeJsonRestrictions create(Permission permission) {
            // Starts from an empty JSON object holding only this permission.
            MakeJsonRestrictions instance = new MakeJsonRestrictions();
            instance.addPermission(permission);
            return instance;
        }

        /**
         * Add the permission to restrictions
         */
        public MakeJsonRestrictions addPermission(Permission permission) {
            // stupid dots
            String perm = permission.toString().replaceAll("_", ".");
            // Underscores become dots, so attendee_messaging_instant is stored as the key
            // "attendee.messaging.instant".
            return addKey(perm);
        }

        /**
         * Add a key for restriction
         */
        public MakeJsonRestrictions addKey(String key) {
            try {
                // The string "1" still matches, because matchesJsonRules reads it with optInt,
                // which turns "1" into 1.
                json.put(key, "1");
            } catch (JSONException e) {
                // A failed put is only logged, and the builder comes back without that key.
                Log.verboseWithThrowable("Restriction", "add", e);
            }
            return this;
        }

        public JSONObject toJson() {
            return json;
        }
    }

    /**
     * The known restriction items
     */
    public enum Permission {

        // for the attendee list
        attendee_list,
        // for instant messaging
        attendee_messaging_instant,
        // for email
        attendee_messaging_email,
        // for stream
        attendee_stream,
        // for polls
        attendee_polls,
        // custom,
        custom_p1,
        custom_p2,
        custom_p3,
        custom_p4,
        custom_p5,
        custom_p6,
        custom_p7,
        custom_p8,
        // for video
        media_video,
        // for connections
        action_connections;
    }

    /**
     * The restriction status for events
     */
    public enum EventRestrictionStatus {

        /**
         * HIDDEN and DISABLED are only returned by getEventStatus for a user the event rule does
         * not let in.
         */
        HIDDEN,
        DISABLED,
        // normal status, do not take any action
        NORMAL;
    }

    /**
     * Protected constructor
     */
    protected Restrictions() {
        // nothing to do
    }

    /**
     * Get the singleton
     */
    public static Restrictions getInstance() {
        // see if not created
        if (instance == null) {
            // Created lazily on first use, with no locking around the check.
            instance = new Restrictions();
        }

        // return the instance
        return instance;
    }

    /**
     * Get a list of active keys for restrictions
     */
    private List<String> getActiveRoles() {

        // check whether user roles are used
        if (CONFIG.isAccessRestrictionUserRolesEnabled()) {
            // get the currently authenticated user
            User user = Product.getInstance()
                    .getAppComponent(UserManager.class)
                    .getCurrentUser();

            // build a list of the user roles
            List<String> roles = new LinkedList<String>();

            // see if we have a valid role block
            if (user != null) {
                // With no signed-in user the list stays empty, so every non-empty rule fails to
                // match.
                for (Role r : user.getRoles()) {
                    roles.add(r.getName());
                }
            }

            // return
            return roles;
        }
        else {
            // Without user roles, permissions from Sync are matched instead.
            return Sync.getUserPermissions();
        }
    }

    /**
     * Determine whether the list of active keys matches the restrictions inside the rule provided
     */
    private boolean matchesRestriction(List<String> activeKeys, String rule) {

        // if no restriction passed, then no restriction is in place, so return true
        if (!Util.isNotEmpty(rule)) {
            // A null or empty rule means nothing is restricted.
            return true;
        }

        // see if we have a JSON rule
        try {
            // A rule that parses as a JSON object is matched key by key; any other text is treated
            // as one plain key that must be active exactly as written.
            JSONObject json = new JSONObject(rule);

            // check to see if we have these keys active
            // if we do, then we are PER-MITTED
            return matchesJsonRules(activeKeys, json);
        }
        catch(JSONException e) {
            // see if we have what we need in the active keys
            return activeKeys.contains(rule);
        }
    }

    /**
     * Helper method to check whether a JSON block matches the rule
     */
    private boolean matchesJsonRules(List<String> activeKeys, JSONObject json) {
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // One key with value 1 that is also active is enough; keys with any other value
                // are ignored.
                if (json.optInt(key) == 1 && activeKeys.contains(key)) {
                    return true;
                }
            }
            // An empty JSON object never matches.
            return false;
        }
        else {
            // we have no matches
            return false;
        }
    }

    /**
     * Determine whether an item is disabled for display for the current user (and context)
     *
     * @param context
     *         the android context calling this
     * @param ruleForEvent
     *         the restriction rule of the event
     * @param status
     *         the current status of the event
     */
    public EventRestrictionStatus getEventStatus(Context context,
            String ruleForEvent, String status) {

        // see if we have a rule and a status
        if (!Util.isNotEmpty(ruleForEvent) || !Util.isNotEmpty(status)) {
            // Without both a rule and a status the event is shown normally.
            return EventRestrictionStatus.NORMAL;
        }

        // see if accessible
        if (isRestricted(context, ruleForEvent)) {
            // isRestricted returns true when the rule matches, so a permitted user always gets
            // NORMAL here.
            return EventRestrictionStatus.NORMAL;
        }

        // see if it is disabled
        if (status.equals("disabled")) {
            // disabled
            return EventRestrictionStatus.DISABLED;
        }

        // see if hidden
        if (status.equals("hidden")) {
            return EventRestrictionStatus.HIDDEN;
        }

        // return normal
        return EventRestrictionStatus.NORMAL;
    }

    /**
     * Determine whether the action is valid
     *
     * @param context
     *         the context
     * @param action
     *         the rule for the action, either a JSON object or a plain key
     * @return true if the item is accessible, false if not
     */
    public boolean isRestricted(Context context, String action) {

        // get the active roles
        List<String> activeRoles = getActiveRoles();

        // match against roles
        return matchesRestriction(activeRoles, action);
    }

    /**
     * Always checks the Sync permissions, even when user roles are enabled. For example,
     * attendee_stream needs "attendee.stream" to be active.
     */
    public boolean hasPermission(Permission key) {
        return matchesJsonRules(
                Sync.getUserPermissions(),
                MakeJsonRestrictions.create(key).toJson());
    }
}
