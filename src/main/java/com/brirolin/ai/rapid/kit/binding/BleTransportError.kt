/*
 * Negative integer codes passed to Ret.error for each transport failure kind.
 */
package com.brirolin.ai.rapid.kit.binding

object BleTransportError {
    const val ERROR_NOT_PREPARED = -1
    const val ERROR_CONNECT_TIMEOUT = -2
    const val ERROR_SENT_TIMEOUT = -3
}
