package com.tg.app.activity.device.doorlock

import com.brirolin.base.toolkit.StringUtils
import com.brirolin.core.backend.service.api.CoreApiUrl
import com.brirolin.feature.video.call.dispatch.VideoChatRequestDistribution
import com.tg.appcommon.android.TGLog
import com.tg.network.socket.http.TGHttp

/**
 * Once per process and only after the user agreed to the terms: lets a lock bell's call open its
 * own call screen, and asks the service hub which hosts serve the lock-bell products.
 */
object LockBellProductManager {
    private const val TAG = "LockBellProductManager"

    @Volatile
    private var initialized = false

    fun init() {
        if (initialized) {
            return
        }
        initialized = true
        VideoChatRequestDistribution.registerVideoChatDestination { if (it.isLockBell) LockBellVideoChatActivity::class.java else null }
        TGLog.i(TAG, "[init] get hub info")
        TGHttp.getHubInfo("lock_bell", StringUtils.toURLEncoded(CoreApiUrl.TG_HOST))
    }
}
