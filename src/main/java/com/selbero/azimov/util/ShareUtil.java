package com.selbero.azimov.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplay;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.SocialStringBuilder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utility class to help with sharing
 */
@Deprecated
public class ShareUtil {

    /**
     * Create a view item associated with sharing for the given detail style.
     *
     * @param activity the activity for convenience
     * @param style    the style
     * @param obj      the object we are sharing
     * @return the view
     */
    public static View createShareItemView(final FragmentActivity activity, String headerTitle,
                                           final DetailsDisplay.IStyle style, final DataObject obj,
                                           int sidePadding, Drawable background) {
        //Inflate the item layout
        View innerLayout = View.inflate(activity, R.layout.F1, null);

        //Set the background
        View backgroundView = innerLayout.findViewById(R.id.e0);
        // A null background leaves whatever background backgroundView already has from the layout.
        if (background != null) {
            Reflect.setBackground(backgroundView, background);
        }

        // Both casts require backgroundView and F0 to sit directly in a LinearLayout; the side padding becomes
        // equal left and right margins on each.
        LinearLayout.LayoutParams marginParams = (LinearLayout.LayoutParams) backgroundView.getLayoutParams();
        marginParams.setMargins(sidePadding, 0, sidePadding, 0);

        marginParams = (LinearLayout.LayoutParams) innerLayout.findViewById(R.id.F0).getLayoutParams();
        marginParams.setMargins(sidePadding, 0, sidePadding, 0);

        LinearLayout layoutScroll = innerLayout.findViewById(R.id.z2);

        //If we are setting the header then do so
        if (!TextUtils.isEmpty(headerTitle)) {

            //Configure and add it
            ViewUtil.MakeSectionHeaderItem build = ViewUtil.MakeSectionHeaderItem.fromText(activity, headerTitle);
            build.setSubtitle("details_");
            build.setSidePadding(sidePadding);

            //Add
            layoutScroll.addView(build.build());
        }

        //Set the title
        TextView nameView = innerLayout.findViewById(R.id.N6);
        // A type-specific title wins; when it is empty, fall back to the title keyed by the style
        // alone.
        String displayText = SEMANTICS.detailTitle(obj.getTypeName(), style.toString());
        if (TextUtils.isEmpty(displayText)) {
            displayText = SEMANTICS.detailEventTitle(style.toString());
        }
        nameView.setText(displayText);

        //Set the subtitle
        TextView subtitle = innerLayout.findViewById(R.id.i6);
        displayText = SEMANTICS.detailSubtitle(obj.getTypeName(), style.toString());
        if (TextUtils.isEmpty(displayText)) {
            displayText = SEMANTICS.detailEventSubtitle(style.toString());
        }
        //If we don't have a display text then hide this view
        if (TextUtils.isEmpty(displayText)) {
            // Both subtitle lookups came back empty, so GONE removes the row from the layout
            // instead of leaving a blank gap.
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(displayText);
        }

        // Stays 0 for any style other than the three share styles handled below.
        int imageId = 0;
        if (style.equals(DetailsDisplay.EStyle.SHARE_LINKEDIN)) {
            imageId = R.drawable.Q0;
        } else if (style.equals(DetailsDisplay.EStyle.SHARE_EMAIL)) {
            imageId = R.drawable.B;
        } else if (style.equals(DetailsDisplay.EStyle.SHARE_SMS)) {
            imageId = R.drawable.z1;
        }

        //Show the icon for the share style
        ImageView imageView = innerLayout.findViewById(R.id.B6);

        imageView.setImageResource(imageId);
        imageView.setVisibility(View.VISIBLE);

        //Set the click listener to share if we can
        final Context appContext = activity.getApplicationContext();
        // Email uses the application context, while SMS and LinkedIn get the activity itself.
        innerLayout.setClickable(true);
        // Only the three share styles act on a click; any other style leaves a clickable view that
        // does nothing.
        innerLayout.setOnClickListener((v -> {
            if (style.equals(DetailsDisplay.EStyle.SHARE_LINKEDIN)) {
                try {
                    //Look the helper up by name, as the integration may not be bundled
                    Class<?> shareHelperClass = Class.forName("com.pritelor.integration.linkedin.ShareDataObjectHelper");
                    Object shareHelper = shareHelperClass.newInstance();
                    Method shareMethod = shareHelperClass.getMethod("share", new Class[]{Activity.class, DataObject.class});
                    shareMethod.invoke(shareHelper, activity, obj);
                } catch (IllegalAccessException | InstantiationException | ClassCastException
                        | NoSuchMethodException | InvocationTargetException | ClassNotFoundException e) {
                    // Any reflection failure, including an exception thrown inside share, is only
                    // logged at verbose level.
                    Log.verbose("ShareUtil", e.getMessage());
                }
                // Sent even when the helper was missing or failed, so the action counts the tap
                // rather than a completed share.
                GameApi.getInstance().sendObjectAction(GameActionType.SHARE_LINKEDIN, obj);
            } else if (style.equals(DetailsDisplay.EStyle.SHARE_EMAIL)) {
                // The subject and body come from two separate SocialStringBuilder instances over
                // the same object.
                Util.sendEmail(appContext, null, new SocialStringBuilder(appContext, obj).getEmailSubject(),
                        new SocialStringBuilder(appContext, obj).getEmailBody(), null,
                        appContext.getString(R.string.P9) + "..."
                );
                GameApi.getInstance().sendObjectAction(GameActionType.SHARE_EMAIL, obj);
            } else if (style.equals(DetailsDisplay.EStyle.SHARE_SMS)) {
                Util.sendSms(activity, null, new SocialStringBuilder(appContext, obj).getSmsBody());
                GameApi.getInstance().sendObjectAction(GameActionType.SHARE_SMS, obj);
            }
        }));

        //return the view
        return innerLayout;
    }
}
