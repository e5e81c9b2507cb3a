/*
 * Handles the server's reply to a SIM switch report by logging it: success goes through TGLog, and
 * errors go through Log.e. Nothing is retried or shown to the user.
 */
package com.tg.app.activity.device.settings.sim

import android.util.Log
import com.brirolin.core.backend.service.http.ClientObserver
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.SimSwitchData

/** SIM 卡切换上报观察者 */
class SimSwitchReportObserver : ClientObserver<SimSwitchData>() {
    override fun onSuccess(t: SimSwitchData?) {
        TGLog.i("SimSettingsViewModel", "上报SIM卡切换信息成功: $t")
    }

    override fun onResponseError(errorCode: Int, errorInfo: String) {
        Log.e("SimSettingsViewModel", "上报SIM卡切换信息失败: errorCode=$errorCode, errorInfo=$errorInfo")
    }

    override fun onOtherError(error: String) {
        Log.e("SimSettingsViewModel", "上报SIM卡切换信息异常: $error")
    }
}
