/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer), which the Maven registry here does not
 * serve. Written from the project's callers only; playback runs on android.media.MediaPlayer.
 */
package com.google.android.exoplayer.upstream;

public interface Allocator {
    int getIndividualAllocationLength();
}
