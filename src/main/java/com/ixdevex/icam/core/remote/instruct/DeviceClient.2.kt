package com.ixdevex.icam.core.remote.instruct

import com.tg.appcommon.android.TGLog

private const val TAG = "DeviceClient"

internal fun log(uuid: String?, code: Int, message: String?) {
    // Formats code as hex padded to four digits, e.g. 42 -> 0x002A.
    TGLog.i(TAG, "uuid:$uuid,${"code:0x%04X".format(code)},$message")
}
