package com.tg.app.activity.base

import com.brirolin.base.toolkit.Tips
import com.brirolin.core.media.render.DeviceScreenRecord
import com.tg.appcommon.android.TGLog

/**
 * Screen-record callbacks only give feedback: a tip when recording starts and a log line for each
 * duration update, logged in seconds.
 */
class BaseVideoMsgActivityScreenRecord2 : DeviceScreenRecord.RecordStatusObserver {
    override fun onStart() {
        Tips.show("开始录屏")
    }

    override fun onDurationUpdate(duration: Long) {
        TGLog.i("BaseVideoMsgActivity", "[录屏时长] " + duration + " s")
    }

    override fun onComplete(success: Boolean, path: String) {
    }
}
