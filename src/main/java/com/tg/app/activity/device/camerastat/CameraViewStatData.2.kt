package com.tg.app.activity.device.camerastat

import com.squareup.moshi.JsonClass
import com.brirolin.core.camera.base.tookit.ConsoleEvents

/**
 * 预览统计
 * @param baseInfo 基础数据
 * @param previewStart 开始预览
 * @param p2pConnect 连接状态
 * @param passwordVerificationAttempts 密码验证次数
 * @param channelRecords 不同能力集的操作数据
 * @param previewResult 预览的最终结果
 * @param exitPreviewReport 退出预览的数据
 * @param remarks 备注
 */
@JsonClass(generateAdapter = true)
data class CameraViewStatData(
    val baseInfo: BaseInfo,                // 基本信息
    val previewStart: PreviewStartInfo,             // 开始预览
    val p2pConnect: ConnectState,              // 连接
    val uiState: UiState,
    val passwordVerificationAttempts: MutableList<PWVerificationInfo>,   // 密码验证次数
    val channelRecords: MutableList<PreviewInstructionInfo>,    // 不同能力集的操作数据
    val previewResult: String,         // 预览最终结果
    val previewSamples: List<String>,   //不同模式最终结果
    val exitPreviewReport: PreviewReportExit,      // 退出预览数据
    val remarks: MutableList<EventData>,  // 数据埋点备注信息
)

/**
 * Flattens a console event into EventData, keeping the level only as its name string. Arguments
 * are positional, so they bind in EventData's parameter order: level, device ID, name, detail,
 * time.
 */
fun ConsoleEvents.Event.toEventData() = EventData(this.level.name, this.deviceId, this.name, this.detail, this.time)
