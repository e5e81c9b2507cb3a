/*
 * Holds capture settings for one camera: frame size, frame rate, bitrate, key-frame interval and
 * codec. Companion factories build presets by creating a default instance and then overwriting its
 * fields. The AVC presets set every field. The MJPEG presets leave bitrate and key-frame interval
 * at -1 and instead pass a quality value to MjpegVideoEncoder, which is not stored in the returned
 * object.
 */
package com.brirolin.ai.iot.core.media.capture.video

import com.brirolin.ai.iot.core.media.capture.video.encode.MjpegVideoEncoder

data class VideoCaptureConfigure(
    var cameraId: CameraId, // 必选
    var width: Int = 640,
    var height: Int = 480,
    var frameRate: Int = -1,
    var bitrate: Int = -1,
    var keyFrameIntervalSec: Int = -1,
    var codecType: CodecType = CodecType.AVC
) {
    companion object {
        fun AVC_240P(cameraId: CameraId): VideoCaptureConfigure {
            val config = VideoCaptureConfigure(cameraId)
            config.width = 320
            config.height = 240
            config.frameRate = 10
            // 50 * 1000 = 50000, well below the 280000 used by the 360P preset.
            config.bitrate = 50 * 1000
            config.codecType = CodecType.AVC
            config.keyFrameIntervalSec = 5
            return config
        }

        fun AVC_360P(cameraId: CameraId): VideoCaptureConfigure {
            val config = VideoCaptureConfigure(cameraId)
            config.width = 640
            config.height = 360
            config.frameRate = 10
            config.bitrate = 280000
            config.codecType = CodecType.AVC
            config.keyFrameIntervalSec = 5
            return config
        }

        fun AVC_480P(cameraId: CameraId): VideoCaptureConfigure {
            val config = VideoCaptureConfigure(cameraId)
            // 854 x 480 keeps roughly the 16:9 shape of 640 x 360 and 1280 x 720, since 854 / 480
            // is about 1.78.
            config.width = 854
            config.height = 480
            config.frameRate = 10
            config.bitrate = 420000
            config.codecType = CodecType.AVC
            config.keyFrameIntervalSec = 5
            return config
        }

        fun AVC_720P(cameraId: CameraId): VideoCaptureConfigure {
            val config = VideoCaptureConfigure(cameraId)
            config.width = 1280
            config.height = 720
            config.frameRate = 10
            config.bitrate = 600000
            config.codecType = CodecType.AVC
            config.keyFrameIntervalSec = 5
            return config
        }

        fun MJPEG_240P(cameraId: CameraId): VideoCaptureConfigure {
            val config = VideoCaptureConfigure(cameraId)
            config.width = 320
            config.height = 240
            config.frameRate = 10
            config.codecType = CodecType.MJPEG
            // Quality is applied to MjpegVideoEncoder when this factory runs rather than kept in
            // the config, so each call changes it even if the config is never used.
            MjpegVideoEncoder.setQuality(50)
            return config
        }

        fun MJPEG_360P(cameraId: CameraId): VideoCaptureConfigure {
            val config = VideoCaptureConfigure(cameraId)
            config.width = 640
            config.height = 360
            config.frameRate = 10
            config.codecType = CodecType.MJPEG
            // This passes 10, lower than the 50 in MJPEG_240P, so the MJPEG factory called last
            // sets the value that setQuality receives.
            MjpegVideoEncoder.setQuality(10)
            return config
        }
    }
}
