/*
 * Uploads a local file to Alibaba Cloud OSS and reports progress and the outcome to an Observer.
 * submit first asks the backend for short-lived storage credentials over Http. When they parse,
 * startUpload moves the blocking upload onto TGThreadPool. There, uploadInternal builds an
 * OSSClient from the token and puts the file under the token's bucket and root path. SDK progress
 * is turned into a percentage through onUploadProgress.
 */
package com.brirolin.core.trouble.shooting.upload

import android.content.Context
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.brirolin.base.toolkit.NetworkBindingUtil
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.core.backend.service.request.Http
import com.brirolin.feature.data.structure.CloudStorageToken
import com.brirolin.module.log.CloudRecordingLogAttachments
import com.tg.appcommon.android.TGLog
import java.io.File

object CloudFileUpload {
    private const val KTAG = "CloudFileUpload_"

    /**
     * submit calls onStart first. Each failure branch and the success branch in this object then
     * report through onFinish, passing a readable message when done is false and the uploaded
     * label when it is true.
     */
    interface Observer {
        fun onStart()
        fun onUpdate(progress_percent: Int, message: String)
        fun onFinish(done: Boolean, message: String)
    }

    fun submit(
        context: Context,
        localFile: File,
        nameOnCloud: String,
        observer: Observer
    ) {
        observer.onStart()
        // The binding is released here and again in uploadInternal, so both the token request and
        // the upload run after the release.
        NetworkBindingUtil.releaseProcessNetworkBinding(context)
        Http.create()
            .path("/app/user/oss/token-for-app-log")
            .post { response ->
                if (response.isSuccess) {
                    // A successful response whose body does not parse into a token ends the flow
                    // here, before any upload work starts.
                    val token: CloudStorageToken? =
                        response.parse(CloudStorageToken::class.java)
                    if (token != null) {
                        TGLog.i(KTAG, "[requireToken] success.")
                        startUpload(context, localFile, observer, token, nameOnCloud)
                    } else {
                        TGLog.i(KTAG, "[requireToken] failed to parse token")
                        observer.onFinish(false, "Failed to parse token")
                    }
                } else {
                    TGLog.i(KTAG, "[requireToken] error ${response.code}, ${response.message}.")
                    // A null response message is passed on as an empty string.
                    observer.onFinish(false, response.message ?: "")
                }
            }
    }

    private fun startUpload(
        context: Context,
        file: File,
        observer: Observer,
        token: CloudStorageToken,
        nameOnCloud: String
    ) {
        // putObject blocks, so the upload runs as a pool task. Its onFinish calls therefore come
        // from that task, not from the Http callback.
        TGThreadPool.execute {
            uploadInternal(context, file, observer, token, nameOnCloud)
        }
    }

    private fun uploadInternal(
        context: Context,
        localFile: File,
        observer: Observer,
        cloudStorageToken: CloudStorageToken,
        nameOnCloud: String
    ) {
        TGLog.i(KTAG, "[uploadInternal] ...")
        NetworkBindingUtil.releaseProcessNetworkBinding(context)
        // The file is checked only after the token arrives, so a missing file still costs one
        // token request.
        if (!localFile.exists()) {
            TGLog.i(KTAG, "[uploadInternal] local file not exist")
            observer.onFinish(false, "local file not exist")
            return
        }
        // Integer division truncates the logged size. For example, 1,572,864 bytes gives 1536 KB
        // and 1 MB, logged as "1 MB", while 900,000 bytes gives 878 KB, logged as "878 KB".
        val byte = localFile.length()
        val kb = byte / 1024
        val mb = kb / 1024
        TGLog.i(KTAG, "[uploadInternal] file size = ${if (mb >= 1) "$mb MB" else "$kb KB"}")

        try {
            val credentialProvider = OSSStsTokenCredentialProvider(
                cloudStorageToken.accessKeyId,
                cloudStorageToken.accessKeySecret,
                cloudStorageToken.securityToken
            )

            // Longer connect/read timeouts for cloud-recording log uploads.
            val ossClient = if (CloudRecordingLogAttachments.isEnabled(context)) {
                // These settings give a 60 s connect timeout, a 10 min socket timeout and 2
                // retries. Otherwise the client uses the SDK's default configuration.
                val conf = ClientConfiguration().apply {
                    connectionTimeout = 60 * 1000
                    socketTimeout = 10 * 60 * 1000
                    setMaxErrorRetry(2)
                }
                TGLog.i(
                    KTAG,
                    "[uploadInternal] extended timeout for cloud-recording log: connect=${conf.connectionTimeout}, socket=${conf.socketTimeout}"
                )
                OSSClient(context, cloudStorageToken.endPoint, credentialProvider, conf)
            } else {
                OSSClient(context, cloudStorageToken.endPoint, credentialProvider)
            }

            // The object key is rootPath joined to nameOnCloud, so rootPath "app-log/u1" with
            // nameOnCloud "a.zip" gives "app-log/u1/a.zip".
            val path = "${cloudStorageToken.rootPath}/$nameOnCloud"
            val put = PutObjectRequest(cloudStorageToken.bucket, path, localFile.absolutePath).apply {
                setProgressCallback { request, currentSize, totalSize ->
                    onUploadProgress(observer, request, currentSize, totalSize)
                }
            }

            // This call blocks until the upload ends. Anything it throws is caught below and
            // reported as onFinish(false, ...).
            val result = ossClient.putObject(put)
            TGLog.i(KTAG, "[uploadInternal] upload result: ")
            TGLog.i(KTAG, "[uploadInternal]         statusCode: ${result?.statusCode}")
            TGLog.i(KTAG, "[uploadInternal]         e-tag: ${result?.eTag}")
            TGLog.i(KTAG, "[uploadInternal]         requestId: ${result?.requestId}")
            TGLog.i(KTAG, "[uploadInternal]         header: ${result?.responseHeader}")

            // Only status 200 counts as success, and a null result is compared as 0.
            if (200 == result?.statusCode ?: 0) {
                // replace removes every "app-log/" in the key, not just a leading one, so
                // "app-log/u1/a.zip" becomes the label "u1/a.zip".
                val label = path.replace("app-log/", "")
                TGLog.i(KTAG, "[uploadInternal] label = $label")
                TGLog.i(KTAG, "[uploadInternal] SUCCESS.")
                observer.onFinish(true, label)
            } else {
                val msg = "upload error: ${result.statusCode}, ${result.eTag}"
                observer.onFinish(false, msg)
                TGLog.i(KTAG, msg)
            }
        } catch (e: Throwable) {
            TGLog.i(KTAG, "[uploadInternal] upload error: $e")
            observer.onFinish(false, "upload error: $e")
        }
    }

    /**
     * For example, 512 of 2048 bytes gives 25. The clamp caps the value at 100. With totalSize 0,
     * a currentSize of 0 gives NaN, which toInt makes 0, while a larger currentSize gives
     * Infinity, which clamps to 100.
     */
    private fun onUploadProgress(observer: Observer, request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
        val progress = (currentSize * 1.0 / totalSize * 100).toInt()
        observer.onUpdate(
            if (progress > 100) 100 else progress,
            "Uploading ..."
        )
    }
}
