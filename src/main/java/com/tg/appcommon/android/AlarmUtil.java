package com.tg.appcommon.android;

import com.brirolin.base.toolkit.FileUtil;
import com.tg.data.media.AudioDataUtil;

import java.io.File;

/**
 * Alarm sound files.
 */
public class AlarmUtil {

    /**
     * Puts a WAV header in front of a recorded PCM file, unless it already has one. The device's
     * codec id is not part of the header: the recording itself is PCM.
     */
    public static void setWaveFileHeader(File file, int bitsPerSample, int codec, int sampleRate, int channels) {
        byte[] data = FileUtil.readFile(file);
        if (data == null) {
            return;
        }
        byte[] wav = AudioDataUtil.ensureWavHeader(data, sampleRate, channels, bitsPerSample);
        if (wav != data) {
            FileUtil.writeFile(file, wav);
        }
    }
}
