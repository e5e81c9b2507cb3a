/*
 * Decodes queued cloud-playback buffers on its own thread: run takes each byte array from
 * dataQueue and walks it as a run of 16-byte headers, each followed by a payload. Media records
 * become AVFrames for OnCloudDecodeListener, while metadata records set the UTC base, the
 * timelapse speed and an AES IV for the current buffer. Callers feed buffers with addData,
 * optionally tagged with a file start time kept in queuedFileStarts. When that start is positive
 * and validatedLength accepts the buffer, frames are collected, aligned and checked by
 * CloudPlaybackSegmentContinuity before delivery; otherwise they go out as they are parsed.
 * clearData bumps queueGeneration so a buffer in progress stops delivering, and setDesKey must run
 * before run because the DES decryptor is built once from desKey.
 */
package com.tg.data.media;

import android.util.Base64;

import com.welveto.custom.base.InfoHelper;
import com.brirolin.base.toolkit.DESDecrypt;
import com.brirolin.core.camera.base.tookit.ConsoleEvents;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runnable for a dedicated thread; pause, stop, forceStopped and the queue methods are called from
 * other threads, and run reads them between records.
 */
public class CloudDecodeThread implements Runnable
{
    private static final String TAG = "CloudDecodeThreadTAG";

    /**
     * Media type codes are compared with the low byte of a record's first header word; a zero
     * first word marks a metadata box instead.
     */
    protected static final int TCMEDIA_VIDEO_IJPG = 0xa;           //jpg
    protected static final int MEDIATYPE_VIDEO_H265 = 0xd;           //H265

    protected static final int MEDIATYPE_AUDIO_G711A = 0x2;
    protected static final int MEDIATYPE_VIDEO_H264 = 0x1;
    protected static final int MEDIATYPE_VIDEO_TIMESTAMP = 0x0;
    /**
     * Metadata box types, read from header bytes 2-3 when the first header word is zero: UTC
     * start, timelapse speed, and a 16-byte AES IV for later records in the same buffer.
     */
    private static final int CSMHT_UTCTIME = 0x0;
    private static final int CSMHT_SPEED = 0x1;
    private static final int CSMHT_AES_IV = 0x2;

    /**
     * Buffers waiting for run; take blocks, so the decode thread sleeps here while the queue is
     * empty.
     */
    protected final LinkedBlockingQueue<byte[]> dataQueue = new LinkedBlockingQueue<>();
    /**
     * Keyed by array identity rather than content, so equal buffers queued separately keep
     * separate start times; the FIFO deque per array covers one array queued more than once. Its
     * monitor also guards dataQueue offers and clears.
     */
    private final Map<byte[], ArrayDeque<Long>> queuedFileStarts = new IdentityHashMap<>();
    /**
     * Lives across buffers so consecutive segments can be checked for continuity; it is reset
     * whenever a buffer is delivered directly, fails, or the queue is cleared.
     */
    private final CloudPlaybackSegmentContinuity playbackContinuity =
            new CloudPlaybackSegmentContinuity();
    protected volatile boolean isPlayThreadRunning = true;
    protected volatile boolean isPause = false;
    protected OnCloudDecodeListener listener;
    protected OnCloudDecodeEmptyListener emptyListener;
    protected String desKey;
    private boolean isWifiDevice = false;
    /**
     * Timestamp of the first media record in the current buffer; zeroed when each buffer starts.
     */
    protected int firstAVFramesTimeStamp = 0;
    /**
     * Last UTC value set or resolved; this class reads it only for logging.
     */
    private long lastStartUtcTimestamp = -1;
    private final CloudUtcAlignmentHelper utcAlignmentHelper = new CloudUtcAlignmentHelper();
    /**
     * Zero until a CSMHT_SPEED box is seen in the current buffer.
     */
    private int timelapseSpeed = 0;
    /**
     * Bumped by clearData on caller threads; run compares it with continuityQueueGeneration, its
     * own copy, to notice a clear that happened mid-buffer.
     */
    private volatile long queueGeneration;
    private long continuityQueueGeneration;
    private boolean timelapseTypeDetected = false;
    /**
     * Last timelapse state sent to the listener, so notifyTimelapseInfoChangedIfNeeded calls back
     * only on a change.
     */
    private int reportedTimelapseSpeed = 1;
    private boolean reportedTimelapseType = false;
    /**
     * Incremented once per taken buffer, so the first buffer gets ordinal 0 and every frame from
     * one buffer carries the same value.
     */
    private long playbackSegmentOrdinal = -1L;
    /**
     * Checked before each record; setting it ends parsing of the current buffer and suppresses the
     * error callback at the end of the buffer.
     */
    public boolean forceStopped = false;


    public void setWifiDevice(boolean wifiDevice) {
        isWifiDevice = wifiDevice;
    }

    public void setDesKey(String key) {
        desKey = key;
    }

    public void setEmptyListener(OnCloudDecodeEmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }



    public void start() {


    }

    @Override
    public void run() {
        // Built once per run call, so a key set after the thread starts is not used for DES; the
        // AES paths call toAesKey(desKey) on each use and do see later changes.
        DESDecrypt desDecrypt = new DESDecrypt(desKey);
        while (isPlayThreadRunning) {

            try {
                TGLog.d(TAG, "GetCloudFileThread CloudDecodeThread  start");
                // Fires each time the loop is about to block on an empty queue, before take.
                if (dataQueue.size() == 0 && emptyListener != null) {
                    emptyListener.onCloudDecodeEmpty();
                }

                byte[] data = dataQueue.take();
                // Pairs with the addData call that queued this array; arrays queued without a
                // start time yield -1.
                long dataFileStartMs = takeFileStart(data);
                // clearData ran since the last buffer, so continuity state from before the clear
                // must not link to this one.
                if (continuityQueueGeneration != queueGeneration) {
                    playbackContinuity.reset();
                    continuityQueueGeneration = queueGeneration;
                }
                // Buffered mode needs a positive start time and a non-negative length from
                // validatedLength; that length is also the offset the parse loop must end on
                // exactly for the buffer to count as complete.
                int continuityEnd = dataFileStartMs > 0
                        ? CloudPlaybackSegmentContinuity.validatedLength(data)
                        : -1;
                List<AVFrames> continuityFrames = continuityEnd >= 0 ? new ArrayList<>() : null;
                // Direct delivery breaks the segment chain, so the continuity tracker starts over.
                if (continuityFrames == null) {
                    playbackContinuity.reset();
                }
                long playbackSegmentOrdinal = ++this.playbackSegmentOrdinal;

                // UTC base, timelapse speed and timelapse detection are per buffer and are not
                // carried over from the previous one.
                firstAVFramesTimeStamp = 0;
                lastStartUtcTimestamp = -1;
                utcAlignmentHelper.reset();
                timelapseSpeed = 0;
                timelapseTypeDetected = false;
                reportedTimelapseType = false;
                reportedTimelapseSpeed = 1;
                notifyTimelapseInfoChangedIfNeeded(false, 1);
                // This class returns 0; the value is passed to createAVFrames, and both methods
                // are public so subclasses may override them.
                long beginTime = getFirstFramesBeginTime();
                TGLog.d(TAG, "timestamp beginTime = " + beginTime);
                int dataLength = data.length;
                InfoHelper.McFrameHeader mcFrameHeader = new InfoHelper.McFrameHeader();
                int i = 0;
                // IV from a CSMHT_AES_IV box; it applies to later AES UTC boxes and encodeType 2
                // frames in this buffer only.
                byte[] aesIvFromFrame = null;
                // Set when a metadata box could not be used; in buffered mode it makes the whole
                // buffer count as failed.
                boolean headerRetryNeeded = false;
                // Each pass reads one header at i and moves i past its payload; on a break, i
                // stays where parsing stopped, and the buffered-mode check compares it with
                // continuityEnd.
                while (i < dataLength) {
                    if (forceStopped) {
                        TGLog.i(TAG, "[_MediaSource_Cloud_] decode-force-stopped.");
                        break;
                    }
                    // Payload starts right after the 16-byte header.
                    int payloadStart = i + 16;
                    // Fewer than 16 bytes left is a trailing fragment, not a header.
                    if (payloadStart > dataLength) {
                        break;
                    }
                    byte[] frameHeader = new byte[16];
                    System.arraycopy(data, i, frameHeader, 0, 16);
                    boolean isfill = true;
                    // An all-zero header is padding; parsing stops there, so bytes after it are
                    // never read.
                    for (int j = 0; j < frameHeader.length; j++) {
                        if (frameHeader[j] != 0) {
                            isfill = false;
                            break;
                        }
                    }
                    if (isfill) {
                        TGLog.e(TAG, "run: 帧头数据为全0，表示是填充字节，退出解析");
                        break;
                    }
                    // Header layout, all big-endian: bytes 0-1 hold subType in the high byte and
                    // media type in the low byte, 2-3 the frame flags or metadata type, 4-7 the
                    // payload length, 8-11 the timestamp, 12-15 the encode type. Metadata boxes
                    // reuse bytes 8-11 and 12-15 as data1 and flags.
                    short headerWord = Packet.byteArrayToShort_Big(frameHeader, 0);
                    int headerWordInt = headerWord & 0xFFFF;
                    int subType = (headerWordInt >> 8) & 0xFF;
                    int length_lo = headerWordInt & 0xFF;
                    short flag_Or_Encodetype = Packet.byteArrayToShort_Big(frameHeader, 2);
                    mcFrameHeader.length = Packet.byteArrayToInt_Big(frameHeader, 4);
                    mcFrameHeader.timestamp = Packet.byteArrayToInt_Big(frameHeader, 8);
                    mcFrameHeader.encodeType = Packet.byteArrayToInt_Big(frameHeader, 12);
                    // A zero first word means subType 0 and media type 0, so
                    // MEDIATYPE_VIDEO_TIMESTAMP records reach the media path below only when
                    // subType is nonzero.
                    if (headerWordInt == 0) {
                        // Metadata box. Unknown types are skipped by length.
                        int type = flag_Or_Encodetype & 0xFFFF;
                        long data1 = uint32ToLong(frameHeader, 8);
                        long flags = uint32ToLong(frameHeader, 12);
                        byte[] payload = null;
                        int payloadLength = mcFrameHeader.length;
                        if (payloadLength > 0) {
                            // Truncated box: parsing stops at its payload start, which in buffered
                            // mode leaves i short of continuityEnd and fails the buffer.
                            if (payloadStart + payloadLength > dataLength) {
                                i = payloadStart;
                                break;
                            }
                            payload = new byte[payloadLength];
                            System.arraycopy(data, payloadStart, payload, 0, payloadLength);
                            payloadStart += mcFrameHeader.length;
                        }

                        if (type == CSMHT_UTCTIME) {
                            boolean utcParsed = true;
                            // flags picks the payload encoding: 2 is AES-CBC with the IV box seen
                            // earlier, 1 is DES, and any other value is plain little-endian
                            // seconds.
                            if (flags == 2) {
                                byte[] aesKey = toAesKey(desKey);
                                if (payload == null) {
                                    TGLog.e(TAG, "[CSMHT_UTCTIME][AES] empty payload");
                                    utcParsed = false;
                                } else if (aesIvFromFrame != null && aesIvFromFrame.length == 16) {
                                    try {
                                        byte[] dec = decryptAesCbc(payload, aesKey, aesIvFromFrame);
                                        long utcSeconds = Packet.byteArrayToInt_Little(dec, 0);
                                        // data1 reaches the alignment helper only in buffered mode
                                        // and only when positive; see the three-argument
                                        // updateUtcBase.
                                        updateUtcBase(utcSeconds * 1000L, data1, continuityFrames != null);
                                        TGLog.i(TAG, "[CSMHT_UTCTIME][AES] Decrypt utcSeconds=" + utcSeconds + ", utcMs=" + lastStartUtcTimestamp);
                                    } catch (Exception e) {
                                        TGLog.e(TAG, "[CSMHT_UTCTIME][AES] decrypt failed: " + e.getMessage());
                                        utcParsed = false;
                                    }
                                } else if (continuityFrames != null) {
                                    utcParsed = false;
                                }
                            } else if (flags == 1) {
                                try {
                                    byte[] dec = desDecrypt.decrypt(payload);
                                    long utcSeconds = Packet.byteArrayToInt_Little(dec, 0);
                                    updateUtcBase(utcSeconds * 1000L, data1, continuityFrames != null);
                                    TGLog.i(TAG, "[CSMHT_UTCTIME] Decrypt utcSeconds=" + utcSeconds + ", utcMs=" + lastStartUtcTimestamp);
                                } catch (Exception e) {
                                    TGLog.e(TAG, "[CSMHT_UTCTIME]解密失败  %s ", e.toString());
                                    utcParsed = false;
                                }
                            } else if (payload != null) {
                                long utcSeconds = Packet.byteArrayToInt_Little(payload, 0);
                                updateUtcBase(utcSeconds * 1000L, data1, continuityFrames != null);
                                TGLog.i(TAG, "[CSMHT_UTCTIME] utcSeconds=" + utcSeconds + ", utcMs=" + lastStartUtcTimestamp);
                            }
                            // A UTC box that could not be read ends the buffer at its payload end
                            // and marks it for failure in buffered mode.
                            if (!utcParsed) {
                                i = payloadStart;
                                headerRetryNeeded = true;
                                break;
                            }

                            // Legacy fallback: treat data1 as utcSeconds.
                            if (data1 > 0 && payload == null) {
                                long utcSeconds = data1;
                                updateUtcBase(utcSeconds * 1000L);
                                TGLog.i(TAG, "[CSMHT_UTCTIME][legacy] utcSeconds=" + utcSeconds + ", utcMs=" + lastStartUtcTimestamp);
                            }
                            i = payloadStart;
                            continue;
                        }
                        if (type == CSMHT_SPEED) {
                            // The box stores speed minus one: data1 = 7 gives timelapseSpeed 8,
                            // while data1 = 0 gives 1, which counts as timelapse only if a bit-1
                            // frame was already seen.
                            timelapseSpeed = (int) (data1 + 1L);
                            TGLog.i(TAG, "[CSMHT_SPEED] speedMinus1=" + data1 + ", speed=" + timelapseSpeed);
                            notifyTimelapseInfoChangedIfNeeded(timelapseTypeDetected || timelapseSpeed > 1, timelapseSpeed);
                            i = payloadStart;
                            continue;
                        }
                        if (type == CSMHT_AES_IV) {
                            // A wrong-size IV keeps any earlier IV but marks the buffer for
                            // failure; parsing continues.
                            if (payload != null && payload.length == 16) {
                                aesIvFromFrame = payload;
                                TGLog.i(TAG, "[CSMHT_AES_IV] received iv(16)");
                            } else {
                                TGLog.i(TAG, "[CSMHT_AES_IV] invalid iv length=" + (payload == null ? 0 : payload.length));
                                headerRetryNeeded = true;
                            }
                            i = payloadStart;
                            continue;
                        }

                        TGLog.i(TAG, "[CSMSGHEADER] unknown type=" + type + ", data1=" + data1 + ", flags=" + flags + ", length=" + mcFrameHeader.length);

                        // Do not treat as frame.
                        i = payloadStart;
                        continue;
                    }
                    // For media records the flags word is kept as keyFrame; its bits are tested
                    // below.
                    mcFrameHeader.mediaType = length_lo;
                    mcFrameHeader.keyFrame = flag_Or_Encodetype;
                    // A record whose timestamp is 0 leaves this unset, so a later record may claim
                    // it.
                    if (firstAVFramesTimeStamp == 0) {
                        firstAVFramesTimeStamp = mcFrameHeader.timestamp;
                    }

                    boolean isVideo;
                    if (mcFrameHeader.mediaType == MEDIATYPE_VIDEO_H264 || mcFrameHeader.mediaType == MEDIATYPE_VIDEO_H265) {
                        isVideo = true;
                    } else {
                        isVideo = false;
                    }
                    boolean isIFrame = false;
                    if (isVideo) {
                        // Bit 0 marks an I-frame and bit 1 sets isIOFrame; both are read only for
                        // H.264 and H.265 records.
                        if ((flag_Or_Encodetype & 0x0001) != 0) {
                            isIFrame = true;
                        }
                    }
                    boolean isIOFrame = false;
                    if (isVideo) {
                        if ((flag_Or_Encodetype & 0x0002) != 0) {
                            isIOFrame = true;
                        }
                    }
                    if (isIOFrame) {
                        timelapseTypeDetected = true;
                        // Reports timelapse with the current speed; the check in
                        // notifyTimelapseInfoChangedIfNeeded keeps this to one callback per
                        // change.
                        notifyTimelapseInfoChangedIfNeeded(true, timelapseSpeed);
                    }
                    TGLog.d(TAG, "CloudDecodeThread GetCloudFileThread mediaType:" + mcFrameHeader.mediaType + " ,frameFlags:" + flag_Or_Encodetype + " ,isIFrame:" + isIFrame
                            + " ,isIOFrame:" + isIOFrame + " length:" + mcFrameHeader.length + " timestamp:" + mcFrameHeader.timestamp + " ,encodeType:" + mcFrameHeader.encodeType + " subType:" + subType +
                            " timelapseSpeed:" + timelapseSpeed + " lastStartUtcTimestamp:" + lastStartUtcTimestamp);
                    // Pause stops before this record is consumed, so i still points at its header;
                    // in buffered mode the buffer is then reset without an error callback.
                    if (isPause) {
                        break;
                    }
                    byte[] dataFrame = null;
                    if (mcFrameHeader.length > 0) {

                        // A huge length can make the allocation throw; that is caught as
                        // Throwable, reported, and parsing of the buffer ends.
                        try {

                            dataFrame = new byte[mcFrameHeader.length];

                        } catch (Throwable e) {
                            TGLog.i(TAG, "[run][decode-error] on length = " + mcFrameHeader.length + ", Error: " + e.getMessage());
                            ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, "", "cloud_video_decode_error", "数据帧头长度错误：" + mcFrameHeader.length);
                            OnCloudDecodeListener listenerLocal;
                            // In buffered mode the end-of-buffer check decides whether to report
                            // instead.
                            if ((listenerLocal = listener) != null && continuityFrames == null) {
                                listenerLocal.onCloudDecodeFileError();
                            }
                            i = payloadStart;
                            break;
                        }
                        // A payload running past the buffer ends parsing at its start, with no
                        // callback here.
                        if (payloadStart + mcFrameHeader.length <= dataLength) {
                            System.arraycopy(data, payloadStart, dataFrame, 0, mcFrameHeader.length);
                            // encodeType 1 is DES with desDecrypt and 2 is AES-CBC; other values
                            // pass the payload through unchanged.
                            if (mcFrameHeader.encodeType == 1) {
                                try {
                                    dataFrame = desDecrypt.decrypt(dataFrame);
                                } catch (Exception e) {
                                    TGLog.e(TAG, "解密失败  %s ", e.toString());
                                    i = payloadStart;
                                    break;
                                }
                            } else if (mcFrameHeader.encodeType == 2) {
                                // AES-CBC: key from desKey, IV from the CSMHT_AES_IV meta box.
                                try {
                                    byte[] aesKey = toAesKey(desKey);
                                    // Without a usable IV box, the first 16 bytes of the payload
                                    // are the IV and the rest the ciphertext; a 48-byte payload
                                    // gives a 16-byte IV and 32 bytes of ciphertext.
                                    if (aesIvFromFrame == null || aesIvFromFrame.length != 16) {
                                        if (mcFrameHeader.length > 16) {
                                            byte[] ivPart = Arrays.copyOfRange(dataFrame, 0, 16);
                                            byte[] ct = Arrays.copyOfRange(dataFrame, 16, mcFrameHeader.length);
                                            dataFrame = decryptAesCbc(ct, aesKey, ivPart);
                                        } else {
                                            TGLog.e(TAG, "[AES] missing iv, cannot decrypt");
                                            i = payloadStart;
                                            break;
                                        }
                                    } else {
                                        // A decrypt failure with the box IV, such as bad padding,
                                        // retries with the IV taken from the payload; a payload of
                                        // 16 bytes or less rethrows instead.
                                        try {
                                            dataFrame = decryptAesCbc(dataFrame, aesKey, aesIvFromFrame);
                                        } catch (Exception ivError) {
                                            // Fallback: the first 16 bytes of the payload are taken as the IV.
                                            if (mcFrameHeader.length > 16) {
                                                byte[] ivPart = Arrays.copyOfRange(dataFrame, 0, 16);
                                                byte[] ct = Arrays.copyOfRange(dataFrame, 16, mcFrameHeader.length);
                                                dataFrame = decryptAesCbc(ct, aesKey, ivPart);
                                            } else {
                                                throw ivError;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // The key is rebuilt only to log its length; the key bytes
                                    // themselves are not logged.
                                    byte[] failedKey = toAesKey(desKey);
                                    TGLog.e(TAG, "[AES] decrypt failed %s (keyLen=%d, iv=%s, cipherLen=%d)", e.toString(), failedKey == null ? 0 : failedKey.length, aesIvFromFrame == null ? "null" : "len=" + aesIvFromFrame.length, mcFrameHeader.length);
                                    i = payloadStart;
                                    break;
                                }
                            }
                        } else {
                            i = payloadStart;
                            break;
                        }
                    } else {
                        // Zero or negative lengths are treated as a corrupt header and end the
                        // buffer.
                        TGLog.i(TAG, "[run][decode-error] on length = " + mcFrameHeader.length);
                        ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, "", "cloud_video_decode_error", "数据帧头长度错误：" + mcFrameHeader.length);
                        OnCloudDecodeListener listenerLocal;
                        if ((listenerLocal = listener) != null && continuityFrames == null) {
                            listenerLocal.onCloudDecodeFileError();
                        }
                        break;
                    }
                    if (dataFrame != null) {
                        if (listener != null) {
                            // Every frame carries the buffer's ordinal and the raw flags word; in
                            // buffered mode, frames left without a positive starterUtcTimestamp
                            // are filled in later by alignLeadingFrames.
                            AVFrames avFrames = createAVFrames(flag_Or_Encodetype, dataFrame, mcFrameHeader.timestamp, beginTime);
                            avFrames.setPlayback(true);
                            avFrames.setSubType(subType);
                            avFrames.setPlaybackSegmentOrdinal(playbackSegmentOrdinal);
                            avFrames.starterUtcTimestamp = resolveAlignedUtcTimestamp(avFrames.getTimestamp());
                            avFrames.setRawFrameFlags(flag_Or_Encodetype);
                            // Speed is left unset on the frame until a CSMHT_SPEED box has been
                            // seen in this buffer.
                            if (timelapseSpeed > 0) {
                                avFrames.setTimelapseSpeed(timelapseSpeed);
                            }

                            if (mcFrameHeader.mediaType == MEDIATYPE_VIDEO_H264 || mcFrameHeader.mediaType == MEDIATYPE_VIDEO_H265 || mcFrameHeader.mediaType == MEDIATYPE_VIDEO_TIMESTAMP) {
                                if (isIOFrame) {
                                    avFrames.setTimelapse(true);
                                    // setFlags(1) applies only to I-frames that also have bit 1
                                    // set; other video frames keep the flags passed to the
                                    // constructor.
                                    if (isIFrame) {
                                        avFrames.setFlags(1);
                                    }
                                }

                                if (mcFrameHeader.mediaType == MEDIATYPE_VIDEO_H264) {
                                    avFrames.setMediaCodec(78);
                                } else if (mcFrameHeader.mediaType == MEDIATYPE_VIDEO_H265) {
                                    avFrames.setMediaCodec(80);
                                } else if (mcFrameHeader.mediaType == MEDIATYPE_VIDEO_TIMESTAMP) {
                                    avFrames.setMediaCodec(0);
                                    // The payload carries the UTC seconds used to align the timeline.
                                    long utcSeconds = Packet.byteArrayToInt_Little(avFrames.getData());
                                    if (utcSeconds > 0) {
                                        updateUtcBase(utcSeconds * 1000L);
                                        avFrames.starterUtcTimestamp = resolveAlignedUtcTimestamp(avFrames.getTimestamp());
                                    }
                                }

                                // In buffered mode the frame waits in continuityFrames; otherwise
                                // it goes straight to the listener.
                                if (listener != null) {
                                    if (continuityFrames != null) continuityFrames.add(avFrames);
                                    else listener.onCloudDecodeVideoData(avFrames);
                                }
                            } else if (mcFrameHeader.mediaType == MEDIATYPE_AUDIO_G711A) {
                                avFrames.setFlags(flag_Or_Encodetype);
                                if (listener != null) {
                                    if (continuityFrames != null) continuityFrames.add(avFrames);
                                    else listener.onCloudDecodeAudioData(avFrames);
                                }
                            } else if (mcFrameHeader.mediaType == TCMEDIA_VIDEO_IJPG) {
                                // JPEG and media type 12 records go straight to the listener even
                                // in buffered mode, so they can arrive before the buffered frames
                                // of the same buffer.
                                avFrames.setMediaCodec(TCMEDIA_VIDEO_IJPG);
                                if (listener != null) {
                                    listener.onCloudDecodeVideoData(avFrames);
                                }
                            } else if (mcFrameHeader.mediaType == 12) {
                                avFrames.setMediaCodec(12);
                                if (listener != null) {
                                    listener.onCloudDecodeVideoData(avFrames);
                                }
                            } else {
                                TGLog.i(TAG, "[run] Unkown-Media " + mcFrameHeader.mediaType);
                            }
                        }
                    }
                    // Advance past header and payload: a 100-byte payload whose header sits at i =
                    // 0 moves i to 116.
                    i = payloadStart + mcFrameHeader.length;
                }
                if (continuityFrames != null) {
                    // The buffer counts as complete only if parsing ended exactly at continuityEnd
                    // with no unusable metadata, and nothing paused, stopped or cleared it in the
                    // meantime.
                    if (headerRetryNeeded
                            || i != continuityEnd
                            || isPause
                            || forceStopped
                            || !isPlayThreadRunning
                            || continuityQueueGeneration != queueGeneration) {
                        playbackContinuity.reset();
                        // Errors are reported only for content failures, not when a pause, stop or
                        // clear caused the mismatch.
                        if (!isPause
                                && !forceStopped
                                && isPlayThreadRunning
                                && continuityQueueGeneration == queueGeneration
                                && listener != null) {
                            listener.onCloudDecodeFileError();
                        }
                    } else {
                        // Order matters: missing UTC values are filled first, then the subclass
                        // hook runs, then the continuity tracker inspects the final list.
                        alignLeadingFrames(continuityFrames);
                        preparePlaybackFrames(dataFileStartMs, continuityFrames);
                        boolean continuous = playbackContinuity.prepare(dataFileStartMs, continuityFrames);
                        TGLog.i(TAG, "[segment-continuity] fileStartMs=" + dataFileStartMs
                                + ", ordinal=" + playbackSegmentOrdinal
                                + ", continuous=" + continuous
                                + ", frames=" + continuityFrames.size()
                                + ", decision=" + playbackContinuity.lastDecision());
                    }
                    // Delivery runs on both outcomes, and the loop stops at once if a pause, stop
                    // or clear arrives while frames are going out.
                    for (AVFrames frame : continuityFrames) {
                        if (isPause
                                || forceStopped
                                || !isPlayThreadRunning
                                || continuityQueueGeneration != queueGeneration) {
                            playbackContinuity.reset();
                            break;
                        }
                        if (listener == null) break;
                        // The list mixes video and audio, so frames are routed by codec; codecs
                        // the detector doesn't accept go to the audio callback.
                        if (CloudVideoRandomAccessFrameDetector.isSupportedCodec(frame.getMediaCodec())) {
                            listener.onCloudDecodeVideoData(frame);
                        } else {
                            listener.onCloudDecodeAudioData(frame);
                        }
                    }
                }
                // Fires after each buffer has been parsed and delivered, unless paused.
                if ((!isPause) && (listener != null)) {
                    listener.onCloudDecodeFileStart();
                }
                TGLog.d(TAG, "GetCloudFileThread CloudDecodeThread  end");
            } catch (InterruptedException e) {
                playbackContinuity.reset();
                e.printStackTrace();
            }
        }

    }

    public void stop() {
        isPlayThreadRunning = false;
    }

    private void notifyTimelapseInfoChangedIfNeeded(boolean isTimelapse, int speed) {
        // Speed is clamped to at least 1, so 0 and 1 both report 1. With no listener the state is
        // recorded but nothing is sent, and a later call with the same values stays silent.
        int safeSpeed = Math.max(1, speed);
        OnCloudDecodeListener currentListener = listener;
        if (currentListener == null) {
            reportedTimelapseType = isTimelapse;
            reportedTimelapseSpeed = safeSpeed;
            return;
        }
        if (reportedTimelapseType == isTimelapse && reportedTimelapseSpeed == safeSpeed) {
            return;
        }
        reportedTimelapseType = isTimelapse;
        reportedTimelapseSpeed = safeSpeed;
        currentListener.onCloudDecodeTimelapseInfoChanged(isTimelapse, safeSpeed);
    }

    public void addData(byte[] data) {
        // -1 marks the buffer for direct delivery, since buffered mode needs a positive start
        // time.
        addData(data, -1L);
    }

    public void addData(byte[] data, long fileStartTimeMs) {
        // The start is recorded before the offer, under the same lock as takeFileStart and
        // clearData, so every queued array's start is there when run takes it.
        synchronized (queuedFileStarts) {
            ArrayDeque<Long> starts = queuedFileStarts.get(data);
            if (starts == null) {
                starts = new ArrayDeque<>();
                queuedFileStarts.put(data, starts);
            }
            starts.addLast(fileStartTimeMs);
            dataQueue.offer(data);
        }
    }

    public void clearData() {
        // Clearing both under one lock and bumping queueGeneration lets run drop buffered frames
        // from a buffer it is already parsing.
        synchronized (queuedFileStarts) {
            dataQueue.clear();
            queuedFileStarts.clear();
            queueGeneration++;
        }
    }

    public void pause() {
        isPause = true;
    }

    public void resume() {
        isPause = false;
    }

    public void setListener(OnCloudDecodeListener listener) {
        WeakReference<OnCloudDecodeListener> weakReference = new WeakReference<>(listener);
        this.listener = weakReference.get();
    }

    /**
     * Sets both the timestamp and the times from the record's timestamp; public so subclasses can
     * change how frames are built.
     */
    public AVFrames createAVFrames(int frameFlags, byte[] data, long timestamp, long beginTime) {
        AVFrames avFrames = new AVFrames(frameFlags,data,timestamp);
        avFrames.setTimes(timestamp);
        return avFrames;
    }

    public long getFirstFramesBeginTime() {
        return 0;
    }

    /**
     * Empty hook that runs on buffered frames after UTC alignment and before the continuity check.
     */
    public void preparePlaybackFrames(long fileStartMs, List<AVFrames> frames) {
    }

    /**
     * Per subType, the first frame with a positive UTC anchors the rest: a frame without UTC gets
     * the anchor's UTC plus its timestamp offset, so an anchor of 5,000,000 at timestamp 2000
     * gives a frame at 1500 the value 4,999,500. A subType with no anchor is left unchanged.
     */
    private static void alignLeadingFrames(List<AVFrames> frames) {
        HashMap<Integer, AVFrames> leadingFrames = new HashMap<>();
        for (AVFrames frame : frames) {
            if (frame.starterUtcTimestamp > 0L
                    && !leadingFrames.containsKey(frame.getSubType())) {
                leadingFrames.put(frame.getSubType(), frame);
            }
        }
        for (AVFrames frame : frames) {
            AVFrames leadingFrame = leadingFrames.get(frame.getSubType());
            if (frame.starterUtcTimestamp <= 0L && leadingFrame != null) {
                frame.starterUtcTimestamp = leadingFrame.starterUtcTimestamp
                        + frame.getTimestamp() - leadingFrame.getTimestamp();
            }
        }
    }

    /**
     * doFinal checks the PKCS5 padding, so a wrong key or IV usually throws here, and that is what
     * triggers the fallback to an IV taken from the payload.
     */
    private static byte[] decryptAesCbc(byte[] ciphertext, byte[] keyBytes, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        return cipher.doFinal(ciphertext);
    }

    private long resolveAlignedUtcTimestamp(long frameTimestampMs) {
        // Also updates lastStartUtcTimestamp, which the logs read.
        lastStartUtcTimestamp = utcAlignmentHelper.resolveFrameUtcMs(frameTimestampMs);
        return lastStartUtcTimestamp;
    }

    private long takeFileStart(byte[] data) {
        // Unregistered arrays give -1, and an empty deque is removed so the identity map doesn't
        // hold old arrays.
        synchronized (queuedFileStarts) {
            ArrayDeque<Long> starts = queuedFileStarts.get(data);
            if (starts == null) return -1L;
            long fileStartMs = starts.removeFirst();
            if (starts.isEmpty()) queuedFileStarts.remove(data);
            return fileStartMs;
        }
    }

    /**
     * Tries, in order, hex that decodes to 16 bytes, Base64 that decodes to 16 bytes, then UTF-8
     * bytes if there are exactly 16, and otherwise truncates or zero-pads the UTF-8 to 16. For
     * example, "0123456789abcdef" is all hex but 16 characters long, so a length error is logged,
     * hex gives 8 bytes and Base64 12, and the 16 UTF-8 bytes are used.
     */
    private static byte[] toAesKey(String rawAesKey) {
        TGLog.i(TAG, "toAesKey: present=" + (rawAesKey != null && !rawAesKey.trim().isEmpty()) + ", chars=" + (rawAesKey == null ? 0 : rawAesKey.length()));
        if (rawAesKey == null) {
            return new byte[16];
        }
        String s = rawAesKey.trim();
        // The prefix match ignores case, so "AES:" is stripped too.
        if (s.regionMatches(true, 0, "aes:", 0, 4)) {
            s = s.substring(4).trim();
        }
        if (s.isEmpty()) {
            return new byte[16];
        }
        boolean looksHex = true;
        for (int i = 0; i < s.length(); i++) {
            if (hexNibble(s.charAt(i)) < 0) {
                looksHex = false;
                break;
            }
        }
        // Only logs; decoding still falls through to Base64 and UTF-8.
        if (looksHex && s.length() != 32) {
            TGLog.e(TAG, "[AES] invalid hex key length=" + s.length() + ", expected 32 hex chars(16 bytes)");
        }
        byte[] decoded = tryDecodeHex(s);
        if (decoded != null) {
            return decoded;
        }
        decoded = tryDecodeBase64(s);
        if (decoded != null) {
            return decoded;
        }
        byte[] utf8 = s.getBytes(StandardCharsets.UTF_8);
        if (isValidAesKeyLength(utf8.length)) {
            return utf8;
        }
        TGLog.w(TAG, "[AES] suspicious key string length=" + utf8.length + ", expected 16 bytes. If key is HEX/Base64, ensure it is decoded correctly.");
        // Fallback to 16 bytes for AES-128.
        byte[] fixed = new byte[16];
        // A longer string keeps its first 16 bytes; a shorter one is zero-padded at the end.
        if (utf8.length > 16) {
            return Arrays.copyOf(utf8, 16);
        }
        System.arraycopy(utf8, 0, fixed, 0, utf8.length);
        return fixed;
    }

    private static byte[] tryDecodeBase64(String s) {
        try {
            // Android Base64 throws on bad input; that, and any result other than 16 bytes, yields
            // null so the caller tries the next form.
            byte[] decoded = Base64.decode(s, Base64.DEFAULT);
            if (decoded != null && isValidAesKeyLength(decoded.length)) {
                return decoded;
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static byte[] tryDecodeHex(String s) {
        if (s == null) {
            return null;
        }
        String hex = s.trim();
        if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        // Separators are dropped, so "00-11" and "00:11" decode the same as "0011".
        hex = hex.replace("-", "").replace(":", "").replaceAll("\\s+", "");
        if ((hex.length() & 1) == 1) {
            return null;
        }
        int len = hex.length() / 2;
        // Only 32 hex digits pass; digits are checked during decoding, so a non-hex character also
        // gives null.
        if (!isValidAesKeyLength(len)) {
            return null;
        }
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            int hi = hexNibble(hex.charAt(i * 2));
            int lo = hexNibble(hex.charAt(i * 2 + 1));
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    private static int hexNibble(char c) {
        if (c >= '0' && c <= '9') return c - '0';
        if (c >= 'a' && c <= 'f') return 10 + (c - 'a');
        if (c >= 'A' && c <= 'F') return 10 + (c - 'A');
        return -1;
    }

    /**
     * Every decoder here accepts only the AES-128 key size.
     */
    private static boolean isValidAesKeyLength(int len) {
        return len == 16;
    }

    private static long uint32ToLong(byte[] data, int offset) {
        return Packet.byteArrayToInt_Big(data, offset);
    }

    private void updateUtcBase(long utcMs) {
        // Sets the base without extra data; used for legacy boxes, timestamp frames and
        // direct-mode UTC boxes.
        lastStartUtcTimestamp = utcMs;
        utcAlignmentHelper.updateUtcBaseMs(utcMs);
    }

    private void updateUtcBase(long utcMs, long flags, boolean allowDeferred) {
        // data1 goes on to the helper only when buffering and positive; otherwise this behaves
        // like the one-argument form.
        if (allowDeferred && flags > 0) {
            lastStartUtcTimestamp = utcMs;
            utcAlignmentHelper.updateUtcBaseMs(utcMs, flags);
            return;
        }
        updateUtcBase(utcMs);
    }
}
