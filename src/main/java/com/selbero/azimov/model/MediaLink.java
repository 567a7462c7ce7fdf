/*
 * Holds a media item's URL, title and type, and provides an ArrayAdapter that shows each item as a
 * list row with an icon picked by type. The adapter lets ArrayAdapter inflate or reuse the row and
 * then sets the icon and the title text itself.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;

import java.util.List;

public class MediaLink
{

    private String url;
    private String title;
    private String type;
    
    public MediaLink(String url, String title, String type, long eventSerial)
    {
        this.url = url;
        this.title = title;
        this.type = type;
    }
    
    public String getType()
    {
        return type;
    }
    
    public String getUrl()
    {
        return url;
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public static class MediaLinkAdapter extends ArrayAdapter<MediaLink>
    {
        public MediaLinkAdapter(Context context, List<MediaLink> items)
        {
            // ArrayAdapter inflates media_link_row and first fills the media_link_title view with
            // the item's toString().
            super(context, R.layout.media_link_row, R.id.media_link_title, items);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The returned row may be a recycled view, so the icon and its visibility are set
            // again on every call.
            View view = super.getView(position, convertView, parent);
            
            MediaLink link = getItem(position);
            // Only the exact type "music" gets the music icon, and any other type gets the link
            // icon; the type must be non-null here.
            int iconId = link.getType().equals("music") ? R.drawable.ic_media_music
                    : R.drawable.ic_media_link;
            
            ImageView icon = view.findViewById(R.id.media_link_icon);
            icon.setImageResource(iconId);
            icon.setVisibility(View.VISIBLE);
            
            TextView text = view.findViewById(R.id.media_link_title);
            // This replaces the toString() text that ArrayAdapter wrote into the same view.
            text.setText(link.getTitle());
            
            return view;
        }
    }
    
}
