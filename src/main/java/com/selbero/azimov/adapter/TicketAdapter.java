package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.util.Date;
import java.util.HashMap;

/**
 * Displays ticket rows
 */
public class TicketAdapter extends RowAdapter {

    /* section info */
    private String category;

    // the activity
    private FragmentActivity fragmentActivity;

    // the data object
    private final DataObject dataObject;

    /**
     * Public constructor.
     */
    public TicketAdapter(FragmentActivity activity, DataObject dataObject) {
        // Starts without a cursor; rows appear once one is supplied.
        super(activity, null, null);
        this.fragmentActivity = activity;
        this.dataObject = dataObject;
    }

    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {
        super.bindView(view, context, cursor);

        // Any exception while binding, such as a missing column, is only
        // logged at verbose level. The text fields and click listener of that row are then cleared.
        try {
            // show the correct section header
            showSectionHeader(context, view, cursor, category);

            // get column and set
            TextView date = view.findViewById(R.id.N6);

            // read the date
            String dateString = cursor.getString(
                    cursor.getColumnIndexOrThrow(
                            "date"
                    )
            );

            // parse date
            Date eventDate = DateUtil.parseUtcDateTime(dateString);

            // The date is shown in the configured time zone, not the device zone. A null or
            // unparsable date leaves it empty, and the rest of the row is still bound.
            date.setText(eventDate == null ? null : DateUtil.createFormatForZone(context,
                    DateUtil.getConfiguredTimeZone()).format(eventDate)
            );

            // subline
            TextView subline = view.findViewById(R.id.i6);
            subline.setText(
                    cursor.getString(cursor.getColumnIndexOrThrow("venue"))
            );

            // price
            TextView price = view.findViewById(R.id.j6);
            price.setVisibility(View.VISIBLE);
            price.setText(
                    cursor.getString(cursor.getColumnIndexOrThrow("price"))
            );

            // get the image view
            ImageView imageView = view.findViewById(R.id.B6);

            // set image view
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.F1);

            // Get the url for website
            final String url = cursor.getString(
                    cursor.getColumnIndexOrThrow("ticket_url"))
                    ;

            // get the id for the row while the cursor is still on it
            final long entityId = cursor.getLong(
                    cursor.getColumnIndexOrThrow(
                            "_id"
                    )
            );

            // listener
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With an empty URL a tap does nothing and no game action is sent.
                    if (!TextUtils.isEmpty(url)) {
                        // The game action is reported only after the website has been opened.
                        Util.OpenWebSite.forUrl(fragmentActivity, url).open();

                        // add the entity id
                        HashMap<String, Object> data = new HashMap<>();

                        // add the event serial
                        data.put("event_serial", entityId);

                        // inform game API
                        GameApi.getInstance().sendObjectActionWithData(
                                GameActionType.DETAIL_TICKET,
                                dataObject,
                                data);
                    }
                }
            });
        } catch (Exception ex) {
            Log.verbose("TicketAdapter", "Error in bindView");
            ((TextView) view.findViewById(R.id.N6)).setText(null);
            ((TextView) view.findViewById(R.id.i6)).setText(null);
            ((TextView) view.findViewById(R.id.j6)).setText(null);
            view.setOnClickListener(null);
        }
    }

    @Override
    protected int getLayoutId(Cursor cursor) {
        return R.layout.H1;
    }
}
