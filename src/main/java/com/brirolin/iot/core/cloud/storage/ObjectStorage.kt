package com.brirolin.iot.core.cloud.storage

import android.content.Context

/**
 * A cloud object storage client that downloads recording files.
 */
interface ObjectStorage {
    fun configure(context: Context, accessToken: StorageAccessToken, observer: Observer)

    fun download(filePath: String, playbackTimeMs: Long)

    fun destroy()
}
