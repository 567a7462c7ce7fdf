package com.selbero.azimov.adapter;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ViewUtil;

/**
 * Fills the info window contents of venue and user pin markers.
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * This one view is inflated once and reused for every marker. Each call must set every field
     * again, or values from the last marker remain.
     */
    private final View infoView;

    /**
     * The flag is reset when a different marker starts an image download, so each marker triggers
     * a single refresh.
     */
    private boolean refreshPending = true;

    /**
     * The marker whose image download may trigger the pending refresh.
     */
    private Marker refreshMarker;

    public CustomInfoWindowAdapter(ViewGroup markerContainer) {
        infoView = LayoutInflater.from(Controller.getAppContext()).inflate(R.layout.q1, markerContainer, false);
    }

    private void populateInfo(final Marker marker, final View infoView) {
        final ImageView content = infoView.findViewById(R.id.c4);
        TextView contentTitle = infoView.findViewById(R.id.e4);

        TextView contentSubtitle = infoView.findViewById(R.id.d4);

        // parse the marker object
        MarkerObject markerObject = parseMarker(marker);

        // When the marker text does not parse, the view is returned with whatever the previous
        // marker left in it.
        if (markerObject != null) {

            if (markerObject.type == MarkerObject.TYPE.VENUE) {
                Venue venue = new Venue(markerObject.id);

                String imageUrl = venue.getImageUrl();

                // load the image or use a placeholder image
                if(!TextUtils.isEmpty(imageUrl)) {

                    // The info window shows the view as it was when requested. An image that
                    // arrives later appears only after the marker is refreshed.
                    if(!FileCache.getInstance().hasFile(imageUrl)) {
                        // once the image is loaded, refresh the marker a single time so it shows
                        if (!marker.equals(refreshMarker)) {
                            refreshMarker = marker;
                            refreshPending = true;
                        }
                        ImageUtil.PopulateImageView popView = ImageUtil.PopulateImageView.ofUrl(content, imageUrl);
                        popView.setPlaceholder(ViewUtil.getPlaceholderDrawable(Controller.getAppContext(), ViewUtil.PLACEHOLDER_TYPE.VENUE));
                        popView.setOnSuccess(new OnFinishListener() {
                            @Override
                            public void onFinish(Boolean success) {
                                if(refreshPending && marker.equals(refreshMarker)) {
                                    refreshPending = false;
                                    marker.showInfoWindow();
                                }
                            }
                        });
                        popView.start();
                    } else {
                        // A cached image needs no refresh, so no success listener is attached.
                        ImageUtil.PopulateImageView popView = ImageUtil.PopulateImageView.ofUrl(content, imageUrl);
                        popView.start();
                    }
                } else {
                    content.setImageDrawable(ViewUtil.getPlaceholderDrawable(Controller.getAppContext(), ViewUtil.PLACEHOLDER_TYPE.VENUE));
                }
                contentTitle.setText(marker.getTitle());

                // if we have events, put their count here
                int eventsCount = venue.getEventCount(true);
                // For 3 events, the plural resource is given 3 both as the quantity and as the
                // format argument.
                if(eventsCount > 0){
                    Resources resources = Controller.getAppContext().getResources();
                    String countSubtitle = resources.getQuantityString(R.plurals.r, eventsCount, eventsCount);
                    contentSubtitle.setVisibility(View.VISIBLE);
                    contentSubtitle.setText(countSubtitle);
                } else {
                    // fall back: show venue address if provided
                    String address = venue.getAddress();
                    if (!TextUtils.isEmpty(address)) {
                        contentSubtitle.setVisibility(View.VISIBLE);
                        contentSubtitle.setText(address);
                    } else {
                        contentSubtitle.setVisibility(View.GONE);
                    }
                }
            } else if (markerObject.type == MarkerObject.TYPE.USER_PIN) {
                content.setImageDrawable(ContextCompat.getDrawable(Controller.getAppContext(), R.drawable.d));
                contentTitle.setText(marker.getTitle());
                contentSubtitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parse the marker object: TYPE-id-third part
     *
     * @param marker
     * @return the parsed object, or null if it has not three parts
     */
    protected MarkerObject parseMarker(Marker marker) {
        String content = marker.getSnippet();
        // "VENUE-42-x" gives VENUE and 42. "VENUE-42" gives null, because exactly three parts are
        // required, and any "-" inside the id also breaks the match.
        String[] parts = content.split("-");
        if(parts.length == 3) {
            return new MarkerObject(parts[0], parts[1], parts[2]);
        }

        return null;
    }

    public static class MarkerObject {
        /**
         * Type of marker determines what to do with it
         */
        public enum TYPE {
            VENUE,
            USER_PIN
        }

        public TYPE type;

        public long id;

        /**
         * Constructor
         *
         * @param type
         * @param id
         */
        MarkerObject(String type, String id) {

            // assign the type
            if(type.equals(TYPE.VENUE.name())) {
                // A type matching neither name leaves type null, and populateInfo then fills
                // nothing.
                this.type = TYPE.VENUE;
            } else if (type.equals(TYPE.USER_PIN.name())) {
                this.type = TYPE.USER_PIN;
            }

            // parse the id
            long idValue = 0;
            try {
                // A non-numeric id such as "abc", or one outside the int range, becomes 0.
                idValue = Integer.parseInt(id);
            } catch (NumberFormatException nfe) {
            }
            this.id = idValue;
        }

        // the third part is not used
        MarkerObject(String type, String id, String extra) {
            this(type, id);
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null; // null keeps the default window frame
    }

    @Override
    public View getInfoContents(Marker marker) {
        populateInfo(marker, infoView);
        return infoView;
    }
}
