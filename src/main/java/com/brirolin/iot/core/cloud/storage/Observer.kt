package com.brirolin.iot.core.cloud.storage

/**
 * Progress of an object storage client: configured or not, and each download by its task id
 * (the playback time it was asked for).
 */
interface Observer {
    fun onConfiguredSuccess()

    fun onConfiguredFailure(code: Int, message: String)

    fun onDownloadStart(taskId: Long)

    fun onDownloadSuccess(data: ByteArray, taskId: Long)

    fun onDownloadFailure(code: Int, message: String, taskId: Long)
}
