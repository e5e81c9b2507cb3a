/*
 * Configures a device through its access point, then polls the backend until the device is matched
 * and finishes with a binding result. configure() reads the searched identity and the chosen WiFi
 * from the intent and starts DeviceApNetworkConfigure. The token it returns is stored in
 * bindToken, and query() polls with it every QUERY_DURATION. A configure failure and the base
 * class countdown timeout both finish with result 2.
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
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.module.add.configure.DeviceApNetworkConfigure
import com.brirolin.module.add.match.DeviceMatchQuery
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.DeviceMatchBean

@Destination(
    description = "设备添加|AP配网",
    url = "router://brirolin-ai/binding/network/configure/ap"
)
class DeviceBindingApConfigureActivity : DeviceBindingNetworkConfigureActivity() {

    /**
     * Held so that onDestroy can destroy it, and null until connectDeviceAp runs.
     */
    private var deviceApNetworkConfigure: DeviceApNetworkConfigure? = null
    private val queryHandler: Handler = mainHandler()
    /**
     * Stays empty until onSuccess delivers a non-null token, and both query() and
     * MatchedQueryAction read it.
     */
    private var bindToken = ""
    private var searchedDeviceIdentity = ""
    private var selectedWiFiSsid = ""
    private var selectedWiFiPwd = ""

    /**
     * Builds the success result from the matched bean, turning a null bean or null fields into
     * empty strings. The device serial comes from device_uuid, while KEY_SEARCHED_DEVICE_UUID
     * takes bean.uuid.
     */
    private class MatchedQueryAction(
        private val bean: DeviceMatchBean?,
        private val activity: DeviceBindingApConfigureActivity
    ) : () -> Unit {
        override fun invoke() {
            // 绑定设备
            activity.finishOk(
                intent().configuration(
                    configuration = bindingConfiguration(
                        activity = activity,
                        devSn = bean?.device_uuid.orEmpty(),
                        pid = bean?.pid.orEmpty(),
                        bindToken = activity.bindToken,
                        deviceTid = bean?.tid.orEmpty(),
                    ),
                    deviceName = bean?.device_name.orEmpty()
                ).apply {
                    putExtra(
                        Device.PARAM_NETWORK_MODE,
                        Device.NetworkMode.AP
                    )
                    putExtra(
                        KEY_SEARCHED_DEVICE_UUID,
                        bean?.uuid.orEmpty()
                    )
                }
            )
        }
    }

    private fun connectDeviceAp() {
        TGLog.i(TAG, "[connectDeviceAp] ")
        // The ssid and password come from fields set in configure(), which must run before this.
        deviceApNetworkConfigure = DeviceApNetworkConfigure.create(
            this,
            HttpConfigurations.getInstance().userId(),
            searchedDeviceIdentity,
            null,
            selectedWiFiSsid,
            selectedWiFiPwd,
            object : DeviceApNetworkConfigure.Callback {
                override fun onFailed(errorCode: Int) {
                    TGLog.i(TAG, "[connectDeviceAp][onFailed] errorCode = $errorCode")
                    finishOk(Intent().apply { putExtra("param_device_binding_result", 2) })
                }

                override fun onSuccess(token: String?) {
                    TGLog.i(TAG, "[connectDeviceAp][onSuccess] token = $token")
                    // A null token skips polling, so only the base class countdown timeout or a
                    // back press can end the screen.
                    token ?: return
                    bindToken = token
                    // The first match query is delayed by QUERY_DURATION (5000 ms) rather than
                    // sent at once.
                    queryHandler.postDelayed(Runnable { query() }, QUERY_DURATION)
                }
            }
        )
        deviceApNetworkConfigure?.send()
    }

    private fun query() {
        TGLog.i(TAG, "[query] bindToken = $bindToken")
        DeviceMatchQuery.create().request(bindToken, object : DeviceMatchQuery.Callback {
            override fun onError(code: Int, msg: String?) {
                // Errors are dropped once the activity is no longer valid. Otherwise the same
                // token is queried again 5 s later, for as long as the activity stays valid.
                if (!valid()) {
                    return
                }
                TGLog.i(TAG, "[query][onError] code = $code =, msg = $msg")
                queryHandler.postDelayed(Runnable { query() }, QUERY_DURATION)
            }

            override fun onSuccess(bean: DeviceMatchBean?) {
                // A match that arrives after the countdown reaches zero is ignored, because
                // onConfigureTimeout has already finished with result 2.
                if (!valid() || isTimeout()) {
                    return
                }
                ui(MatchedQueryAction(bean, this@DeviceBindingApConfigureActivity))
            }
        })
    }

    override fun configure() {
        searchedDeviceIdentity = intent.getStringExtra("param_searched_device_identity").orEmpty()
        selectedWiFiSsid = intent.getStringExtra("param_selected_wifi_ssid").orEmpty()
        selectedWiFiPwd = intent.getStringExtra("param_selected_wifi_password").orEmpty()
        TGLog.i(TAG, "[configure] searchedDeviceIdentity = $searchedDeviceIdentity")
        connectDeviceAp()
    }

    override fun onConfigureTimeout() {
        finishOk(
            Intent().apply { putExtra("param_device_binding_result", 2) }
        )
    }

    /**
     * Stops the AP configuration and drops any queued query.
     */
    override fun onDestroy() {
        super.onDestroy()
        deviceApNetworkConfigure?.destroy()
        queryHandler.clear()
    }

    private companion object {
        private const val QUERY_DURATION = 5000L
        private const val TAG = "_DeviceBinding__DeviceBindingApConfigureActivity_"
    }
}
