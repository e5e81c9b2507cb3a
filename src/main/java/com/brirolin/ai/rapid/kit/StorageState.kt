/*
 * Serializable snapshot pairing a total storage count with its free count.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.serialization.Serializable

@Serializable
data class StorageState(
    val total: Int,
    val free: Int
)
