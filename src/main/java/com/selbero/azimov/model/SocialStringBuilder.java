package com.selbero.azimov.model;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.selbero.azimov.R;

/**
 * Builds the texts of a data object shared by e-mail or SMS: its name, for a session its date and
 * time, its description and its link, signed with the app's name.
 */
public class SocialStringBuilder {

    private final Context context;

    private final DataObject dataObject;

    public SocialStringBuilder(Context context, DataObject dataObject) {
        this.context = context;
        this.dataObject = dataObject;
    }

    public String getEmailSubject() {
        return dataObject.name();
    }

    public String getEmailBody() {
        StringBuilder body = new StringBuilder();
        body.append(dataObject.name());
        String when = getWhen();
        if (!TextUtils.isEmpty(when)) {
            body.append('\n').append(when);
        }
        String description = dataObject.getDescription();
        if (!TextUtils.isEmpty(description) && !(dataObject instanceof Venue)) {
            body.append("\n\n").append(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY).toString().trim());
        }
        String url = dataObject.getUrl();
        if (!TextUtils.isEmpty(url)) {
            body.append("\n\n").append(url);
        }
        body.append("\n\n").append(context.getString(R.string.share_signature, context.getString(R.string.app_name)));
        return body.toString();
    }

    public String getSmsBody() {
        StringBuilder body = new StringBuilder(dataObject.name());
        String when = getWhen();
        if (!TextUtils.isEmpty(when)) {
            body.append(", ").append(when);
        }
        String url = dataObject.getUrl();
        if (!TextUtils.isEmpty(url)) {
            body.append(' ').append(url);
        }
        return body.toString();
    }

    /**
     * The date and time of a session, null for other objects.
     */
    private String getWhen() {
        if (dataObject instanceof Event) {
            Event event = (Event) dataObject;
            return Event.formatDates(event.getStartDate(), event.getEndDate(), null);
        }
        return null;
    }
}
