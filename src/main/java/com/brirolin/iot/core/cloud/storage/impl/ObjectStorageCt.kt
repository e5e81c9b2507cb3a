/*
 * Downloads a file by plain HTTP GET from a base URL taken from the access token. configure only
 * stores that URL and the observer. download joins the URL with filePath, runs the request
 * synchronously, and reports the bytes or the HTTP status to the observer.
 */
package com.brirolin.iot.core.cloud.storage.impl

import android.content.Context
import com.brirolin.base.toolkit.toByteArray
import com.brirolin.core.backend.service.http.CoreHttpClient
import com.brirolin.iot.core.cloud.storage.ObjectStorage
import com.brirolin.iot.core.cloud.storage.Observer
import com.brirolin.iot.core.cloud.storage.StorageAccessToken
import com.tg.appcommon.android.TGLog
import okhttp3.Request

class ObjectStorageCt : ObjectStorage {
    companion object {
        private const val TAG = "ObjectStorageService__" + "ObjectStorageCt_"
    }

    private var url: String = ""
    private var destroyed = false

    private var observer: Observer? = null

    override fun configure(context: Context, accessToken: StorageAccessToken, observer: Observer) {
        TGLog.i(TAG, "[configure] ")
        url = accessToken.url ?: ""
        observer.onConfiguredSuccess()
        this.observer = observer
        TGLog.i(TAG, "[configure] done.")
    }

    override fun destroy() {
        TGLog.i(TAG, "[destroy] ")
        destroyed = true
    }

    override fun download(filePath: String, playbackTimeMs: Long) {
        if (destroyed) {
            return
        }

        TGLog.i(TAG, "[download] $filePath")

        // Exactly one slash is ensured between base and path, e.g. "base" and "a.ts" give
        // "base/a.ts"; a base already ending in "/" is left as is.
        var fileUrl = url
        if (!fileUrl.endsWith("/")) {
            fileUrl += "/"
        }
        fileUrl += filePath
        TGLog.i(TAG, "[download] fileUrl: $fileUrl")

        val request: Request = Request.Builder()
            .url(fileUrl)
            .build()


        // execute blocks the calling thread, and exceptions from building or running the request
        // propagate to the caller rather than to the observer. use closes the response afterwards.
        CoreHttpClient.getOkHttpClient().newCall(request).execute().use { response ->

        if (response.isSuccessful) {
            // With a 2xx response but no body or null bytes, no observer method is called at all.
            response.body?.byteStream()?.let { stream ->
                val bytes = stream.toByteArray()
                TGLog.i(TAG, "[download]     |____ success: ${bytes?.size}")
                if (bytes != null) {
                    observer?.onDownloadSuccess(bytes, playbackTimeMs)
                }
            }
        } else {
            TGLog.i(TAG, "[download]     |____ failed: ${response.code}, ${response.message}")
            observer?.onDownloadFailure(response.code, response.message, playbackTimeMs)
        }
        }
    }

}
