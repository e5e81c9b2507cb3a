/*
 * Holds one media frame: payload bytes, a timestamp, a codec id and a flags word, plus playback
 * and timelapse fields that other code sets and reads. The codec id and flags are matched against
 * the constant tables here to classify a frame as video, AAC audio or key frame, and to pick a 16
 * kHz or 8 kHz sample rate. Timelapse handling saves the raw timestamp in timelapseTime and
 * divides timestamp by timelapseSpeed. A flag keeps that division from running more than once
 * until it is reset. copyRuntimeMetadataFrom lets a new frame inherit another frame's metadata
 * while keeping its own payload and timing.
 */
package com.tg.data.http.entity;

public class AVFrames {
    public static final int AUDIO_CHANNEL_MONO = 0; // 声道 单声道
    public static final int AUDIO_CHANNEL_STERO = 1; // 声道 双声道
    public static final int AUDIO_SAMPLE_8K = 0; // 采样率 8K
    public static final int AUDIO_SAMPLE_11K = 1; // 采样率 11K
    public static final int AUDIO_SAMPLE_16K = 2; // 采样率 16K
    public static final int AUDIO_SAMPLE_22K = 3; // 采样率 22K
    public static final int AUDIO_SAMPLE_24K = 4; // 采样率 24K
    public static final int AUDIO_SAMPLE_32K = 5; // 采样率 32K
    public static final int AUDIO_SAMPLE_44K = 6; // 采样率 44K
    public static final int AUDIO_SAMPLE_48K = 7; // 采样率 48K
    public static final int AUDIO_DATABITS_X = 0; // 数据位宽 8位
    public static final int AUDIO_DATABITS_16 = 1; // 数据位宽 16位
    /**
     * These combined audio codes share the numeric space of flags; getAudioSample checks only
     * AUDIO_16K_16BITS_NONO (10).
     */
    public static final int AUDIO_16K_16BITS_NONO_X = 8; // 单声道 16K 8 位
    public static final int AUDIO_16K_16BITS_NONO = 10; // 单声道 16K 16 位
    public static final int AUDIO_8K_16BITS_NONO = 2; // 单声道 8K 16 位
    public static final int AUDIO_16K_16BITS_STERO = 11; // 双声道 16K 16 位
    /**
     * UTC quality levels run from 0 to 2, and setPlaybackUtcQuality uses NONE and AUTHORITATIVE as
     * the bounds of the valid range.
     */
    public static final int PLAYBACK_UTC_QUALITY_NONE = 0;
    public static final int PLAYBACK_UTC_QUALITY_PROVISIONAL = 1;
    public static final int PLAYBACK_UTC_QUALITY_AUTHORITATIVE = 2;

    /**
     * isVideoMediaFormat compares these video codec ids against mediaCodec; they are declared
     * short and widened to int for the comparison.
     */
    public static final short MEDIA_CODEC_VIDEO_H264 = 0x4E;  //78
    public static final short MEDIA_CODEC_VIDEO_HEVC = 0x50;  //80
    public static final short MEDIA_CODEC_VIDEO_MJPEG = 0x4F;  //79  mjpeg
    public static final short MEDIA_CODEC_VIDEO_IJPG = 0x0A;  //10

    /**
     * The no-arg constructor leaves flags at 0, data null and timestamp 0; every other field keeps
     * its initializer.
     */
    public AVFrames() {
    }

    public boolean isAudioAac() {
        // AAC is recognised by two literal codec ids; any other value, the video ids included,
        // returns false.
        return mediaCodec == 0x3B || mediaCodec == 0x86;
    }

    public boolean isVideoMediaFormat() {
        // Returns true only for the four video codec constants, so audio and unknown codec ids
        // count as non-video.
        return mediaCodec == MEDIA_CODEC_VIDEO_H264 || mediaCodec == MEDIA_CODEC_VIDEO_HEVC || mediaCodec == MEDIA_CODEC_VIDEO_MJPEG || mediaCodec == MEDIA_CODEC_VIDEO_IJPG;
    }

    public int getAudioSample() {
        // Any flags value other than 10 falls back to 8000, so 11 (AUDIO_16K_16BITS_STERO) and 8
        // (AUDIO_16K_16BITS_NONO_X) both report 8000.
        return flags == AUDIO_16K_16BITS_NONO ? 16000 : 8000;  // 10 采样率16000
    }

    public void applyTimelapseTimestampIfNeeded() {
        // Runs once per adjustment and only for a positive speed, which also keeps a zero divisor
        // out. Example: timestamp 8001 with timelapseSpeed 4 saves 8001 in timelapseTime and
        // stores 2000 through integer division. A second call leaves 2000 alone.
        if (!timelapseTimestampAdjusted && timelapseSpeed > 0) {
            timelapseTime = timestamp;
            timestamp = timestamp / timelapseSpeed;
            timelapseTimestampAdjusted = true;
        }
    }

    public void resetTimelapseTimestampAdjustment() {
        if (!timelapseTimestampAdjusted) {
            return;
        }
        // Restores the saved raw timestamp, so 2000 goes back to 8001. If timelapseTime is 0 or
        // negative, the current timestamp is kept. Clearing the flag lets
        // applyTimelapseTimestampIfNeeded divide again.
        timestamp = timelapseTime > 0 ? timelapseTime : timestamp;
        timelapseTimestampAdjusted = false;
    }

    public void copyRuntimeMetadataFrom(AVFrames source) {
        if (source == null) {
            return;
        }
        // Copies all metadata except flags, data, timestamp and the two playbackOutput nanosecond
        // fields, so the target keeps its own payload and timing. A null source leaves the target
        // unchanged.
        this.mediaCodec = source.mediaCodec;
        this.sortNo = source.sortNo;
        this.subType = source.subType;
        this.isPlayback = source.isPlayback;
        this.recordEnable = source.recordEnable;
        this.starterUtcTimestamp = source.starterUtcTimestamp;
        this.playbackUtcBoundToFrame = source.playbackUtcBoundToFrame;
        this.playbackUtcQuality = source.playbackUtcQuality;
        this.timelapse = source.timelapse;
        this.rawFrameFlags = source.rawFrameFlags;
        this.syncTimeDetected = source.syncTimeDetected;
        this.end = source.end;
        this.speed = source.speed;
        this.timelapseSpeed = source.timelapseSpeed;
        // Because the adjusted flag is copied, applyTimelapseTimestampIfNeeded on the target is
        // skipped when the source was already adjusted. A later reset on the target restores the
        // source's timelapseTime, not a value derived from the target's own timestamp.
        this.timelapseTimestampAdjusted = source.timelapseTimestampAdjusted;
        this.timelapseTime = source.timelapseTime;
        this.previousFrameInterval = source.previousFrameInterval;
        this.playbackInternalOnly = source.playbackInternalOnly;
        this.playbackPreroll = source.playbackPreroll;
        this.playbackDiscontinuityGeneration = source.playbackDiscontinuityGeneration;
        this.playbackSegmentOrdinal = source.playbackSegmentOrdinal;
        this.playbackSegmentGeneration = source.playbackSegmentGeneration;
        this.playbackSegmentContinuous = source.playbackSegmentContinuous;
        this.playbackSeekCovered = source.playbackSeekCovered;
        this.playbackSegmentBoundaryGapMs = source.playbackSegmentBoundaryGapMs;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public int getTimelapseSpeed() {
        return timelapseSpeed;
    }

    public void setTimelapseSpeed(int timelapseSpeed) {
        this.timelapseSpeed = timelapseSpeed;
    }

    public boolean isSpeed() {
        return speed;
    }

    public void setSpeed(boolean speed) {
        this.speed = speed;
    }

    public long getTimelapseTime() {
        return timelapseTime;
    }

    public boolean isTimelapseTimestampAdjusted() {
        return timelapseTimestampAdjusted;
    }

    /**
     * Setting this to true directly, without applyTimelapseTimestampIfNeeded, does not update
     * timelapseTime. A later reset then restores whatever timelapseTime holds, or keeps timestamp
     * when it is 0.
     */
    public void setTimelapseTimestampAdjusted(boolean timelapseTimestampAdjusted) {
        this.timelapseTimestampAdjusted = timelapseTimestampAdjusted;
    }

    public boolean isPlayback() {
        return isPlayback;
    }

    public void setPlayback(boolean playback) {
        isPlayback = playback;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    private int sortNo;

    private int mediaCodec; // 音视频编码格式

    private int flags;      // 视频数据中表示：帧类型（0=前向预测帧，1=关键帧,2=I帧,3-CIF图像,4-HALF图像）

    private byte[] data = null;// 视频数据

    private long timestamp; // 当前帧时间戳

    private int subType;

    private byte recordEnable = 0; // 是否在录制

    /**
     * Defaults to -1 and is independent of flags; copyRuntimeMetadataFrom carries it over while
     * flags stays untouched.
     */
    private int rawFrameFlags = -1;

    public boolean syncTimeDetected = false; // 此帧触发校准时间
    private boolean end = false;
    private boolean speed = false;


    /**
     * 0 means no timelapse scaling; applyTimelapseTimestampIfNeeded acts only when this is
     * positive.
     */
    private int timelapseSpeed = 0;
    /**
     * Holds the timestamp from before the division once it has been applied; a value of 0 makes
     * reset keep the current timestamp.
     */
    private long timelapseTime = 0;
    private boolean timelapseTimestampAdjusted = false;

    /**
     * -1 is the default until an interval is set.
     */
    private long previousFrameInterval = -1; // 上一帧间隔

    public long getPreviousFrameInterval() {
        return previousFrameInterval;
    }

    public void setPreviousFrameInterval(long previousFrameInterval) {
        this.previousFrameInterval = previousFrameInterval;
    }

    public byte getRecordEnable() {
        return recordEnable;
    }

    public void setRecordEnable(byte recordEnable) {
        this.recordEnable = recordEnable;
    }

    /**
     * 检测数据帧
     */
    public boolean isKeyFrame() {

        // Only flags values 1 and 3 return true; 0, 2, 4 and any other value return false.
        return (flags == 1 || flags == 3); // I帧
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Always returns false in this class.
     */
    public boolean isUpdatedIfNoKeyFrame() {
        return false;
    }

    /**
     * getTimes and setTimes are aliases that read and write the same timestamp field as
     * getTimestamp and setTimestamp.
     */
    public long getTimes() {
        return getTimestamp();
    }

    /**
     * Sets only flags, data and timestamp, keeping the array reference rather than a copy. The
     * other fields keep their defaults, such as -1 for rawFrameFlags and the playback ordinals.
     */
    public AVFrames(int flags, byte[] data, long timestamp) {
        super();
        this.flags = flags;
        this.data = data;
        this.timestamp = timestamp;
    }

    public void setTimes(long times) {
        setTimestamp(times);
    }

    public void setTimestamp(long t) {
        this.timestamp = t;
    }

    /**
     * Always returns true in this class.
     */
    public boolean isCloudPlayUpdateFromCloudData() {
        return true;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public int getFlags() {
        return flags;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Always returns true in this class.
     */
    public boolean isPlayerReset() {
        return true;
    }

    /**
     * Defaults to -1, is publicly writable and is carried over by copyRuntimeMetadataFrom.
     */
    public long starterUtcTimestamp = -1;
    private boolean playbackUtcBoundToFrame = false;
    private int playbackUtcQuality = PLAYBACK_UTC_QUALITY_NONE;

    public boolean isPlaybackUtcBoundToFrame() {
        return playbackUtcBoundToFrame;
    }

    public void setPlaybackUtcBoundToFrame(boolean boundToFrame) {
        this.playbackUtcBoundToFrame = boundToFrame;
    }

    public int getPlaybackUtcQuality() {
        return playbackUtcQuality;
    }

    public void setPlaybackUtcQuality(int playbackUtcQuality) {
        // Out-of-range input is clamped rather than rejected: 5 or -1 both store 0 (NONE), while
        // 0, 1 and 2 are stored as given.
        if (playbackUtcQuality < PLAYBACK_UTC_QUALITY_NONE || playbackUtcQuality > PLAYBACK_UTC_QUALITY_AUTHORITATIVE) {
            playbackUtcQuality = PLAYBACK_UTC_QUALITY_NONE;
        }
        this.playbackUtcQuality = playbackUtcQuality;
    }

    public boolean isTimelapse() {
        return timelapse;
    }

    public void setTimelapse(boolean timelapse) {
        this.timelapse = timelapse;
    }

    public boolean isMainChannel() {
        // Only subType 0 counts as the main channel; every other value returns false.
        switch (subType) {
            case 0:
                return true;
            default:
                return false;
        }
    }


    private boolean isPlayback;
    private boolean timelapse = false;
    private boolean playbackInternalOnly = false;
    private boolean playbackPreroll = false;
    /**
     * These long fields start at -1 until assigned, and copyRuntimeMetadataFrom passes them on as
     * they are.
     */
    private long playbackDiscontinuityGeneration = -1L;
    private long playbackSegmentOrdinal = -1L;
    private long playbackSegmentGeneration = -1L;
    private boolean playbackSegmentContinuous = false;
    private boolean playbackSeekCovered = false;
    private long playbackSegmentBoundaryGapMs = -1L;
    /**
     * copyRuntimeMetadataFrom does not copy these two nanosecond fields, so each frame keeps its
     * own output timing; the surface timestamp starts at 0 by default.
     */
    private long playbackOutputSubmittedAtNs = 0L;
    private long playbackOutputSurfaceTimestampNs;

    public boolean isPlaybackInternalOnly() {
        return playbackInternalOnly;
    }

    public void setPlaybackInternalOnly(boolean playbackInternalOnly) {
        this.playbackInternalOnly = playbackInternalOnly;
    }

    public boolean isPlaybackPreroll() {
        return playbackPreroll;
    }

    public void setPlaybackPreroll(boolean playbackPreroll) {
        this.playbackPreroll = playbackPreroll;
    }

    public long getPlaybackDiscontinuityGeneration() {
        return playbackDiscontinuityGeneration;
    }

    public void setPlaybackDiscontinuityGeneration(long playbackDiscontinuityGeneration) {
        this.playbackDiscontinuityGeneration = playbackDiscontinuityGeneration;
    }

    public long getPlaybackSegmentOrdinal() {
        return playbackSegmentOrdinal;
    }

    public void setPlaybackSegmentOrdinal(long playbackSegmentOrdinal) {
        this.playbackSegmentOrdinal = playbackSegmentOrdinal;
    }

    public long getPlaybackSegmentGeneration() {
        return playbackSegmentGeneration;
    }

    public void setPlaybackSegmentGeneration(long playbackSegmentGeneration) {
        this.playbackSegmentGeneration = playbackSegmentGeneration;
    }

    public boolean isPlaybackSegmentContinuous() {
        return playbackSegmentContinuous;
    }

    public void setPlaybackSegmentContinuous(boolean playbackSegmentContinuous) {
        this.playbackSegmentContinuous = playbackSegmentContinuous;
    }

    public boolean isPlaybackSeekCovered() {
        return playbackSeekCovered;
    }

    public void setPlaybackSeekCovered(boolean playbackSeekCovered) {
        this.playbackSeekCovered = playbackSeekCovered;
    }

    public long getPlaybackSegmentBoundaryGapMs() {
        return playbackSegmentBoundaryGapMs;
    }

    public void setPlaybackSegmentBoundaryGapMs(long playbackSegmentBoundaryGapMs) {
        this.playbackSegmentBoundaryGapMs = playbackSegmentBoundaryGapMs;
    }

    public long getPlaybackOutputSubmittedAtNs() {
        return playbackOutputSubmittedAtNs;
    }

    public void setPlaybackOutputSubmittedAtNs(long playbackOutputSubmittedAtNs) {
        this.playbackOutputSubmittedAtNs = playbackOutputSubmittedAtNs;
    }

    public long getPlaybackOutputSurfaceTimestampNs() {
        return playbackOutputSurfaceTimestampNs;
    }

    public void setPlaybackOutputSurfaceTimestampNs(long playbackOutputSurfaceTimestampNs) {
        this.playbackOutputSurfaceTimestampNs = playbackOutputSurfaceTimestampNs;
    }

    public int getMediaCodec() {
        return mediaCodec;
    }

    public void setMediaCodec(int mediaCodec) {
        this.mediaCodec = mediaCodec;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getRawFrameFlags() {
        return rawFrameFlags;
    }

    public void setRawFrameFlags(int rawFrameFlags) {
        this.rawFrameFlags = rawFrameFlags;
    }
}
