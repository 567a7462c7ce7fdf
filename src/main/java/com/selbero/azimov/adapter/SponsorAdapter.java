/*
 * Binds sponsor rows from a cursor: column 1 holds the title, column 2 the logo URL and column 3
 * the website URL. Section headers are drawn through the RowAdapter base before the fields are
 * filled. Tapping a logo opens the sponsor's website only when a URL is present.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.Util;

public class SponsorAdapter extends RowAdapter {

    // section info
    private String category;

    /**
     * Public constructor.
     */
    public SponsorAdapter(Context context) {
        // Nulls are passed through to RowAdapter, and every row uses the one layout from
        // getLayoutId.
        super(context, null, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // call super
        super.bindView(view, context, cursor);

        // show the correct section header
        showSectionHeader(context, view, cursor, category);

        // set the title
        ((TextView) view.findViewById(R.id.N6)).setText(cursor.getString(1));

        // the logo view
        ImageView logoView = view.findViewById(R.id.B6);

        // set the logo view
        ImageUtil.PopulateImageView.ofUrl(logoView, cursor.getString(2)).start();

        // the url
        final String url = cursor.getString(3);

        // The listener is set or cleared on every bind, so a recycled row never keeps an earlier
        // sponsor's link.
        if (!TextUtils.isEmpty(url)) {
            logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.OpenWebSite.forUrl(activity, url).open();
                }
            });
        } else {
            logoView.setOnClickListener(null);
        }
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        // Every row uses the same layout, whatever the cursor holds.
        return R.layout.C1;
    }
}
