/*
 * Holds one pair of flags per AI detection feature: whether the device supports it and whether it
 * is switched on, all false by default.
 */
package com.ixdevex.icam.data.deviceconfig.detection.model

data class DetectConfig(
    val humanoidDetectSupport: Boolean = false,
    val humanoidDetectOpened: Boolean = false,
    val bodyTraceSupport: Boolean = false,
    val bodyTraceOpened: Boolean = false,
    val faceDetSupport: Boolean = false,
    val faceDetOpened: Boolean = false,
    val faceRecognizeSupport: Boolean = false,
    val faceRecognizeOpened: Boolean = false,
    val postureSupport: Boolean = false,
    val postureOpened: Boolean = false,
)
