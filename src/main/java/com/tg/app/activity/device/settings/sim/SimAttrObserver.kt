/*
 * Receives the carrier lookup result for one SIM and writes it into the view model. On a
 * successful response it copies the current internal or external card info with the given ICCID
 * and carrier. It saves that record to preferences, then replaces the matching carrier and card
 * fields in state. The isInternal flag picks which pair is touched. Loading is cleared after
 * success, non-success and error alike.
 */
package com.tg.app.activity.device.settings.sim

import android.util.Log
import com.brirolin.core.backend.service.response.RxResponse
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.SimCard
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class SimAttrObserver(
    private val isInternal: Boolean,
    private val model: SimSettingsViewModel,
    private val iccId: String,
) : Observer<RxResponse<SimCard>> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: RxResponse<SimCard>) {
        TGLog.i("SimSettingsViewModel", "获取 sim 运营商信息成功: $t")
        if (t.isSuccess) {
            // A null carrier identifier is stored as an empty string.
            val carrier = t.content.carrier_identifier ?: ""
            if (isInternal) {
                val newInternalCardInfo = model.state.internalCardInfo.copy(
                    iccid = iccId,
                    carrier = carrier
                )
                model.saveDeviceSimInfoToPreferences(newInternalCardInfo, true)

                model.setState(
                    model.state.copy(
                        internalCarrier = carrier,
                        internalCardInfo = newInternalCardInfo
                    )
                )
            } else {
                val newExternalCardInfo = model.state.externalCardInfo.copy(
                    iccid = iccId,
                    carrier = carrier
                )
                model.saveDeviceSimInfoToPreferences(newExternalCardInfo, false)

                model.setState(
                    model.state.copy(
                        externalCarrier = carrier,
                        externalCardInfo = newExternalCardInfo
                    )
                )
            }
        }
        // Runs after either branch, so a non-success response also ends loading.
        model.setLoading(false)
    }

    override fun onError(e: Throwable) {
        Log.e("SimSettingsViewModel", "获取 sim 运营商信息失败: $e")
        model.setLoading(false)
    }

    override fun onComplete() {}
}
