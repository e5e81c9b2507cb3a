package com.tg.data.media;

/**
 * The recorder used while the picture size is not known: the file takes the size the stream's
 * key frame is recorded at, with a 1920x1080 format size standing in until one is set.
 */
public class VideoFileMp4WriterRecorder extends VideoFileBaseRecorder {
}
