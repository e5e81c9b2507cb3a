/*
 * Downloads objects from Alibaba OSS, or from a plain CDN URL when the token's bucket name ends in
 * "-cdn". configure picks the mode by leaving ossClient null for CDN and otherwise building an
 * OSSClient, and download branches on that same null check. Both modes are asynchronous. The CDN
 * path uses an OkHttp call whose results are posted to the main thread, while the OSS path reports
 * straight from the SDK's callback. The latest task or call is kept so destroy can cancel it.
 */
package com.brirolin.iot.core.cloud.storage.impl

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.brirolin.base.toolkit.toByteArray
import com.brirolin.core.backend.service.http.CoreHttpClient
import com.brirolin.core.camera.base.tookit.ConsoleEvents
import com.brirolin.iot.core.cloud.storage.ObjectStorage
import com.brirolin.iot.core.cloud.storage.Observer
import com.brirolin.iot.core.cloud.storage.StorageAccessToken
import com.tg.appcommon.android.TGLog
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class ObjectStorageAli : ObjectStorage {
    companion object {
        private const val TAG = "ObjectStorageService__ObjectStorageAli_"
    }

    private var ossClient: OSSClient? = null

    private var bucket: String = ""
    private var observer: Observer? = null
    private var destroyed = false
    /**
     * These hold only the most recent OSS task and CDN call. Each download overwrites them, so
     * destroy cancels only the last one still running.
     */
    private var asyncTask: OSSAsyncTask<*>? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Kept so the CDN path can read endPoint at download time, after configure has returned.
     */
    private var accessToken: StorageAccessToken? = null
    private var cdnCall: okhttp3.Call? = null

    override fun configure(context: Context, accessToken: StorageAccessToken, observer: Observer) {
        TGLog.i(TAG, "[configure] ...")
        try {
            // A bucket ending in "-cdn" selects CDN mode: no OSS client is built, and the endpoint
            // later serves as the base URL for plain HTTP GETs.
            if (accessToken.bucket?.endsWith("-cdn") == true) {
                TGLog.i(TAG, "[configure] StorageAccessToken is empty, will use CDN download")
                ossClient = null
                ConsoleEvents.enqueue(
                    ConsoleEvents.Level.NOTICE,
                    "",
                    "oss-cdn-download",
                    "StorageAccessToken is empty, will use CDN download"
                )
            } else {
                val credentialProvider = object : OSSFederationCredentialProvider() {
                    // Each call returns the same token values, with Long.MAX_VALUE as the
                    // expiration so they are not treated as expiring.
                    override fun getFederationToken(): OSSFederationToken {
                        return OSSFederationToken(
                            accessToken.accessKeyId,
                            accessToken.accessKeySecret,
                            accessToken.securityToken,
                            Long.MAX_VALUE
                        )
                    }
                }
                val conf = ClientConfiguration()
                conf.connectionTimeout = 30 * 1000 // 连接超时
                conf.socketTimeout = 30 * 1000 // socket超时
                conf.maxConcurrentRequest = 5 // 最大并发请求数
                conf.maxErrorRetry = 1 // 失败后最大重试次数
                ossClient = OSSClient(context, accessToken.endPoint, credentialProvider, conf)
            }

            // A null bucket is stored as an empty string. Bucket and token are set before
            // onConfiguredSuccess, but the observer only after it, so a download started inside
            // that callback has no observer to report to.
            this.bucket = accessToken.bucket ?: ""
            this.accessToken = accessToken
            observer.onConfiguredSuccess()
            this.observer = observer

            TGLog.i(TAG, "[configure] done.")
        } catch (t: Throwable) {
            observer.onConfiguredFailure(-1, "Failed create internal service: $t")
        }
    }

    override fun destroy() {
        TGLog.i(TAG, "[destroy] ")
        destroyed = true
        // Cancelling does not clear observer, so a callback already posted to the main thread
        // before this point may still reach it.
        asyncTask?.cancel()
        cdnCall?.cancel()
        ossClient = null
    }

    override fun download(filePath: String, playbackTimeMs: Long) {
        if (destroyed) {
            TGLog.i(TAG, "[download] destroyed.")
            return
        }

        TGLog.i(TAG, "[download] $filePath ...")

        if (ossClient == null) {
            TGLog.i(TAG, "[download] using CDN download")
            val endPoint = accessToken?.endPoint
            if (endPoint.isNullOrEmpty()) {
                TGLog.e(TAG, "[downloadFromCdn] endPoint is empty")
                observer?.onDownloadFailure(-1, "CDN endPoint is empty", playbackTimeMs)
                return
            }
            // All trailing slashes are removed before one is added, e.g. endPoint "base//" and
            // filePath "v/1.ts" give "base/v/1.ts".
            val endpointNormalized = endPoint.trimEnd('/')
            val fileUrl = "$endpointNormalized/$filePath"
            val request = Request.Builder()
                .url(fileUrl)
                .build()
            TGLog.i(TAG, "[downloadFromCdn] $fileUrl ... ")
            // The local call shadows the cdnCall field until it is stored after enqueue, so that
            // destroy can cancel it.
            val cdnCall = CoreHttpClient.getOkHttpClient().newCall(request)
            cdnCall.enqueue(object : Callback {
                override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                    // 在主线程回调
                    val notifyFailure = { ali: ObjectStorageAli, failure: java.io.IOException, time: Long ->
                        ali.observer?.onDownloadFailure(-1, "CDN download failed: ${failure.message}", time)
                    }
                    // The observer callback is posted to the main thread; the failure code is
                    // always -1, and the message carries the IOException text.
                    Handler(Looper.getMainLooper()).post { notifyFailure(this@ObjectStorageAli, e, playbackTimeMs) }
                    TGLog.e(TAG, "[downloadFromCdn] failed: ${e.message}")
                }

                override fun onResponse(call: okhttp3.Call, response: Response) {
                    // 保存当前实例的引用
                    val ali = this@ObjectStorageAli
                    val time = playbackTimeMs
                    val handler = ali.mainHandler

                    try {
                        // A non-2xx response is reported with its HTTP status as the code, and the
                        // response is closed here because its body is never read.
                        if (!response.isSuccessful) {
                            val error = "HTTP error: ${response.code}, ${response.message}"
                            handler.post { 
                                ali.observer?.onDownloadFailure(response.code, error, time) 
                            }
                            TGLog.e(TAG, "[downloadFromCdn] $error")
                            response.close()
                            return
                        }

                        // 读取数据（主线程外操作）
                        val bytes = response.body?.byteStream()?.toByteArray()
                        // 准备回调（主线程执行）
                        handler.post {
                            // A missing body yields null bytes and is reported as a -1 failure
                            // rather than as success with empty data.
                            if (bytes != null) {
                                ali.observer?.onDownloadSuccess(bytes, time)
                                TGLog.i(TAG, "[downloadFromCdn] success, size: ${bytes.size}")
                            } else {
                                ali.observer?.onDownloadFailure(-1, "Response body is empty", time)
                                TGLog.e(TAG, "[downloadFromCdn] Response body is empty")
                            }
                        }
                    } catch (e: Exception) {
                        // Errors while reading the body are also posted to the main thread as a -1
                        // failure.
                        val notifyError = { ali: ObjectStorageAli, exception: Exception, time: Long ->
                            ali.observer?.onDownloadFailure(-1, "CDN download error: ${exception.message}", time)
                        }
                        handler.post { notifyError(ali, e, time) }
                        TGLog.e(TAG, "[downloadFromCdn] error: ${e.message}")
                    }
                }
            })
            this.cdnCall = cdnCall
            return
        } else {
            val request = GetObjectRequest(bucket, filePath)

            // Unlike the CDN path, these callbacks are not posted to mainHandler, so the observer
            // runs on whichever thread the OSS SDK calls back on.
            asyncTask = ossClient!!.asyncGetObject(request, object : OSSCompletedCallback<GetObjectRequest?, GetObjectResult?> {
                override fun onSuccess(request: GetObjectRequest?, result: GetObjectResult?) {
                    var completion: (() -> Unit)? = null
                    // The whole object is read into memory before reporting. A null result, a null
                    // stream or an absent observer all lead to the result-empty failure branch.
                    val bytes = result?.objectContent?.toByteArray()
                    val currentObserver = observer
                    if (bytes != null && currentObserver != null) {
                        completion = { currentObserver.onDownloadSuccess(bytes, playbackTimeMs) }
                    }

                    if (completion != null) {
                        completion.invoke()
                    } else {
                        TGLog.i(TAG, "[download]     |____ failed: result empty.")
                        observer?.onDownloadFailure(-1, "failed: result empty", playbackTimeMs)
                    }
                }

                override fun onFailure(request: GetObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                    TGLog.i(TAG, "[download]  failed ...")

                    // The two checks are independent, so if the SDK passes both exceptions the
                    // observer receives two failure calls: -1000 for the client error and the
                    // service's HTTP status code for the service error.
                    if (clientException != null) {
                        val exception = clientException
                        TGLog.i(TAG, "[download]     |____ failed(clientException): $exception.")
                        observer?.onDownloadFailure(-1000, exception.message ?: "", playbackTimeMs)
                    }

                    if (serviceException != null) {
                        val exception = serviceException
                        TGLog.i(TAG, "[download]     |____ failed(serviceException): $exception.")
                        observer?.onDownloadFailure(
                            exception.statusCode,
                            exception.message ?: "",
                            playbackTimeMs
                        )
                    }
                }
            })
        }
    }
}
