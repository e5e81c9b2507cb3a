package com.brirolin.core.media.source.impl.cloud

/** 云录下载导出的 P99 统计快照。 */
data class CloudDownloadExportP99(
    val channels: Int,
    val minBytes: Long,
    val maxBytes: Long,
    val durationMs: Long,
)
