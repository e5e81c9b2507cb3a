package com.brirolin.iot.core.cloud.storage

import com.brirolin.iot.core.cloud.storage.impl.ObjectStorageAWS
import com.brirolin.iot.core.cloud.storage.impl.ObjectStorageAli
import com.brirolin.iot.core.cloud.storage.impl.ObjectStorageCt
import com.brirolin.iot.core.cloud.storage.impl.ObjectStorageOracle

/**
 * The client for the platform named by the access token; a token that only carries a base url
 * is read over plain HTTP; otherwise null.
 */
internal object ObjectStorageFactory {
    fun create(token: StorageAccessToken): ObjectStorage? =
        when (token.platform?.lowercase()) {
            "ali", "aliyun" -> ObjectStorageAli()
            "aws", "ctyun" -> ObjectStorageAWS()
            "oracle" -> ObjectStorageOracle()
            else -> if (!token.url.isNullOrEmpty()) ObjectStorageCt() else null
        }
}
