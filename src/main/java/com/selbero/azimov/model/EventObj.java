package com.selbero.azimov.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.CONFIG;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.PlayUrl;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * An event object with a common place for
 * shared methods etc
 */
public abstract class EventObj extends DataObject {

    public EventObj(long serial, String typeCode) {
        super(serial);
    }

    protected static boolean hasSpeakers(long eventId, long count) {
        // Check if the event has speakers
        boolean hasSpeakers = true;
        // A count of 0 or less is treated as having speakers without a query; a missing count
        // query means no speakers.
        if (count > 0) {
            String getSpeakersQuery = Settings.getString("get_speakers_count_query");
            hasSpeakers = getSpeakersQuery != null && Event.hasSpeakers(getSpeakersQuery, eventId);
        }

        return hasSpeakers;
    }

    public static void updateEventInfo(long eventId) {
        Event event = new Event(eventId);
        ReplaceInfoUtil.navigateObject(event);
    }

    /**
     * Open the given url in accordance with its type
     *
     * @param url      the url to open
     */
    public static void openMediaUrl(FragmentActivity context, String url) {
        // check if we open audio
        if (url.endsWith(".mp3")) {
            // Only .mp3 urls open as audio; everything else opens as a website.
            Util.openAudio(context, url, "Play music in:");
        } else {
            Util.OpenWebSite.forUrl(context, url).open();
        }
    }

    public String getDescriptionShowMore() {
        // get the key
        String key = DetailsDisplay.findDataExtensionKey(getDetailsDisplayType(), "description_show_more");

        // query the type
        return getDataExtension(key);
    }

    /**
     * Play the given media link in accordance with its type
     *
     * @param context the activity
     * @param link    the media link
     */
    private void playMediaLink(FragmentActivity context, MediaLink link) {
        // the type code
        String type = link.getType();
        String url = link.getUrl();

        // we have the play
        if (type.equals("videos")) {
            // Types other than "videos" and "music" do nothing and send no game action.
            playVideo(context, url);
            GameApi.getInstance().sendHashedAction(GameActionType.DETAIL_VIDEO, this, url);
        } else if (type.equals("music")) {
            playOrOpenAudio(context, url, name(), null);
            GameApi.getInstance().sendHashedAction(GameActionType.DETAIL_AUDIO, this, url);
        }

    }

    /**
     * The suffix match is case-sensitive, so ".MP3" is opened as a website.
     */
    static private String[] mediaSuffixes = {".mp3", ".m4a"};
    
    @Deprecated
    public static void playOrOpenAudio(final FragmentActivity context, final String url, String item, final View.OnClickListener onClick) {
        // check if we open audio
        boolean web = true;
        for (String suffix : mediaSuffixes)
        {
            if (url.endsWith(suffix))
            {
                // A url ends with at most one of the suffixes, so at most one PlayUrl is posted.
                BusProvider.post(new PlayUrl(url, item));
                web = false;
            }
        }
        if (web) {
            Util.OpenWebSite.forUrl(context, url).open();
        }
    }


    public boolean hasMediaLinks(Context context) {
        String videos = getDataExtension("videos");
        String music = getDataExtension("music");
        return hasMedia(videos, music);
    }

    /**
     * Play the only media link of this object, or show a chooser for its media links
     */
    @Deprecated
    public void showMediaChooser(final FragmentActivity context) {
        final List<MediaLink> mediaLinks = new ArrayList<>();

        // collect the media links of each type
        String[] types = new String[]{"videos", "music"};
        for (String type : types) {
            Cursor cursor = Database.getSqliteDb().rawQueryFromBuilder(buildExtensionQuery(type));

            while (cursor.moveToNext()) {
                // get the media data
                String url = cursor.getString(4);
                // Column 4 is preferred for the url, with column 1 as the fallback when it is
                // empty.
                if (TextUtils.isEmpty(url)) {
                    url = cursor.getString(1);
                }
                String name = cursor.getString(2);
                if (TextUtils.isEmpty(name)) {
                    // An unnamed link gets a default name for its type.
                    if (type.equals("videos")) {
                        name = context.getString(R.string.j);
                    } else if (type.equals("music")) {
                        name = context.getString(R.string.h);
                    }
                }


                long serial = cursor.getLong(8);
                // add to the links
                mediaLinks.add(new MediaLink(url, name, type, serial));
            }

            cursor.close();
        }

        // check for media
        if (mediaLinks.size() == 1) {
            // Exactly one link plays directly; any other count, including none, opens the chooser.
            playMediaLink(context, mediaLinks.get(0));
        } else {
            // ask the user to choose which one
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // adapter
            builder.setAdapter(new MediaLink.MediaLinkAdapter(context, mediaLinks), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the adapter position, so it indexes mediaLinks directly.
                    MediaLink link = mediaLinks.get(which);
                    playMediaLink(context, link);

                }
            });

            // neutral button for nothing
            builder.setNeutralButton(R.string.T1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // show the stuff
            builder.create().show();
        }

    }

    public static boolean hasMedia(String videos, String audio) {
        return Util.isNotEmpty(videos) || Util.isNotEmpty(audio);
    }

    public static void playVideo(FragmentActivity context, String url) {
        // Offline, the video is neither opened nor is the volume changed.
        if (NetworkUtil.isNetworkAvailable()) {
            // get the audio manager to adjust the sound level
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // raise the sound if it is muted and this is enabled
            if ((audioManager != null) && (CONFIG.isRaiseMutedVideoVolume())) {
                int volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (volumeLevel == 0) {
                    int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    double pct = 0.15;
                    // The cast truncates: a maximum of 15 gives 2, but a maximum of 6 or less
                    // gives 0 and leaves the stream muted.
                    int max = (int) (maxVol * pct); // a fraction of the maximum volume
                    // Flags of 0 change the volume without showing the system volume UI.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
                }
            }

            // open the url externally
            Util.OpenWebSite site = Util.OpenWebSite.forUrl(context, url);
            site.openExternally();
            site.open();
        }
    }
}
