package com.tg.data.media;

/**
 * How decoded audio reaches the speaker. AudioDecoder starts with AudioMockPlayStrategy and
 * switches to AudioRealPlayStrategy once playback starts.
 */
public interface AudioPlayStrategy {

    void init();

    void initBySample(int sampleRate);

    boolean isAudioReady();

    void start();

    void play(short[] data, long forwardCnt);

    void mute(boolean mute);

    void clear();

    void stop();

    void setAudioPlayInCommunicationMode(boolean audioPlayInCommunicationMode);
}
