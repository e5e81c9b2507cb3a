package com.brirolin.feature.media.play.render;

/**
 * The presentation time of the frame being played.
 */
public interface MediaPlayTimestampListener {
    void onTimestampUpdated(long pts);
}
