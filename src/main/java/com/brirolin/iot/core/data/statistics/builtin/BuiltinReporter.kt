package com.brirolin.iot.core.data.statistics.builtin

import com.brirolin.iot.core.data.statistics.Reporter
import com.brirolin.iot.core.data.statistics.Request
import com.tg.appcommon.android.TGLog

/**
 * The default reporter: writes each request to the app log.
 */
class BuiltinReporter : Reporter {
    override fun enqueue(request: Request) {
        TGLog.i("Statistics", request.toString())
    }
}
