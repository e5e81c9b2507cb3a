package com.brirolin.core.media.source.impl.cloud

/**
 * A failed cloud file download; [REASON_FILE_ERROR] is the code the obtain-status observer gets
 * when a downloaded file cannot be read.
 */
internal class CloudDownloadException(message: String) : Exception(message) {
    companion object {
        const val REASON_FILE_ERROR = CloudStorageMediaSource.ERROR_CODE_DOWNLOAD_ERROR
    }
}
