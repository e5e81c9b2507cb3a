package com.brirolin.iot.core.cloud.storage.impl

import com.brirolin.iot.core.cloud.storage.ObjectStorage

/**
 * Oracle Cloud object storage, reached through its Amazon S3 compatibility API with the token's
 * end point, bucket and keys.
 */
class ObjectStorageOracle : ObjectStorage by ObjectStorageAWS()
