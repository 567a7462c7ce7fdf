/*
 * Binds filter rows from a cursor whose columns are read by position as id, name, colour and image
 * URL, and marks the row whose id equals the stored selected id. A row with id -1 gets a fixed
 * drawable and a fixed background colour. Other rows show an image only when a URL is present, and
 * only image-less rows try their colour text as background. The selected id comes from the
 * constructor and can be replaced through the setter.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.ViewUtil;
import com.selbero.azimov.view.ViewHolder;

/**
 * Adapter that displays filter rows, marking the selected one.
 */
public class TopFilterAdapter extends RowAdapter {
    
    private long selectedId;
    
    public TopFilterAdapter(
            Context context, 
            View.OnClickListener clickListener,
            long selectedId) {
        
        super(context, null, clickListener);
        
        this.selectedId = selectedId;
        
    }
    
    /**
     * Only the stored value changes here and nothing is notified, so rows show the new mark when
     * they are next bound.
     */
    public void setSelectedId(Integer selectedId) {
        this.selectedId = selectedId;
    }
    
    @Override
    protected int getLayoutId(Cursor c) {
        return R.layout.g2;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        
        ViewHolder holder = this.getViewHolder(view);
        
        int contentId = cursor.getInt(0);
        String name = cursor.getString(1);
        String color = cursor.getString(2);
        String url = cursor.getString(3);
        
        this.setRowData(view, contentId);

        ImageView imageView = (ImageView) holder.getView(R.id.S6);
        View rowBackgroundView = holder.getView(R.id.R6);

        // An id of -1 marks the all-items row, which ignores the colour and URL columns.
        if(contentId == -1) {
            // All 
            Theme.DrawableBuilder builder = Theme.DrawableBuilder.create(context);
            builder.setResource(R.drawable.G);

            this.populateImage(imageView, null, builder.build());
            this.setVisible(imageView, true);
            
            Theme.GetColor c = Theme.GetColor.create(context);
            c.setResource(R.color.P);
            this.setRowBackgroundColor(rowBackgroundView, c.resolve());
            
        } else {
            boolean hasImage = !TextUtils.isEmpty(url);
            
            if(hasImage) {
                this.populateImage(
                        imageView, 
                        url, 
                        null);
                this.setVisible(imageView, true);
            } else {
                this.setVisible(imageView, false);
            }
   
            // A row with an image, or with no colour text, gets the fixed background colour.
            if(TextUtils.isEmpty(color) || hasImage) {
                this.setRowBackgroundColor(rowBackgroundView, context.getColor(R.color.O1));
            } else {
                Integer colorInt = ViewUtil.parseHexColor(color);
                // When the colour text does not parse, no background is set here, so the view
                // keeps whatever it last had.
                if(colorInt != null) {
                    this.setRowBackgroundColor(rowBackgroundView, colorInt);
                }
            }            
        }
        
        TextView nameView = (TextView) holder.getView(R.id.N6);
        this.setRowText(nameView, name);
        
        View selectedView = holder.getView(R.id.Y);
        // The int id is widened to long for this comparison, so an id of 5 matches a selectedId of
        // 5.
        this.setVisible(selectedView, contentId == this.selectedId);
    }
    
}
