package com.tg.data.media;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * The phone's microphone for talkback: one shared recorder that reads 16-bit mono PCM at the set
 * sample rate and hands each chunk to the listener given to startRecord. Recording from the
 * voice-communication source (echo cancellation) is used when asked for, or always while
 * FORCE_MODE_IN_COMMUNICATION is on.
 */
public class AudioRecorder {
    public static final int DEFAULT_SAMPLE_RATE = 8000;
    /** Bytes read per chunk: 20 ms of audio at 8 kHz. */
    private static final int CHUNK_MS = 20;

    /** Forces the voice-communication source for every recorder that is created. */
    public static volatile boolean FORCE_MODE_IN_COMMUNICATION = false;

    public enum Status {
        STATUS_NO_READY,
        STATUS_READY,
        STATUS_START,
        STATUS_PAUSE
    }

    private static final AudioRecorder INSTANCE = new AudioRecorder();

    private AudioRecord audioRecord;
    private volatile Status status = Status.STATUS_NO_READY;
    private int sampleRate = DEFAULT_SAMPLE_RATE;
    private int bufferSize;
    private volatile Thread recordThread;
    private volatile OnICameraRecordListener listener;

    public static AudioRecorder getInstance() {
        return INSTANCE;
    }

    public Status getStatus() {
        return status;
    }

    public void setAudioSampleRate(int sampleRate) {
        if (sampleRate > 0) {
            this.sampleRate = sampleRate;
        }
    }

    public int getAudioSampleRate() {
        return sampleRate;
    }

    public void createDefaultAudio() {
        createDefaultAudio(false);
    }

    /**
     * Sets up the recorder; will3A records from the voice-communication source. A rate the phone
     * does not take throws IllegalArgumentException; a recorder that fails to set up leaves the
     * status at STATUS_NO_READY.
     */
    @SuppressLint("MissingPermission")
    public synchronized void createDefaultAudio(boolean will3A) {
        if (audioRecord != null) {
            return;
        }
        int minBuffer = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minBuffer == AudioRecord.ERROR_BAD_VALUE) {
            throw new IllegalArgumentException("unsupported sample rate " + sampleRate);
        }
        int chunk = sampleRate * 2 * CHUNK_MS / 1000;
        bufferSize = Math.max(minBuffer, chunk);
        int source = will3A || FORCE_MODE_IN_COMMUNICATION
                ? MediaRecorder.AudioSource.VOICE_COMMUNICATION : MediaRecorder.AudioSource.MIC;
        AudioRecord record = new AudioRecord(source, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            status = Status.STATUS_NO_READY;
            return;
        }
        audioRecord = record;
        status = Status.STATUS_READY;
    }

    /** Starts (or resumes) reading; each chunk goes to listener. */
    public synchronized void startRecord(OnICameraRecordListener listener) {
        if (audioRecord == null || status == Status.STATUS_NO_READY) {
            return;
        }
        this.listener = listener;
        if (status == Status.STATUS_START) {
            return;
        }
        audioRecord.startRecording();
        status = Status.STATUS_START;
        final AudioRecord record = audioRecord;
        final int chunkSize = Math.min(bufferSize, sampleRate * 2 * CHUNK_MS / 1000);
        recordThread = new Thread(() -> {
            byte[] buffer = new byte[chunkSize];
            while (status == Status.STATUS_START && audioRecord == record
                    && recordThread == Thread.currentThread()) {
                int read = record.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    try {
                        Thread.sleep(CHUNK_MS);
                    } catch (InterruptedException e) {
                        break;
                    }
                    continue;
                }
                byte[] chunk = new byte[read];
                System.arraycopy(buffer, 0, chunk, 0, read);
                OnICameraRecordListener current = this.listener;
                if (current != null && recordThread == Thread.currentThread()) {
                    current.onRecordData(chunk, read);
                }
            }
        }, "audio_recorder");
        recordThread.start();
    }

    public synchronized void pauseRecord() {
        if (status != Status.STATUS_START) {
            return;
        }
        status = Status.STATUS_PAUSE;
        try {
            audioRecord.stop();
        } catch (IllegalStateException ignored) {
        }
        recordThread = null;
    }

    public synchronized void release() {
        if (status == Status.STATUS_START) {
            pauseRecord();
        }
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        listener = null;
        status = Status.STATUS_NO_READY;
    }

    /**
     * The loudness of a chunk of 16-bit little-endian PCM in decibels above one unit of
     * amplitude (0 for silence, about 90 at full scale).
     */
    public static short calculateVolume(byte[] buffer) {
        if (buffer == null || buffer.length < 2) {
            return 0;
        }
        int samples = buffer.length / 2;
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            short sample = (short) ((buffer[i * 2] & 0xFF) | (buffer[i * 2 + 1] << 8));
            sum += (double) sample * sample;
        }
        double mean = sum / samples;
        if (mean <= 1) {
            return 0;
        }
        return (short) Math.round(10 * Math.log10(mean));
    }
}
