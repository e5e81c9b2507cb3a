/*
 * Binds a device directly by its uuid, retrying the bind request every QUERY_DURATION until it
 * succeeds, the countdown runs out or the backend reports ERROR_CODE_DEVICE_BOUND. lastErrorCode
 * carries the last error into onConfigureTimeout, which maps it to the result value: 3 for that
 * bound code and 2 otherwise. queryHandler holds the pending retry and is cleared on each outcome
 * and in onDestroy.
 */
package com.brirolin.feature.device.binding.configure

import android.content.Intent
import android.os.Handler
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.toolkit.clear
import com.brirolin.base.toolkit.finishOk
import com.brirolin.base.toolkit.mainHandler
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.valid
import com.brirolin.module.add.bind.DeviceBinding
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.BindDeviceBean

@Destination(
    description = "设备添加|直接绑定",
    url = "router://brirolin-ai/binding/network/configure/directly"
)
class DeviceBindingDirectlyConfigureActivity : DeviceBindingNetworkConfigureActivity() {

    private var deviceUuid = ""
    private var queryHandler: Handler = mainHandler()
    /**
     * Starts at 2, so a timeout with no error seen yields result 2.
     */
    private var lastErrorCode = 2

    /**
     * Only the uuid is known here, so it serves as both the serial and the device name, with an
     * empty pid and bind token.
     */
    private class BindSuccessAction(
        private val activity: DeviceBindingDirectlyConfigureActivity
    ) : () -> Unit {
        override fun invoke() {
            // 绑定设备
            activity.finishOk(
                intent().configuration(
                    configuration = bindingConfiguration(
                        activity = activity,
                        devSn = activity.deviceUuid,
                        pid = "",
                        bindToken = "",
                    ),
                    deviceName = activity.deviceUuid
                )
            )
        }
    }


    private fun binding() {
        DeviceBinding.create().request(deviceUuid, object : DeviceBinding.Callback {
            override fun onError(code: Int, msg: String?) {
                if (!valid()) {
                    return
                }
                lastErrorCode = code
                // The bound code ends the screen at once. The retry and the countdown are
                // cancelled first so the timer cannot call onConfigureTimeout a second time, and
                // then the result is 3.
                if (ERROR_CODE_DEVICE_BOUND == code) {
                    queryHandler.clear()
                    cancelCountdown()
                    onConfigureTimeout()
                } else {
                    if (!isTimeout()) {
                        // Clearing before posting keeps at most one retry queued, and once the
                        // countdown has timed out no retry is scheduled.
                        queryHandler.clear()
                        queryHandler.postDelayed(Runnable { binding() }, QUERY_DURATION)
                    }
                }
            }

            override fun onSuccess(bean: BindDeviceBean?) {
                // Cleared before the checks so a pending retry cannot rebind after a success, even
                // a late success that is then ignored.
                queryHandler.clear()
                if (!valid() || isTimeout()) {
                    return
                }

                ui(BindSuccessAction(this@DeviceBindingDirectlyConfigureActivity))
            }
        })
    }


    override fun configure() {
        deviceUuid = intent.getStringExtra("param_device_uuid").orEmpty()
        TGLog.i(TAG, "[configure] ")
        binding()
    }

    override fun onConfigureTimeout() {
        val result = if (ERROR_CODE_DEVICE_BOUND == lastErrorCode) {
            3
        } else {
            2
        }
        finishOk(
            Intent().apply { putExtra("param_device_binding_result", result) }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        queryHandler.clear()
    }

    private companion object {
        private const val QUERY_DURATION = 5000L
        private const val ERROR_CODE_DEVICE_BOUND = 51934
        private const val TAG = "_DeviceBinding__DeviceBindingDirectlyConfigureActivity_"
    }
}
