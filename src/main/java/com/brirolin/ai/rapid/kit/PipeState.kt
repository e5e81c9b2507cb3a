/*
 * Defines the pipe connection states, each tied to a fixed integer code that fromValue turns back
 * into a state.
 */
package com.brirolin.ai.rapid.kit

enum class PipeState(val value: Int) {
    UNDEFINED(0),                    // 未定义
    ATTEMPTING(1),                   // 正在连接
    ESTABLISHED(2),                  // 已建立连接
    ABOLISHED(3),                    // 已终止连接
    FAILED(4),                       // 连接失败
    SHUTDOWN_BY_REMOTE(5),          // 被远端关闭
    TOKEN_NOT_AVAILABLE(6),         // Token不可用
    INTERNET_NOT_AVAILABLE(7),      // 网络不可用
    AUTH_FAILED(8);                 // 认证失败

    companion object {
        fun fromValue(value: Int): PipeState {
            // Scans every state in order; a code with no match, such as 9 or -1, returns UNDEFINED
            // instead of throwing.
            return values().find { it.value == value } ?: UNDEFINED
        }
    }
}
