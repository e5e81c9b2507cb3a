/*
 * Turns a live-stream snapshot of an online device into JPEG bytes for a callback. The public
 * method moves onto the main thread and builds a channel plan from the two metadata strings. It
 * hands that plan to a fresh SequentialDeviceLiveSnapshotCapture with a 20-second budget. On
 * success the bitmap is encoded at quality 80 and then recycled. A blank UUID, a capture failure
 * or a failed encode all report an empty array rather than null.
 */
package com.brirolin.flutter.snapshot

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import com.tg.appcommon.android.TGLog
import java.io.ByteArrayOutputStream

/**
 * 在线设备拍照后回 **JPEG 字节**（非 base64）。
 */
object FeatureFlutterNativeHelper {
    private const val TAG = "FeatureFlutterEngine"
    /**
     * One overall budget for the whole capture, which the sequential capture divides among its
     * routes.
     */
    private const val SNAPSHOT_TIMEOUT_MS = 20_000L
    private const val JPEG_QUALITY = 80

    /**
     * Used only to re-post calls that arrive off the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Returns an empty array for a recycled or zero-sized bitmap or when compress throws, so the
     * caller always gets a non-null array; the bitmap itself is left for the caller to recycle.
     */
    private fun toJpegBytes(bitmap: Bitmap): ByteArray {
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

    /**
     * 拉取在线设备实时流首帧并编码为 JPEG；失败或无图时返回空 [ByteArray]（**不**在此回 null）。
     * 主线程执行。
     *
     * @param deviceUuid 设备 UUID（必填；为空则直接回空字节）
     * @param metadata 传给 [SnapshotChannelPlan.fromDeviceMetadata] 的第一段 metadata（可空）
     * @param metadataExtra 同上，对应第二段 metadata（可空）
     */
    fun getOnlineDeviceSnapshotJpegBytes(
        deviceUuid: String,
        metadata: String?,
        metadataExtra: String?,
        finish: (ByteArray) -> Unit,
    ) {
        // Re-posts the whole call with the same arguments onto the main looper, so everything
        // below runs there and the calling thread returns at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { getOnlineDeviceSnapshotJpegBytes(deviceUuid, metadata, metadataExtra, finish) }
            return
        }
        // Trimmed so a whitespace-only UUID counts as blank; the trimmed value is also what the
        // capture receives.
        val uuid = deviceUuid.trim()
        if (uuid.isBlank()) {
            TGLog.d(TAG, "getOnlineDeviceSnapshotJpegBytes skip, empty deviceUuid")
            finish(ByteArray(0))
            return
        }
        // Only mode and channel count are passed on; the sequential capture rebuilds its own plan
        // from them.
        val plan = SnapshotChannelPlan.fromDeviceMetadata(metadata, metadataExtra)
        val mode = plan.mode
        val channelCount = plan.channelCount
        TGLog.d(
            TAG,
            "getOnlineDeviceSnapshotJpegBytes start, deviceUuid=$uuid, mode=$mode, channelCount=$channelCount",
        )
        // A new instance per call, because a SequentialDeviceLiveSnapshotCapture rejects a second
        // capture call.
        val capture = SequentialDeviceLiveSnapshotCapture(
            deviceId = uuid,
            channelMode = plan.mode,
            channelCount = plan.channelCount,
        )
        capture.capture(
            callback = object : DeviceLiveSnapshotCapture.Callback {
                override fun onChannelAttempt(cameraIndex: Int, routeNumber: Int, routeCount: Int) {
                    TGLog.d(
                        TAG,
                        "getOnlineDeviceSnapshotJpegBytes route=$routeNumber/$routeCount, cameraIndex=$cameraIndex, deviceUuid=$uuid",
                    )
                }

                override fun onStageChanged(stage: DeviceLiveSnapshotCapture.Stage) {
                    TGLog.d(TAG, "getOnlineDeviceSnapshotJpegBytes stage=${stage.name}, deviceUuid=$uuid")
                }

                // This callback owns the bitmap, since the sequential capture passes it through
                // without recycling. It is encoded first and then recycled, and the codec is
                // logged in hex.
                override fun onSuccess(snapshot: DeviceLiveSnapshotCapture.Snapshot) {
                    val bytes = toJpegBytes(snapshot.bitmap)
                    snapshot.bitmap.recycle()
                    TGLog.d(
                        TAG,
                        "getOnlineDeviceSnapshotJpegBytes finish, reason=success, deviceUuid=$uuid, codec=0x${snapshot.mediaCodec.toString(16)}, cameraIndex=${snapshot.cameraIndex}, sizeBytes=${bytes.size}",
                    )
                    finish(bytes)
                }

                // Scope and message are only logged; finish receives the same empty array as for a
                // blank UUID.
                override fun onFailure(message: String, throwable: Throwable?, scope: DeviceLiveSnapshotCapture.FailureScope) {
                    TGLog.e(
                        TAG,
                        "getOnlineDeviceSnapshotJpegBytes finish, reason=failure, deviceUuid=$uuid, scope=$scope, message=$message, error=${throwable?.message}",
                    )
                    finish(ByteArray(0))
                }
            },
            timeoutMs = SNAPSHOT_TIMEOUT_MS,
        )
    }
}
