/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which the Maven registry here does not
 * serve. Written from the project's callers only; playback runs on android.media.MediaPlayer.
 */
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

/**
 * The media at a URI, read through a data source.
 */
public class ExtractorSampleSource implements SampleSource {
    private final Uri uri;
    private final DataSource dataSource;
    private final Allocator allocator;
    private final int requestedBufferSize;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.allocator = allocator;
        this.requestedBufferSize = requestedBufferSize;
    }

    public Uri getUri() {
        return uri;
    }

    public DataSource getDataSource() {
        return dataSource;
    }
}
