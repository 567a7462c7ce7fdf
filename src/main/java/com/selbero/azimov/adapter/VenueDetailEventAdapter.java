/*
 * Adapts the detail event row binding for venue screens by overriding two binding steps. The
 * thumbnail is loaded only when the venue-details config flag allows it, and the subtitle line is
 * always hidden.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.ViewHolder;

public class VenueDetailEventAdapter extends DetailEventAdapter {

    public VenueDetailEventAdapter(FragmentActivity activity, View.OnClickListener cl) {
        super(activity, cl);
    }
    
    @Override
    protected void bindThumbnail(
        Context context, 
        ViewHolder holder,
        String thumbnailUrl) {
        
        // When the flag is on, the URL is loaded into B6 with the event placeholder. When it is
        // off, C6 is hidden instead of B6.
        if(CONFIG.isVenueDetailsShowEventRowThumbnail()) {
            
            ImageView thumbnail = (ImageView) holder.getView(R.id.B6);
            
            this.populateImage(thumbnail, thumbnailUrl, ViewUtil.getPlaceholderDrawable(
                    context,
                    ViewUtil.PLACEHOLDER_TYPE.EVENT
            ));
        } else {
            View thumbnail = holder.getView(R.id.C6);
            this.setVisible(thumbnail, false);
        }
    }

    @Override
    protected void bindSubtitle(
        Restrictions.EventRestrictionStatus restrictionStatus, 
        ViewHolder holder,
        Context context, 
        String subtitle, 
        String locationLoc, 
        String description) {
     
        // Every argument is ignored, so the subtitle view is hidden whatever the restriction
        // status or text.
        View subtitleView = holder.getView(R.id.i6);
        this.setVisible(subtitleView, false);
        
    }
    
}
