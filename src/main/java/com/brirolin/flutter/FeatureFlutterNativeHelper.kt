/*
 * Fetches one still frame from an online device's live stream and hands it to the caller as JPEG
 * bytes. The entry point moves itself onto the main looper, then rejects blank device ids. It
 * builds a channel plan from the product and model metadata and runs a sequential capture with a
 * timeout. The capture callback turns the bitmap into JPEG bytes, or returns an empty array on
 * failure. An empty array is the only failure signal `finish` receives.
 */
package com.brirolin.flutter

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.brirolin.flutter.snapshot.DeviceLiveSnapshotCapture
import com.brirolin.flutter.snapshot.SequentialDeviceLiveSnapshotCapture
import com.brirolin.flutter.snapshot.SnapshotChannelPlan
import com.tg.appcommon.android.TGLog
import java.io.ByteArrayOutputStream

object FeatureFlutterNativeHelper {

    /**
     * Shared handler bound to the main looper, used to re-post calls made from other threads.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private const val TAG = "FeatureFlutterEngine"
    /**
     * Passed to the capture as its timeout, so a capture is given up to 20 seconds.
     */
    private const val SNAPSHOT_TIMEOUT_MS = 20000L
    /**
     * JPEG quality on Android's 0 to 100 scale.
     */
    private const val JPEG_QUALITY = 80

    internal fun toJpegBytes(bitmap: Bitmap): ByteArray {
        // A recycled or zero-sized bitmap yields an empty array, the same value callers get on
        // failure.
        if (bitmap.isRecycled || bitmap.width <= 0 || bitmap.height <= 0) return ByteArray(0)
        return try {
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
            out.toByteArray()
        } catch (e: Exception) {
            TGLog.w(TAG, "bitmapToJpegBytes failed: ${e.message}")
            ByteArray(0)
        }
    }

    fun getOnlineDeviceSnapshotJpegBytes(
        deviceUuid: String,
        productId: String?,
        deviceModel: String?,
        finish: (ByteArray) -> Unit
    ) {
        // The capture is always started on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Re-posts the same call with the same arguments; on the main looper the check passes
            // and execution continues below.
            mainHandler.post { getOnlineDeviceSnapshotJpegBytes(deviceUuid, productId, deviceModel, finish) }
            return
        }
        // Trimming sends whitespace-only ids such as "  " to the blank branch, and logs and
        // captures use the trimmed id.
        val normalizedUuid = deviceUuid.trim()
        if (normalizedUuid.isBlank()) {
            TGLog.d(TAG, "getOnlineDeviceSnapshotJpegBytes skip, empty deviceUuid")
            finish(ByteArray(0))
            return
        }

        // The plan supplies the channel mode and channel count handed to the capture.
        val plan = SnapshotChannelPlan.fromDeviceMetadata(productId, deviceModel)
        TGLog.d(TAG, "getOnlineDeviceSnapshotJpegBytes start, deviceUuid=$normalizedUuid, mode=${plan.mode}, channelCount=${plan.channelCount}")
        SequentialDeviceLiveSnapshotCapture(
            deviceId = normalizedUuid,
            channelMode = plan.mode,
            channelCount = plan.channelCount
        ).capture(
            object : DeviceLiveSnapshotCapture.Callback {
                override fun onStageChanged(stage: DeviceLiveSnapshotCapture.Stage) {
                    TGLog.d(TAG, "getOnlineDeviceSnapshotJpegBytes stage=${stage.name}, deviceUuid=$normalizedUuid")
                }

                override fun onChannelAttempt(cameraIndex: Int, routeIndex: Int, routeCount: Int) {
                    TGLog.d(
                        TAG,
                        "getOnlineDeviceSnapshotJpegBytes route=$routeIndex/$routeCount, cameraIndex=$cameraIndex, deviceUuid=$normalizedUuid"
                    )
                }

                override fun onSuccess(snapshot: DeviceLiveSnapshotCapture.Snapshot) {
                    // Compression must run before the recycle below, because `toJpegBytes` returns
                    // an empty array for a recycled bitmap.
                    val bytes = toJpegBytes(snapshot.bitmap)
                    snapshot.bitmap.recycle()
                    TGLog.d(
                        TAG,
                        "getOnlineDeviceSnapshotJpegBytes finish, reason=success, deviceUuid=$normalizedUuid, codec=0x${snapshot.mediaCodec.toString(16)}, cameraIndex=${snapshot.cameraIndex}, sizeBytes=${bytes.size}"
                    )
                    finish(bytes)
                }

                override fun onFailure(
                    message: String,
                    throwable: Throwable?,
                    scope: DeviceLiveSnapshotCapture.FailureScope
                ) {
                    TGLog.e(
                        TAG,
                        "getOnlineDeviceSnapshotJpegBytes finish, reason=failure, deviceUuid=$normalizedUuid, scope=$scope, message=$message, error=${throwable?.message}"
                    )
                    // Every failure scope collapses to an empty array, so the caller cannot tell
                    // failure causes apart.
                    finish(ByteArray(0))
                }
            },
            timeoutMs = SNAPSHOT_TIMEOUT_MS
        )
    }
}
