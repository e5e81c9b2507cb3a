/*
 * Downloads objects from an S3-compatible store for playback, with one blocking request per call.
 * configure builds an AmazonS3Client from the token's session credentials, endpoint and region,
 * and keeps the bucket and observer. download then fetches filePath from that bucket on the
 * caller's thread and reports either the bytes or an error code to the observer, together with the
 * same playbackTimeMs. destroy only raises a flag that makes later downloads return silently, and
 * the client itself is kept.
 */
package com.brirolin.iot.core.cloud.storage.impl

import android.content.Context
import android.text.TextUtils
import com.amazonaws.AmazonClientException
import com.amazonaws.ClientConfiguration
import com.amazonaws.Protocol
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.services.s3.AmazonS3Client
import com.brirolin.base.toolkit.toByteArray
import com.brirolin.iot.core.cloud.storage.ObjectStorage
import com.brirolin.iot.core.cloud.storage.Observer
import com.brirolin.iot.core.cloud.storage.StorageAccessToken
import com.tg.appcommon.android.TGLog

class ObjectStorageAWS : ObjectStorage {
    companion object {
        private const val TAG = "ObjectStorageService__" + "ObjectStorageAWS_"
    }

    private var client: AmazonS3Client? = null
    private var bucket: String? = null
    /**
     * Set by destroy and never cleared, so an instance cannot download again after destruction.
     */
    private var destroyed = false

    private var observer: Observer? = null

    override fun configure(context: Context, accessToken: StorageAccessToken, observer: Observer) {
        bucket = accessToken.bucket

        val credentials = BasicSessionCredentials(
            accessToken.accessKeyId,
            accessToken.accessKeySecret,
            accessToken.securityToken
        )

        val configuration = ClientConfiguration()
        // Only the platform value "ctyun" forces HTTPS and the S3SignerType signer; other
        // platforms keep the SDK defaults.
        if ("ctyun" == accessToken.platform) {
            configuration.protocol = Protocol.HTTPS
            configuration.signerOverride = "S3SignerType"
        }
        client = AmazonS3Client(credentials, configuration)

        // The region override runs only if setEndpoint succeeds. If either call throws, the
        // endpoint is replaced with one built from the region, e.g. region us-west-2 gives
        // s3.us-west-2.amazonaws.com, or the global s3.amazonaws.com when the region is empty.
        try {
            client!!.setEndpoint(accessToken.endPoint)
            TGLog.i(TAG, "[configure] end point : " + client!!.endpoint)

            client!!.setSignerRegionOverride(accessToken.region)
        } catch (t: Throwable) {
            TGLog.i(TAG, "[configure] end point setting error with: " + accessToken.endPoint)
            if (!TextUtils.isEmpty(accessToken.region)) {
                val newEndpoint = "s3." + accessToken.region + ".amazonaws.com"
                client!!.setEndpoint(newEndpoint)
            } else {
                client!!.setEndpoint("s3.amazonaws.com")
            }
            TGLog.i(TAG, "[configure]     ｜___ fix to " + client!!.endpoint)
        }

        // The observer is stored after onConfiguredSuccess returns, so a download started from
        // inside that callback runs with no observer and its results are dropped.
        run<Unit> {
            observer.onConfiguredSuccess()
            this.observer = observer

            TGLog.i(TAG, "[configure] done.")
        } ?: observer.onConfiguredFailure(-1, "Failed to create BasicAWSCredentials")
    }

    override fun destroy() {
        TGLog.i(TAG, "[destroy] ")
        destroyed = true
    }

    override fun download(filePath: String, playbackTimeMs: Long) {
        if (destroyed) {
            return
        }

        if (client != null) {
            observer?.onDownloadStart(playbackTimeMs)

            try {
                val content = client!!.getObject(bucket, filePath)
                var isSuccessful = false

                val responseMessage = "service response with empty object"
                if (content != null) {
                    val bytes = content.objectContent.toByteArray()
                    TGLog.i(TAG, "[download] success " + bytes?.size)
                    // If the bytes are null or no observer is stored, isSuccessful stays false and
                    // the empty-object failure is reported instead.
                    if (bytes != null && observer != null) {
                        observer!!.onDownloadSuccess(bytes, playbackTimeMs)
                        isSuccessful = true
                    }
                }

                if (!isSuccessful) {
                    TGLog.i(TAG, "[download] failed : $responseMessage")
                    observer?.onDownloadFailure(-1, responseMessage, playbackTimeMs)
                }
            } catch (exception: AmazonClientException) {
                // Not-found is recognised only by text in the exception message, either "Status
                // Code: 404" or "NoSuchKey", and is reported as 404; every other client error is
                // reported as -1.
                var code = -1
                if (exception.message?.contains("Status Code: 404") == true || exception.message
                        ?.contains("NoSuchKey") == true
                ) {
                    code = 404
                }
                TGLog.i(TAG, "[download] failed : $filePath : $exception")
                observer?.onDownloadFailure(code, "[AmazonClientException] $exception", playbackTimeMs)
            } catch (t: Throwable) {
                TGLog.i(TAG, "[download] failed : $filePath : $t")
                observer?.onDownloadFailure(-1, "[UnknownException] $t", playbackTimeMs)
            }
        } else {
            observer?.onDownloadFailure(-1, "client not configured.", playbackTimeMs)
        }
    }

}
