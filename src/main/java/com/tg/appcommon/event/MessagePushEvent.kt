package com.tg.appcommon.event

import android.content.Intent

/**
 * 文件描述：消息推送事件类
 */
data class MessagePushEvent(
    val intent: Intent
)
