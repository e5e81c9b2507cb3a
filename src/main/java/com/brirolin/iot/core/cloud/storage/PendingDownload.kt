package com.brirolin.iot.core.cloud.storage

/**
 * The download waiting for the storage client: an exact file, or (null) the file of the task's
 * time.
 */
internal data class PendingDownload(val relativeFilePath: String?, val taskId: Long)
