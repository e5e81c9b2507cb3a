/*
 * Chooses and starts an Android MediaCodec video decoder for H.264 or HEVC frames rendered to a
 * Surface. initMediaCodec drives the flow. createByCodec asks getVideoDecoderMode for a mode,
 * which ranks the platform's decoders through selectCodec and getCodecPriority and then applies
 * device and SDK rules. It then creates either the default decoder for the MIME type or a named
 * software decoder. mVideoDecoderMode is shared state: mode 1 (VIDEO_DECODER_MODE_GOOGLE) persists
 * across later createByCodec calls, which is how resetVideoDecoderMode and the fallback path steer
 * the next creation.
 */
package com.tg.data.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.core.camera.base.tookit.ConsoleEvents;
import com.tg.appcommon.android.TGLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaCodecDecoder {
    private static final String TAG = "MediaCodecDecoder";
    /**
     * Null until createByCodec succeeds, and null again after releaseCodecQuietly; initMediaCodec
     * relies on that null to tell whether any attempt ended with a started codec.
     */
    private MediaCodec mMediaCodec;

    /**
     * 0: 优先使用硬解（失败时回退到 Google 软解）
     * 1: Google 软解（OMX.google）
     * 2: 保留给 FFmpeg/软解上层使用，MediaCodec 路径不直接创建
     * 3: c2.android 软解
     */
    private int mVideoDecoderMode = 0;

    /**
     * Modes 1 and 3 count as software in isGoogleVideoDecoder, and createByCodec uses them to pick
     * the OMX.google or c2.android codec names.
     */
    public static final int VIDEO_DECODER_MODE_HW = 0;
    public static final int VIDEO_DECODER_MODE_GOOGLE = 1;
    public static final int VIDEO_DECODER_MODE_FFMPEG = 2;
    public static final int VIDEO_DECODER_MODE_GOOGLE_C2 = 3;
    
    public MediaCodecDecoder() {

    }

    public MediaCodec getMediaCodec() {
        return mMediaCodec;
    }

    /**
     * Rules run in a fixed order and the first match wins: no decoder for the type gives Google;
     * an existing Google mode is kept; the listed H.264 names give Google; a top-ranked name
     * containing "android" gives the c2.android mode; for HEVC, and only when the OMX.google HEVC
     * decoder exists, the MTK-Xiaomi, old-SDK and listed SOC or device checks give Google;
     * anything left is hardware.
     */
    public int getVideoDecoderMode(String mine, int nFrameType) {
        MediaCodecInfo hwDecodeInfo = selectCodec(mine);
        if (hwDecodeInfo == null) {
            return VIDEO_DECODER_MODE_GOOGLE;
        } else {
            // 如果当前已经处于 Google 软解模式，保持不变
            if (mVideoDecoderMode == VIDEO_DECODER_MODE_GOOGLE) {
                return VIDEO_DECODER_MODE_GOOGLE;
            }
            // Lower-cased so that the substring checks below and the exact names in useGoogleH264
            // and useGoogleHevc match whatever case the platform reports.
            String name = hwDecodeInfo.getName().toLowerCase();
            if (isH264(nFrameType)) {
                if (useGoogleH264(name)) {
                    return VIDEO_DECODER_MODE_GOOGLE;
                }
            }
            if (name.contains("android")) {
                return VIDEO_DECODER_MODE_GOOGLE_C2;
            }
            if (isHevc(nFrameType) && isSupportGoogleH265()) {
                // MTK
                if (name.contains("mtk")) {
                    // MTK Xiaomi 硬解有问题
                    if (AppUtil.isXiaomi() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                        return VIDEO_DECODER_MODE_GOOGLE;
                    }
                }
                // 部分机型硬解有兼容问题，使用软解
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    return VIDEO_DECODER_MODE_GOOGLE;
                }
                // 部分 SOC (SPRD/Exynos) 的硬解码器存在问题，使用 Google 软解
                if (useGoogleHevc(name) || AppUtil.isVivoY31() || AppUtil.isOppoA32()) {
                    return VIDEO_DECODER_MODE_GOOGLE;
                }
            }
            return VIDEO_DECODER_MODE_HW;
        }
    }

    /**
     * 当视频解码出现问题时，重置为 Google 软解码模式
     */
    public void resetVideoDecoderMode() {
        TGLog.i(TAG, "resetVideoDecoderMode mVideoDecoderMode = " + mVideoDecoderMode);
        // Only the hardware mode is switched. Because getVideoDecoderMode keeps mode 1 once it is
        // set, later initMediaCodec calls create the OMX.google decoder; a c2.android or FFmpeg
        // mode is left as is.
        if (mVideoDecoderMode == VIDEO_DECODER_MODE_HW) {
            mVideoDecoderMode = VIDEO_DECODER_MODE_GOOGLE;
        }
    }

    /**
     * 设置视频解码模式（手动配置用）
     * @param mode 0: 硬解, 1: Google 软解, 2: 保留给 FFmpeg, 3: c2.android 软解
     */
    public void setVideoDecoderMode(int mode) {
        // Any value is stored unchecked. createByCodec overwrites it through getVideoDecoderMode,
        // so only 1 carries through to creation, while 0, 2 and 3 are recomputed.
        mVideoDecoderMode = mode;
    }

    public void initMediaCodec(Surface surface, int videoW, int videoH, int nFrameType) throws IOException {
        // Every frame type other than the H.264 one is decoded as HEVC.
        String mime = isH264(nFrameType) ? "video/avc" : "video/hevc";

        // Dimensions are rounded down to even and kept at least 2: 1921x1081 becomes 1920x1080,
        // and a width of 1 becomes 2.
        int width = Math.max(2, videoW & ~1);
        int height = Math.max(2, videoH & ~1);

        // Sets mVideoDecoderMode and creates the codec; an IOException thrown here is not caught
        // and leaves initMediaCodec directly.
        createByCodec(mime, nFrameType);

        Exception configureFailure = null;
        // Hardware path: try once with the low-latency key, then recreate and try without it, then
        // drop to the software attempt below. Each failure releases the codec first, so the next
        // attempt starts from a fresh instance.
        if (!isGoogleVideoDecoder()) {
            try {
                configureAndStart(surface, mime, width, height, true);
                return;
            } catch (Exception e) {
                configureFailure = e;
                TGLog.e(TAG, "[configure] hardware low-latency failed: " + e.getMessage());
                releaseCodecQuietly();
            }

            try {
                mVideoDecoderMode = VIDEO_DECODER_MODE_HW;
                createByCodec(mime, nFrameType);
                configureAndStart(surface, mime, width, height, false);
                return;
            } catch (Exception e) {
                configureFailure = e;
                TGLog.e(TAG, "[configure] hardware compatibility retry failed: " + e.getMessage());
                releaseCodecQuietly();
                // Mode 1 makes the createByCodec call below keep the Google choice and name the
                // OMX.google decoder, since mMediaCodec is null after the release.
                mVideoDecoderMode = VIDEO_DECODER_MODE_GOOGLE;
            }
        }

        try {
            // When software was chosen from the start, the codec from the first createByCodec is
            // reused; after a failed hardware path it is null and must be recreated.
            if (mMediaCodec == null) {
                createByCodec(mime, nFrameType);
            }
            configureAndStart(surface, mime, width, height, false);
        } catch (Exception e) {
            configureFailure = e;
            TGLog.e(TAG, "[configure] software fallback failed: " + e.getMessage());
            releaseCodecQuietly();
        }

        // A non-null codec here means the software attempt started; otherwise the last recorded
        // failure becomes the cause.
        if (mMediaCodec == null) {
            throw new IOException("Unable to configure decoder for " + mime + " " + width + "x" + height,
                    configureFailure);
        }
    }

    private void configureAndStart(Surface surface, String mime, int videoW, int videoH,
                                   boolean enableLowLatency) {
        MediaFormat format = MediaFormat.createVideoFormat(mime, videoW, videoH);
        // KEY_LOW_LATENCY exists only from API 30 (R), so older devices configure without it even
        // on the first attempt.
        if (enableLowLatency && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            format.setInteger(MediaFormat.KEY_LOW_LATENCY, 1);
        }
        String codecName = mMediaCodec.getCodecInfo().getName();
        TGLog.i(TAG, "[configure] decoder=" + codecName
                + ", size=" + videoW + "x" + videoH
                + ", lowLatency=" + enableLowLatency);
        // With no crypto and flags 0, the codec is configured as a decoder that renders its output
        // to the given surface.
        mMediaCodec.configure(format, surface, null, 0);
        mMediaCodec.start();
        TGLog.i(TAG, "[configure] success decoder=" + codecName
                + ", size=" + videoW + "x" + videoH
                + ", lowLatency=" + enableLowLatency);
    }

    private void releaseCodecQuietly() {
        MediaCodec codec = mMediaCodec;
        // The field is cleared before stopping so it reads null even if stop or release throws;
        // each step has its own catch, so a failing stop does not skip release.
        mMediaCodec = null;
        if (codec == null) {
            return;
        }
        try {
            codec.stop();
        } catch (Exception e) {
            Log.w(TAG, "stop Exception " + e.getMessage());
        }
        try {
            codec.release();
        } catch (Exception e) {
            Log.w(TAG, "release Exception " + e.getMessage());
        }
    }

    private void createByCodec(String mime, int nFrameType) throws IOException {
        // The mode is recomputed on every creation, so a value left by resetVideoDecoderMode,
        // setVideoDecoderMode or initMediaCodec matters only through getVideoDecoderMode's
        // keep-Google branch.
        mVideoDecoderMode = getVideoDecoderMode(mime, nFrameType);

        if (isGoogleVideoDecoder()) {
            String codecName;
            if (!isH264(nFrameType)) {
                if (mVideoDecoderMode == VIDEO_DECODER_MODE_GOOGLE_C2) {
                    codecName = "c2.android.hevc.decoder";
                } else {
                    codecName = "OMX.google.hevc.decoder";
                }
            } else {
                if (mVideoDecoderMode == VIDEO_DECODER_MODE_GOOGLE_C2) {
                    codecName = "c2.android.avc.decoder";
                } else {
                    codecName = "OMX.google.h264.decoder";
                }
            }

            TGLog.i(TAG, "mMediaCodec createByCodecName :" + codecName);
            // Fails by exception when the named decoder is not on the device; initMediaCodec lets
            // that escape from its first call and catches it in the later attempts.
            mMediaCodec = MediaCodec.createByCodecName(codecName);
        } else {
            // Lets the platform pick its default decoder for the type, which is not necessarily
            // the codec that selectCodec ranked first.
            mMediaCodec = MediaCodec.createDecoderByType(mime);
            TGLog.i(TAG, "mMediaCodec createDecoderByType : " + mMediaCodec.getCodecInfo().getName());
        }
        ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, "", "video-decoder-create", mMediaCodec != null ? mMediaCodec.getName() : "none");
    }

    /**
     * 判断 H264 是否需要改用 Google 软解
     */
    public boolean useGoogleH264(String name) {
        switch (name) {
            case "omx.exynos.avc.encoder":
                return true;
        }
        return false;
    }

    /**
     * 判断 HEVC 是否需要改用 Google 软解
     */
    public boolean useGoogleHevc(String name) {
        TGLog.i(TAG, "useGoogleHevc name: " + name);
        switch (name) {
            case "omx.sprd.hevc.decoder":
            case "omx.sprd.h265.decoder":
            case "omx.exynos.hevc.dec":
            case "omx.exynos.hevc.decoder":
                return true;
        }
        return false;
    }

    public boolean isGoogleVideoDecoder() {
        return mVideoDecoderMode == VIDEO_DECODER_MODE_GOOGLE || mVideoDecoderMode == VIDEO_DECODER_MODE_GOOGLE_C2;
    }

    public void release() {
        releaseCodecQuietly();
    }

    /**
     * Collects each decoder that lists the type, matching case-insensitively and skipping
     * encoders; the break adds a codec at most once.
     */
    private static MediaCodecInfo selectCodec(String mimeType) {
        List<MediaCodecInfo> candidates = new ArrayList<>();

        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase(mimeType)) {
                    candidates.add(codecInfo);
                    break;
                }
            }
        }

        return selectBestFromCandidates(candidates);
    }

    private static MediaCodecInfo selectBestFromCandidates(List<MediaCodecInfo> candidates) {
        if (candidates == null || candidates.isEmpty()) {
            return null;
        }

        if (candidates.size() == 1) {
            return candidates.get(0);
        }

        // Sorted by descending priority; the sort is stable, so ties keep MediaCodecList order.
        Collections.sort(candidates, new Comparator<MediaCodecInfo>() {
            @Override
            public int compare(MediaCodecInfo o1, MediaCodecInfo o2) {
                int priority1 = getCodecPriority(o1);
                int priority2 = getCodecPriority(o2);
                return priority2 - priority1;
            }
        });

        MediaCodecInfo bestCodec = candidates.get(0);
        TGLog.i(TAG, "selectBestFromCandidates: " + bestCodec.getName());

        return bestCodec;
    }

    /**
     * Score examples: omx.qcom.video.decoder.avc gets 1000 for hardware plus 50 for qcom, giving
     * 1050; omx.google.h264.decoder gets 100 minus 200, giving -100; omx.sprd.hevc.decoder gets
     * 1000 minus 300, giving 700.
     */
    private static int getCodecPriority(MediaCodecInfo codecInfo) {
        String name = codecInfo.getName().toLowerCase();
        int priority = 0;

        if (isHardwareAccelerated(name)) {
            priority += 1000;
        } else {
            priority += 100;
        }

        if (name.contains("qcom") || name.contains("qti")) {
            priority += 50;
        } else if (name.contains("exynos")) {
            priority += 40;
        } else if (name.contains("mtk") || name.contains("mediatek")) {
            priority += 30;
        } else if (name.contains("hisi") || name.contains("kirin")) {
            priority += 35;
        }

        if (name.contains("google")) {
            priority += -200;
        }

        if (isProblematicCodec(name)) {
            priority += -300;
        }

        return priority;
    }

    private static boolean isHardwareAccelerated(String name) {
        // This is a substring test only: any name without "google", "sw" or "software" counts as
        // hardware, including platform codecs such as c2.android ones.
        if (name.contains("google")) {
            return false;
        }

        if (name.contains("sw") || name.contains("software")) {
            return false;
        }

        return true;
    }

    private static boolean isProblematicCodec(String name) {
        String[] problematicCodecs = {
                "omx.sprd.hevc.decoder",
                "omx.sprd.h265.encoder"
        };

        for (String problematicCodec : problematicCodecs) {
            if (name.equals(problematicCodec)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Frame type codes are compared exactly: 0x4e selects H.264 and 0x50 selects HEVC.
     */
    public static boolean isH264(int nFrameType) {
        return nFrameType == 0x4e;
    }

    public static boolean isHevc(int nFrameType) {
        return nFrameType == 0x50;
    }

    /**
     * Scans every codec, encoders included, for the exact OMX.google HEVC decoder name.
     * getVideoDecoderMode runs its HEVC fallbacks only when this is present, since mode 1 then
     * creates that decoder.
     */
    private boolean isSupportGoogleH265() {
        int numCodecs = MediaCodecList.getCodecCount();

        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            String name = codecInfo.getName().toLowerCase();
            if (name.equals("omx.google.hevc.decoder")) {
                return true;
            }
        }
        return false;
    }
}
