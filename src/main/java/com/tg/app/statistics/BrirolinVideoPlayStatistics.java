/*
 * Measures the phases of time to first frame for live and playback video, and reports each as a
 * millisecond value to the business event reporter. Callers mark the start of a phase with a reset
 * method, which stores the current time in a shared static field. The matching report method later
 * sends now minus that start, under a feature name chosen by network type (WiFi or 4G) and, for
 * playback, by the power flag (cloud or card names). A start time of zero means no phase is open,
 * so a report before any reset, or after the field was cleared, is skipped. The nested
 * SuccessfulVideoLoad singleton separately records whether a success call came within five seconds
 * of arming a failure timer.
 */
package com.tg.app.statistics;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brirolin.module.statistics.BrirolinBizEventReport;
import com.tg.appcommon.android.TGApplicationBase;

public class BrirolinVideoPlayStatistics {

    //realtime
    public static final String FEATURE_4G_REALTIME_FIRST_FRAME = "TG_4G_RealTime_First_Frame_Total";
    public static final String FEATURE_4G_REALTIME_FIRST_FRAME_P2P = "TG_4G_RealTime_First_Frame_P2P";
    public static final String FEATURE_4G_REALTIME_FIRST_FRAME_DATA = "TG_4G_RealTime_First_Frame_Data";
    public static final String FEATURE_4G_REALTIME_FIRST_FRAME_DECODE = "TG_4G_RealTime_First_Frame_Decode";
    public static final String FEATURE_4G_REALTIME_FIRST_FRAME_PREPARE = "TG_4G_RealTime_First_Frame_Prepare";
    public static final String FEATURE_WIFI_REALTIME_FIRST_FRAME = "TG_WiFi_RealTime_First_Frame_Total";
    public static final String FEATURE_WIFI_REALTIME_FIRST_FRAME_P2P = "TG_WiFi_RealTime_First_Frame_P2P";
    public static final String FEATURE_WIFI_REALTIME_FIRST_FRAME_DATA = "TG_WiFi_RealTime_First_Frame_Data";
    public static final String FEATURE_WIFI_REALTIME_FIRST_FRAME_DECODE = "TG_WiFi_RealTime_First_Frame_Decode";
    public static final String FEATURE_WIFI_REALTIME_FIRST_FRAME_PREPARE = "TG_WiFi_RealTime_First_Frame_Prepare";

    //wifi play back
    public static final String FEATURE_WIFI_CLOUD_FIRST_FRAME = "TG_WiFi_Cloud_First_Frame_Total";
    public static final String FEATURE_WIFI_CARD_FIRST_FRAME = "TG_WiFi_Card_First_Frame_Total";
    public static final String FEATURE_WIFI_CLOUD_FIRST_FRAME_DOWNLOAD = "TG_WiFi_Cloud_First_Frame_Data";
    public static final String FEATURE_WIFI_CARD_FIRST_FRAME_DOWNLOAD = "TG_WiFi_Card_First_Frame_Data";
    public static final String FEATURE_WIFI_CLOUD_FIRST_FRAME_DECRYPT = "TG_WiFi_Cloud_First_Frame_Decrypt";
    public static final String FEATURE_WIFI_CARD_FIRST_FRAME_DECRYPT = "TG_WiFi_Card_First_Frame_Decrypt";
    public static final String FEATURE_WIFI_CLOUD_FIRST_FRAME_DECODE = "TG_WiFi_Cloud_First_Frame_Decode";
    public static final String FEATURE_WIFI_CARD_FIRST_FRAME_DECODE = "TG_WiFi_Card_First_Frame_Decode";

    public static final String FEATURE_4G_CLOUD_FIRST_FRAME = "TG_4G_Cloud_First_Frame_Total";
    public static final String FEATURE_4G_CARD_FIRST_FRAME = "TG_4G_Card_First_Frame_Total";
    public static final String FEATURE_4G_CLOUD_FIRST_FRAME_DOWNLOAD = "TG_4G_Cloud_First_Frame_Data";
    public static final String FEATURE_4G_CARD_FIRST_FRAME_DOWNLOAD = "TG_4G_Card_First_Frame_Data";
    public static final String FEATURE_4G_CLOUD_FIRST_FRAME_DECRYPT = "TG_4G_Cloud_First_Frame_Decrypt";
    public static final String FEATURE_4G_CARD_FIRST_FRAME_DECRYPT = "TG_4G_Card_First_Frame_Decrypt";
    public static final String FEATURE_4G_CLOUD_FIRST_FRAME_DECODE = "TG_4G_Cloud_First_Frame_Decode";
    public static final String FEATURE_4G_CARD_FIRST_FRAME_DECODE = "TG_4G_Card_First_Frame_Decode";

    /**
     * Start timestamps in epoch milliseconds, 0 when unset; they are plain static fields shared by
     * every caller, with no locking.
     */
    public static long realTimeTotalStartTime;
    public static long realTimeP2PStartTime;
    public static long realTimeDecodeStartTime;
    public static long realTimeDataStartTime;

    /**
     * There is no separate playback download start: the download report measures from
     * playbackTotalStartTime.
     */
    public static long playbackTotalStartTime;
    public static long playbackDecryptStartTime;
    public static long playbackDecodeStartTime;

    /**
     * Each reset overwrites the previous start, so calling it twice restarts the measurement from
     * the second call.
     */
    public static void resetStartTimeTotal() {
        realTimeTotalStartTime = System.currentTimeMillis();
    }

    public static void resetStartTimeP2P() {
        realTimeP2PStartTime = System.currentTimeMillis();
    }

    public static void resetStartTimeRequestVideoData() {
        realTimeDataStartTime = System.currentTimeMillis();
    }

    public static void resetStartTimeDecode() {
        realTimeDecodeStartTime = System.currentTimeMillis();
    }

    public static void resetStartTimePlayBackTotal() {
        playbackTotalStartTime = System.currentTimeMillis();
    }

    public static void resetStartTimePlayBackDecrypt() {
        playbackDecryptStartTime = System.currentTimeMillis();
    }

    public static void resetStartTimePlayBackDecode() {
        playbackDecodeStartTime = System.currentTimeMillis();
    }

    /**
     * Reports the milliseconds elapsed since the total start, then clears it so one reset yields
     * at most one report. Example: reset at 1000 ms and frame at 1750 ms reports 750. The int cast
     * keeps gaps of up to about 24.8 days exact.
     */
    public static void reportRealTimeFirstFrameTotal(boolean isWifi) {

        if (realTimeTotalStartTime == 0) {
            return;
        }

        String feature = isWifi ? FEATURE_WIFI_REALTIME_FIRST_FRAME : FEATURE_4G_REALTIME_FIRST_FRAME;

        BrirolinBizEventReport.reportValue(
                TGApplicationBase.getApplicationContext(),
                feature,
                (int) (System.currentTimeMillis() - realTimeTotalStartTime));

        realTimeTotalStartTime = 0;
    }

    /**
     * Same pattern against the P2P start; clearing afterwards makes a second call without a new
     * reset do nothing.
     */
    public static void reportRealTimeFirstFrameP2P(boolean isWifi) {
        if (realTimeP2PStartTime == 0) {
            return;
        }

        String feature = isWifi ? FEATURE_WIFI_REALTIME_FIRST_FRAME_P2P : FEATURE_4G_REALTIME_FIRST_FRAME_P2P;

        BrirolinBizEventReport.reportValue(
                TGApplicationBase.getApplicationContext(),
                feature,
                (int) (System.currentTimeMillis() - realTimeP2PStartTime));

        realTimeP2PStartTime = 0;
    }

    /**
     * Measures from the data-request start rather than the total start, so it covers only the span
     * after resetStartTimeRequestVideoData.
     */
    public static void reportRealTimeFirstFrameData(boolean isWifi) {
        if (realTimeDataStartTime == 0) {
            return;
        }

        String feature = isWifi ? FEATURE_WIFI_REALTIME_FIRST_FRAME_DATA : FEATURE_4G_REALTIME_FIRST_FRAME_DATA;

        BrirolinBizEventReport.reportValue(
                TGApplicationBase.getApplicationContext(),
                feature,
                (int) (System.currentTimeMillis() - realTimeDataStartTime));

        realTimeDataStartTime = 0;
    }

    public static void reportRealTimeFirstFrameDecode(boolean isWifi) {
        if (realTimeDecodeStartTime == 0) {
            return;
        }

        String feature = isWifi ? FEATURE_WIFI_REALTIME_FIRST_FRAME_DECODE : FEATURE_4G_REALTIME_FIRST_FRAME_DECODE;

        BrirolinBizEventReport.reportValue(
                TGApplicationBase.getApplicationContext(),
                feature,
                (int) (System.currentTimeMillis() - realTimeDecodeStartTime));

        realTimeDecodeStartTime = 0;
    }

    /**
     * Reads the total start but does not clear it, so it must be called before
     * reportRealTimeFirstFrameTotal; once the total report clears the field, this call reports
     * nothing. Example: reset at 5000 ms, prepare at 5400 reports 400, total at 5900 reports 900.
     */
    public static void reportRealTimeFirstFramePrepare(boolean isWifi) {
        if (realTimeTotalStartTime == 0) {
            return;
        }

        String feature = isWifi ? FEATURE_WIFI_REALTIME_FIRST_FRAME_PREPARE : FEATURE_4G_REALTIME_FIRST_FRAME_PREPARE;
        BrirolinBizEventReport.reportValue(
                TGApplicationBase.getApplicationContext(),
                feature,
                (int) (System.currentTimeMillis() - realTimeTotalStartTime));
    }

    /**
     * WiFi or 4G is chosen first, then power picks the cloud name when true and the card name when
     * false; the total start is cleared afterwards.
     */
    public static void reportPlaybackFirstFrameTotal(boolean isWifi, boolean power) {
        if (playbackTotalStartTime == 0) {
            return;
        }

        String feature;
        if (isWifi) {
            feature = power ? FEATURE_WIFI_CLOUD_FIRST_FRAME : FEATURE_WIFI_CARD_FIRST_FRAME;
        } else {
            feature = power ? FEATURE_4G_CLOUD_FIRST_FRAME : FEATURE_4G_CARD_FIRST_FRAME;
        }

        BrirolinBizEventReport.reportValue(
                TGApplicationBase.getApplicationContext(),
                feature,
                (int) (System.currentTimeMillis() - playbackTotalStartTime));

        playbackTotalStartTime = 0;
    }

    /**
     * Uses playbackTotalStartTime and leaves it set, so the value runs from the playback start to
     * the first data; it must come before reportPlaybackFirstFrameTotal or it is skipped.
     */
    public static void reportPlaybackFirstFrameDownload(boolean isWifi, boolean power) {
        if (playbackTotalStartTime == 0) {
            return;
        }

        String feature;
        if (isWifi) {
            feature = power ? FEATURE_WIFI_CLOUD_FIRST_FRAME_DOWNLOAD : FEATURE_WIFI_CARD_FIRST_FRAME_DOWNLOAD;
        } else {
            feature = power ? FEATURE_4G_CLOUD_FIRST_FRAME_DOWNLOAD : FEATURE_4G_CARD_FIRST_FRAME_DOWNLOAD;
        }

        BrirolinBizEventReport.reportValue(
                TGApplicationBase.getApplicationContext(),
                feature,
                (int) (System.currentTimeMillis() - playbackTotalStartTime));
    }

    /**
     * Measures from its own decrypt start and clears it, so each resetStartTimePlayBackDecrypt
     * yields at most one decrypt report.
     */
    public static void reportPlaybackFirstFrameDecrypt(boolean isWifi, boolean power) {
        if (playbackDecryptStartTime == 0) {
            return;
        }

        String feature;
        if (isWifi) {
            feature = power ? FEATURE_WIFI_CLOUD_FIRST_FRAME_DECRYPT : FEATURE_WIFI_CARD_FIRST_FRAME_DECRYPT;
        } else {
            feature = power ? FEATURE_4G_CLOUD_FIRST_FRAME_DECRYPT : FEATURE_4G_CARD_FIRST_FRAME_DECRYPT;
        }

        BrirolinBizEventReport.reportValue(
                TGApplicationBase.getApplicationContext(),
                feature,
                (int) (System.currentTimeMillis() - playbackDecryptStartTime));

        playbackDecryptStartTime = 0;
    }

    /**
     * Same pattern for decoding: it needs resetStartTimePlayBackDecode first and clears that start
     * after reporting.
     */
    public static void reportPlaybackFirstFrameDecode(boolean isWifi, boolean power) {
        if (playbackDecodeStartTime == 0) {
            return;
        }

        String feature;
        if (isWifi) {
            feature = power ? FEATURE_WIFI_CLOUD_FIRST_FRAME_DECODE : FEATURE_WIFI_CARD_FIRST_FRAME_DECODE;
        } else {
            feature = power ? FEATURE_4G_CLOUD_FIRST_FRAME_DECODE : FEATURE_4G_CARD_FIRST_FRAME_DECODE;
        }

        BrirolinBizEventReport.reportValue(
                TGApplicationBase.getApplicationContext(),
                feature,
                (int) (System.currentTimeMillis() - playbackDecodeStartTime));

        playbackDecodeStartTime = 0;
    }


    /**
     * Process-wide singleton that arms a five-second failure timer and lets a later success call
     * disarm it; both outcomes are only logged, and failure is also recorded in failedReported.
     */
    public static class SuccessfulVideoLoad {
        public static final String TAG = "SuccessfulVideoLoad";

        /**
         * 5 * 1000 = 5000 ms between arming the timer and reportFailed running.
         */
        public static final int REPORT_DELAY_MS = 5 * 1000;

        /**
         * Becomes true once the delayed reportFailed has run; cancelReport and re-arming set it
         * back to false.
         */
        public boolean failedReported = false;

        /**
         * volatile lets the unlocked first null check in getInstance see a fully built instance.
         */
        public static volatile SuccessfulVideoLoad instance = null;

        /**
         * Main-looper handler, so the delayed reportFailed runs on the main thread;
         * removeCallbacksAndMessages(null) removes every pending task posted through this handler.
         */
        public final Handler handler = new Handler(Looper.getMainLooper());

        /**
         * The lock is taken only while instance is still null, and the second check stops two
         * threads that both saw null from each creating an instance.
         */
        public static SuccessfulVideoLoad getInstance() {
            if (instance == null) {
                synchronized (SuccessfulVideoLoad.class) {
                    if (instance == null) {
                        instance = new SuccessfulVideoLoad();
                    }
                }
            }
            return instance;
        }

        /**
         * Drops any pending failure timer and forgets a past failure, so a later
         * reportSuccessIfNeeded logs success.
         */
        public void cancelReport() {
            Log.i(TAG, "cancelReport");
            handler.removeCallbacksAndMessages(null);
            failedReported = false;
        }

        /**
         * Re-arming clears the flag and any earlier timer first, so only the latest call's window
         * counts. Example: arm at 0 s and again at 3 s, and reportFailed runs at 8 s, not at 5 s.
         */
        public void reportFailedInTheFuture() {
            Log.i(TAG, "will reportFailed in " + REPORT_DELAY_MS + " ms");
            failedReported = false;
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> {
                reportFailed();
            }, REPORT_DELAY_MS);
        }

        /**
         * Cancels the pending timer first, so a call inside the window stops reportFailed from
         * running. If the timer already fired, the flag is true and success is not logged.
         * Example: arm at 0 s; success at 2 s logs "reportSuccess", while success at 6 s logs "NOT
         * NEED".
         */
        public void reportSuccessIfNeeded() {
            handler.removeCallbacksAndMessages(null);
            if (failedReported) {
                Log.i(TAG, "reportSuccess: NOT NEED");
                return;
            }
            Log.i(TAG, "reportSuccess: ");
        }

        /**
         * Runs from the delayed task on the main thread; it only logs and sets the flag.
         */
        public final void reportFailed() {
            Log.i(TAG, "reportFailed: ");
            failedReported = true;
        }
    }
}
