/*
 * Numeric error codes for the access point transport; start reports ERROR_NOT_PREPARED.
 */
package com.brirolin.ai.rapid.kit.binding

internal object AccessPointTransportError {
    /**
     * 默认超时码
     */
    const val ERROR_TIMEOUT = 1

    /**
     * 用户名/密码无效
     */
    const val ERROR_USER_INVALID = 2

    /**
     * 未初始化
     */
    const val ERROR_NOT_PREPARED = 3

    /**
     * 发送错误
     */
    const val ERROR_SENT_ERROR = 4
}
