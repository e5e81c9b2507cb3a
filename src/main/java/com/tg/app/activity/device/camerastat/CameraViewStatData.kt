/*
 * Holds the record of one preview session, serialised through a Moshi-generated adapter. Every
 * field has a default, so an empty instance exists before onCreate, and the MutableList fields are
 * filled in place by the collector.
 */
package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonClass
import com.brirolin.core.camera.base.tookit.ConsoleEvents

@JsonClass(generateAdapter = true)
data class CameraViewStatData(
    val baseInfo: BaseInfo = BaseInfo(),
    val previewStart: PreviewStartInfo = PreviewStartInfo(),
    val p2pConnect: ConnectState = ConnectState(),
    val uiState: UiState = UiState(),
    val passwordVerificationAttempts: MutableList<PWVerificationInfo> = mutableListOf(),
    val channelRecords: MutableList<PreviewInstructionInfo> = mutableListOf(),
    val previewResult: String = "",
    val previewSamples: List<String> = listOf(),
    val exitPreviewReport: PreviewReportExit = PreviewReportExit(),
    val remarks: MutableList<EventData> = mutableListOf()
)

/**
 * Turns a console event into a remark, keeping the level's name, device id, event name, detail and
 * time.
 */
fun ConsoleEvents.Event.toEventData() = EventData(this.level.name, this.deviceId, this.name, this.detail, this.time)
