package com.brirolin.core.media.source.impl.cloud

/**
 * 云录下载导出的实际覆盖信息。
 *
 * @param partial 是否仅部分覆盖。
 * @param actualDurationMs 导出文件真实时长（ms）；未知时为 null。
 */
data class CloudDownloadExportDetails(
    val partial: Boolean,
    val actualDurationMs: Long?,
    // 请求起点之前缺失的时长（ms）。
    val missingHeadMs: Long = 0L,
)
