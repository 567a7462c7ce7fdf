package com.selbero.azimov.util;

import android.content.Context;
import android.net.Uri;

import com.pritelor.config.AUTH;
import com.pritelor.core.model.Product;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;

import java.util.Iterator;
import java.util.Set;

/**
 * Utility class that handles getting auth info and creating authenticate url
 */
public class UrlAuthReplacer {
    /**
     * Remove the first query parameter from the url whose value matches
     * @param url the url
     * @param match the value to match
     * @return the url
     */
    private String removeParamByValue(String url, String match) {
        // Matches on the decoded query value, but removes the literal "key=placeholder" text from
        // the raw URL. Only the first matching parameter is removed.
        Uri uri = Uri.parse(url);
        Set<String> keys = uri.getQueryParameterNames();
        if (keys != null && !keys.isEmpty()) {
            for (String key : keys) {
                String value = uri.getQueryParameter(key);
                if (value != null && value.equals(match)) {
                    //found it
                    url = url.replace("?"+key+"="+match+"&", "?").replace("&"+key+"="+match, "").replace("?"+key+"="+match, "");
                    break;
                }
            }
        }
        return url;
    }
    
    /**
     * Strip the unresolved placeholders that weren't matched
     * @param url the url
     * @return the new url
     */
    private String stripUnresolvedPlaceholders(String url) {
        //clean out all placeholders that were not replaced
        return url.replaceAll("\\{:(\\w+[\\.\\|]?\\w*)+:\\}", "");
    }
    
    /**
     * Replace all the placeholders on a URL
     * @param context the context
     * @param url the URL
     * @return the new URL with replacement
     */
    protected String replaceAllPlaceholders(Context context, String url) {
        String appUserId = Product.getInstance().getExternalUserId();
        long userId = AttendeeApi.getInstance().getAttendeeId();
        String userIdText;
        // -1 from the attendee API means no attendee, so {:user.Id:} parameters are dropped
        // instead of sent as "-1".
        if (userId == -1) {
            userIdText =  null;
        } else {
            userIdText = Long.toString(userId);
        }
        
        //replace user info
        Attendee user = AttendeeApi.getInstance().getAttendee();
        Preference pref = Sync.getActivePreference();
        
        //do all the params
        url = replacePlaceholder(url, "{:user.Id:}", userIdText);
        url = replacePlaceholder(url, "{:user.name:}", user == null ? null : Uri.encode(user.name()));        
        url = replacePlaceholder(url, "{:user.picture_url:}", user == null ? null : user.getDescription());
        // When the key is absent, this placeholder is left untouched and is later stripped as
        // text, leaving its parameter with an empty value.
        if (pref.contains2("Sync_username")) {
            url = replacePlaceholder(url, "{:user.user_name:}",
                    Uri.encode(pref.getString2("Sync_username", "")));
        }
        url = replacePlaceholder(url, "{:user.original_serial:}",
                AttendeeApi.getInstance().getAuthToken());
        url = replacePlaceholder(url, "{:client_auth_token:}",
                Product.getInstance().getExternalToken());
        url = replacePlaceholder(url, "{:client_auth_user_id:}",
                Product.getInstance().getExternalUserId());
        // Both SSO id and access token are filled with the external user id.
        url = replacePlaceholder(url, "{:auth.custom.sso_id:}", appUserId);
        url = replacePlaceholder(url, "{:auth.custom.access_token:}", appUserId);
        url = replacePlaceholder(url, "{:auth.custom.email:}", Uri.encode(Sync.getActivePreference()
                .getString2("external_user_profile_email", null)));
        url = replacePlaceholder(url, "{:auth.custom.sso_token:}", Sync.getActivePreference()
                .getString2("external_token", null));
        url = replacePlaceholder(url, "{:auth.custom.host:}", AUTH.getHost());
        url = replacePlaceholder(url, "{:auth.custom.web_host:}", AUTH.getWebHost());
        url = replacePlaceholder(url, "{:auth.custom.web_host_2:}", AUTH.getWebHost2());
        
        // Second pass of {:user.Id:}; it only has an effect if an earlier substituted value
        // contained that placeholder.
        url = replacePlaceholder(url, "{:user.Id:}", userIdText);
        url = replacePlaceholder(url, "{:user.rsvp_token:}", Sync.getUserData("rsvp_token"));
        url = replacePlaceholder(url, "{:auth.eventbase.access_token:}", Sync.getTokenFor(Model.getAppSubtitle()));
        
        //done
        return url;
    }
    
    /**
     * Replace the placeholders
     * @param url the url string
     * @param param the param replace
     * @param value the value to replace
     * @return the new string with replace params or null removal
     */
    protected String replacePlaceholder(String url, String param, String value) {
        // A null or empty value removes the whole parameter whose value is exactly the
        // placeholder. A placeholder elsewhere in the URL (path, or inside a longer value) stays
        // and is later stripped as bare text.
        if (url.contains(param)) {
            if (Util.isNotEmpty(value)) {
                url = url.replace(param, value);
            } else {
                //remove it
                url = removeParamByValue(url, param);
            }
        }
        return url;
    }
    
    /**
     * Get authenticated URL for the app either using the auth token or SSO
     * @param context the context to lookup data
     * @param url the url to decorate
     * @return the decorated url with auth information
     */
    public final String getAuthenticatedUrl(Context context, String url) {
        // Must run before stripping, or every placeholder would be erased before it could be
        // filled or its parameter removed.
        url = replaceAllPlaceholders(context, url);
        //strip out what we don't have
        url = stripUnresolvedPlaceholders(url);
        return url;
    }
}
