/*
 * Maps detection and PIR settings between the device-side and app-side models. Each AI feature
 * owns one bit, from bit 0 for body detection to bit 4 for posture. aiMask carries support and
 * aiFlags carries the on/off state. PIR sensitivity is mapped through PirSensitivity in both
 * directions.
 */
package com.ixdevex.icam.data.deviceconfig.detection.model

const val BODY_DET_MASK = 1 shl 0

const val BODY_TRACE_MASK = 1 shl 1

const val FACE_DET_MASK = 1 shl 2

const val FACE_RECO_MASK = 1 shl 3

const val POSTURE_MASK = 1 shl 4

/**
 * Each flag masks out its bit and shifts it down to bit 0 before comparing it to 1; for example,
 * aiFlags 0b10100 sets faceDetOpened and postureOpened to true and leaves the rest false.
 */
internal fun NetworkDetectionConfig.toExternal(): DetectConfig {
    return DetectConfig(
        humanoidDetectSupport = (aiMask and BODY_DET_MASK) shr 0 == 1,
        humanoidDetectOpened = (aiFlags and BODY_DET_MASK) shr 0 == 1,
        bodyTraceSupport = (aiMask and BODY_TRACE_MASK) shr 1 == 1,
        bodyTraceOpened = (aiFlags and BODY_TRACE_MASK) shr 1 == 1,
        faceDetSupport = (aiMask and FACE_DET_MASK) shr 2 == 1,
        faceDetOpened = (aiFlags and FACE_DET_MASK) shr 2 == 1,
        faceRecognizeSupport = (aiMask and FACE_RECO_MASK) shr 3 == 1,
        faceRecognizeOpened = (aiFlags and FACE_RECO_MASK) shr 3 == 1,
        postureSupport = (aiMask and POSTURE_MASK) shr 4 == 1,
        postureOpened = (aiFlags and POSTURE_MASK) shr 4 == 1,
    )
}

internal fun DetectConfig.toNetwork(): NetworkDetectionConfig {
    // Sets one bit per opened feature; with humanoid and face detection on, this gives 1 or 4 = 5.
    val aiFlags: Int = ((if (humanoidDetectOpened) 1 else 0) shl 0) or
            ((if (bodyTraceOpened) 1 else 0) shl 1) or
            ((if (faceDetOpened) 1 else 0) shl 2) or
            ((if (faceRecognizeOpened) 1 else 0) shl 3) or
            ((if (postureOpened) 1 else 0) shl 4)

    return NetworkDetectionConfig(
        aiMask = 0b0000_0001, // todo 暂时只开放人体检测项并赋值
        aiFlags = aiFlags,
    )
}

internal fun NetworkPirConfig.toExternal(): PirConfig {
    return PirConfig(
        sens = PirSensitivity.of(sens),
    )
}

internal fun PirConfig.toNetwork(): NetworkPirConfig {
    return NetworkPirConfig(
        sens = sens.value,
    )
}
