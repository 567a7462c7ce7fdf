/*
 * Shows a media control strip with title, subtitle, play/pause and skip buttons, a seek bar, and
 * elapsed and total time, driving and reading playback through a MediaPlayerControl the caller
 * supplies. The seek bar works on a fixed 0–1000 scale that is mapped to and from the player's
 * duration in milliseconds. A handler on the constructing thread's looper refreshes progress about
 * once a second, aligned to whole-second positions, for as long as the player reports playing.
 * refresh starts that loop only after setAudioPrepared(true). While the user drags the seek bar
 * the loop is stopped and updateProgress leaves the views alone, so the drag is not overwritten.
 */
package com.pritelor.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.Util;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class AzimovMediaControlView extends RelativeLayout {

    /**
     * formatTime treats positions and durations as milliseconds; a duration of -1 blocks seeking,
     * and the buffer percentage is multiplied by 10 onto the 0–1000 bar.
     */
    public interface MediaPlayerControl {

        long getCurrentPosition();

        long getDuration();

        /**
         * Drives the play/pause icon and toggle, while isPlaying decides whether the progress loop
         * keeps running.
         */
        boolean isAudioPlaying();

        void setAudioPlaying(boolean isRunning);

        boolean isPlaying();

        int getBufferPercentage();

        void skipNext();

        void seekTo(long progress);
    }

    private static class MediaHandler extends Handler {

        /**
         * Weak so a queued message does not keep a detached view alive; ticks stop once the view
         * has been collected.
         */
        private final WeakReference<AzimovMediaControlView> viewRef;

        public MediaHandler(WeakReference<AzimovMediaControlView> viewRef) {
            super(Looper.myLooper());
            this.viewRef = viewRef;
        }

        public void cancelProgressUpdates() {
            removeMessages(1);
        }

        public void scheduleProgressUpdates() {
            sendEmptyMessage(1);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                AzimovMediaControlView view = viewRef.get();
                if (view != null) {
                    long pos = view.updateProgress();
                    if (view.isPlaying()) {
                        Message message = obtainMessage(1);
                        // Aims the next tick at the next whole second of playback: position 12345
                        // gives 1000 - 345 = 655 ms, landing near 13000, while position 0 gives a
                        // full 1000 ms.
                        long delay = 1000 - (pos % 1000);
                        sendMessageDelayed(message, delay);
                    }
                }
            }
        }
    }

    /**
     * True from onStartTrackingTouch until onStopTrackingTouch.
     */
    private boolean userSeeking = false;
    /**
     * Set by setAudioPrepared; refresh starts the progress loop only when this is true.
     */
    private boolean audioPrepared = false;
    private TextView titleView;
    private TextView subtitleView;
    private View preparedIndicator;
    private View bufferingView;
    private ImageView skipNextButton;
    private ImageView playPauseButton;
    private TextView currentTimeView;
    private TextView durationView;
    private SeekBar seekBar;
    private MediaPlayerControl mediaPlayerControl;
    private MediaHandler mediaHandler;
    /**
     * Buffer behind formatter; formatTime empties it before each use.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // updateProgress calls setProgress programmatically, which arrives here with fromUser
            // false and must not trigger a seek.
            if (!fromUser) {
                return;
            }
            long newPosition = 0;
            if (mediaPlayerControl != null) {
                long duration = mediaPlayerControl.getDuration();
                if (duration != -1) {
                    // Duration 200000 ms and progress 250 seek to 50000 ms; with no control or a
                    // duration of -1, no seek is made.
                    newPosition = (duration * progress) / 1000L;
                    mediaPlayerControl.seekTo((int) newPosition);
                }
            }
            if (AzimovMediaControlView.this.currentTimeView != null) {
                AzimovMediaControlView.this.currentTimeView.setText(formatTime(newPosition));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            userSeeking = true;
            mediaHandler.cancelProgressUpdates();
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            userSeeking = false;
            // Writes the views once right away, then restarts the loop that onStartTrackingTouch
            // cancelled.
            updateProgress();
            mediaHandler.scheduleProgressUpdates();
        }
    };

    public AzimovMediaControlView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        //AESTHETICS
        Theme.DrawableBuilder dbuilder = Theme.DrawableBuilder.create(AzimovMediaControlView.this.getContext());
        dbuilder.setResource(R.color.media_control_background);
        Reflect.setBackground(this, dbuilder.build());

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int pad = Util.dpToPx(8);
        setPadding(pad, pad, pad, pad);
        // Inflating with attachToRoot true returns this layout itself, so the lookups below search
        // its newly added children.
        View view = inflater.inflate(R.layout.media_control_view, this, true);

        // set views
        this.skipNextButton = view.findViewById(R.id.media_skip_next);
        this.playPauseButton = view.findViewById(R.id.media_play_pause);
        this.titleView = view.findViewById(R.id.media_title);
        this.subtitleView = view.findViewById(R.id.media_subtitle);
        this.preparedIndicator = view.findViewById(R.id.media_prepared_indicator);
        this.currentTimeView = view.findViewById(R.id.media_current_time);
        this.durationView = view.findViewById(R.id.media_duration);
        this.seekBar = view.findViewById(R.id.media_seek_bar);
        this.bufferingView = view.findViewById(R.id.media_buffering);

        this.skipNextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayerControl != null) {
                    mediaPlayerControl.skipNext();
                }
            }
        });

        this.playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayerControl != null) {
                    mediaPlayerControl.setAudioPlaying(!mediaPlayerControl.isAudioPlaying());
                }
            }
        });

        // 1000 steps; updateProgress and the seek listener convert between this scale and
        // milliseconds.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(seekListener);

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        // Binds to the current thread's looper, so the view is expected to be built on the thread
        // that owns it.
        this.mediaHandler = new MediaHandler(new WeakReference<>(this));
    }

    /**
     * Replaces whatever the container held with a new control that fills its width and wraps its
     * height; no MediaPlayerControl is attached yet.
     */
    public static AzimovMediaControlView create(ViewGroup container, String title,
            String subTitle, Context context) {
        AzimovMediaControlView view = new AzimovMediaControlView(context);
        container.removeAllViews();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        view.setTitle(title);
        view.setSubtitle(subTitle);
        view.setLayoutParams(params);
        container.addView(view);
        return view;
    }

    /**
     * 3725000 ms gives 3725 s, so 1 h, 2 min, 5 s and "1:02:05"; 65000 ms has no hours and gives
     * "01:05".
     */
    private String formatTime(long time) {
        long totalSeconds = time / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        // Formatter appends to formatBuilder, so it is emptied first; toString copies the result
        // out before the next call reuses the buffer.
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    public void refresh() {
        updatePlayButton();
        if (audioPrepared) {
            this.mediaHandler.scheduleProgressUpdates();
        }
    }

    public boolean isPlaying() {
        return this.mediaPlayerControl != null && this.mediaPlayerControl.isPlaying();
    }

    /**
     * Returns the position the handler uses to time its next tick, or 0 when there is no control
     * or the user is dragging; in those cases no view changes. Position 50000 over duration 200000
     * sets progress 250, and a buffer of 40 percent sets secondary progress 400. A zero or
     * negative duration leaves progress unchanged, but both times are still written.
     */
    public long updateProgress() {
        if (this.mediaPlayerControl != null && !userSeeking) {
            long position = this.mediaPlayerControl.getCurrentPosition();
            long duration = this.mediaPlayerControl.getDuration();
            if (this.seekBar != null) {
                if (duration > 0) {
                    this.seekBar.setProgress((int) ((1000 * position) / duration));
                }
                int percent = this.mediaPlayerControl.getBufferPercentage();
                this.seekBar.setSecondaryProgress(percent * 10);
            }

            if (this.durationView != null) {
                this.durationView.setText(formatTime(duration));
            }
            if (this.currentTimeView != null) {
                this.currentTimeView.setText(formatTime(position));
            }
            return position;
        }
        return 0;
    }

    /**
     * Follows isAudioPlaying; with no control attached it shows the play icon.
     */
    public void updatePlayButton() {
        this.playPauseButton.setImageResource(
                this.mediaPlayerControl != null && this.mediaPlayerControl.isAudioPlaying()
                        ? R.drawable.ic_media_control_pause
                        : R.drawable.ic_media_control_play
        );
    }

    public void setAudioPrepared(boolean isPrepared) {
        this.audioPrepared = isPrepared;
        this.preparedIndicator.setVisibility(isPrepared ? VISIBLE : GONE);
    }

    public void setBuffering(boolean isBuffering) {
        this.bufferingView.setVisibility(isBuffering ? VISIBLE : GONE);
    }

    /**
     * The buttons, seek bar and progress loop check this for null and do nothing until it is set.
     */
    public void setMediaPlayerControl(MediaPlayerControl mediaPlayerControl) {
        this.mediaPlayerControl = mediaPlayerControl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitleView.setText(subtitle);
        // Hides the subtitle when it is null or empty.
        this.subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }
}
