package com.brirolin.core.universal.instructions

import com.brirolin.core.data.structure.Resp
import com.tg.appcommon.android.TGLog

/**
 * Logs a device answer for the request whose consumer is named, and tells whether it succeeded.
 * The callers answer their consumer themselves.
 */
object ResponseHelper {
    @JvmStatic
    fun path(consumer: Any?, consumerName: String, logPrefix: String, resp: Resp<*>, tag: String): Boolean {
        TGLog.i(tag, "$logPrefix$resp ($consumerName=${consumer?.javaClass?.simpleName})")
        return resp.success
    }

    @JvmStatic
    fun checkSuccess(consumer: Any?, consumerName: String, logPrefix: String, resp: Resp<*>, tag: String): Boolean {
        val ok = path(consumer, consumerName, logPrefix, resp, tag)
        if (ok && resp.data == null) {
            TGLog.i(tag, "$logPrefix success without data")
        }
        return ok
    }
}
