package com.tg.data.media;

/**
 * The recorder for a picture shown scaled: the stream is written as it is and the file's format
 * names the set (scaled) size, so players show it at that size.
 */
public class VideoFileScaleRecorder extends VideoFileBaseRecorder {
}
