package com.tg.data.media;

/**
 * The strategy before playback has started: it takes the calls and plays nothing, and reports
 * audio as ready once it was initialised.
 */
public class AudioMockPlayStrategy implements AudioPlayStrategy {
    private boolean ready;

    @Override
    public void init() {
        ready = true;
    }

    @Override
    public void initBySample(int sampleRate) {
        ready = true;
    }

    @Override
    public boolean isAudioReady() {
        return ready;
    }

    @Override
    public void start() {
    }

    @Override
    public void play(short[] data, long forwardCnt) {
    }

    @Override
    public void mute(boolean mute) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void stop() {
        ready = false;
    }

    @Override
    public void setAudioPlayInCommunicationMode(boolean audioPlayInCommunicationMode) {
    }
}
