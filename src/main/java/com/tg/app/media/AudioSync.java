package com.tg.app.media;

import com.tg.data.media.AudioDecoder;

/**
 * The audio synchronizer of a split cloud clip (CloudDecodeThread frames): it queues the audio
 * frames and plays them through the audio decoder.
 */
public class AudioSync {

    private final AudioDecoder decoder = new AudioDecoder();

    public void init() {
        decoder.start();
    }

    public void addAudio(AVFrames frames) {
        if (frames != null) {
            decoder.addAudio(MediaSync2.toFrames(frames));
        }
    }

    /** A live camera's audio frame, which the decoder takes as it is. */
    public void addAudio(com.tg.data.http.entity.AVFrames frames) {
        if (frames != null) {
            decoder.addAudio(frames);
        }
    }

    public void clear() {
        decoder.clear();
    }

    public void stop() {
        decoder.stop();
    }
}
