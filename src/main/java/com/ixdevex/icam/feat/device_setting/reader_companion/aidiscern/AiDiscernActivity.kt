/*
 * Shows a device setting as a switch and writes changes back to the device. On create, the
 * activity asks DeviceClient for the current config, decodes it into NetworkAiDiscernConfig and
 * sets the switch from its showBox field. Each later switch change copies that cached config with
 * the new showBox value, encodes it and posts it. The isSettingSwitch flag is raised around every
 * setChecked call made by the code, so the listener posts only for user taps.
 */
package com.ixdevex.icam.feat.device_setting.reader_companion.aidiscern

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.lifecycleScope
import com.ixdevex.icam.core.common.instruct.TciCmd
import com.welveto.custom.R
import com.blankj.utilcode.util.ActivityUtils
import com.ixdevex.icam.core.base.app.AppTitleActivity
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.remote.instruct.DeviceClient
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.NetworkAiDiscernConfig
import com.ixdevex.icam.feat.device_setting.databinding.ActivityAiDiscernBinding
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import kotlinx.coroutines.launch

class AiDiscernActivity : AppTitleActivity<ActivityAiDiscernBinding>() {
    companion object {
        @JvmStatic
        fun start(context: Context = ActivityUtils.getTopActivity(), deviceItem: DeviceItem) {
            val intent = Intent(context, AiDiscernActivity::class.java)
                .putExtra("arg_device_item", deviceItem)
            context.startActivity(intent)
        }
    }

    val TAG = AiDiscernActivity::class.java.simpleName
    /**
     * Throws on first use if the activity was opened without the extra.
     */
    private val deviceItem by lazy { intent.getParcelableExtra<DeviceItem>("arg_device_item")!! }
    override val bindingInflater: (LayoutInflater) -> ActivityAiDiscernBinding =
        ActivityAiDiscernBinding::inflate
    val deviceClient by lazy { DeviceClient() }
    /**
     * Stays null until the first successful get; before then a toggle sends nothing.
     */
    var mNetworkAiDiscernConfig: NetworkAiDiscernConfig? = null
    private var isSettingSwitch = false

    private fun setupHeader() {
        statusBarColor = getParseColor("#DDEDFE")
        titleBar.setBackgroundColor(statusBarColor)
        titleBar.setTitle(getResStr(R.string.ai_identification_box))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupHeader()
        getAiDiscernConfig()
        // This listener also fires on setChecked from code; the flag check keeps that from
        // posting.
        viewBinding.aiDiscernSwitch.setOnCheckedChangeListener { buttonview, isChecked ->
            if (!isSettingSwitch) setAiDiscernConfig()
        }
    }

    private fun getAiDiscernConfig() {
        lifecycleScope.launch {
            val resp = deviceClient.get(deviceItem.uuid, TciCmd.TCI_CMD_GET_SHOW_BOX_REQ)
            if (resp.isSuccessful()) {
                mNetworkAiDiscernConfig =
                    NetworkAiDiscernConfig.fromByteArray(resp.data as ByteArray)
                TGLog.i(TAG, "mNetworkAiDiscernConfig = ${mNetworkAiDiscernConfig}")
                mNetworkAiDiscernConfig?.apply {
                    isSettingSwitch = true
                    // Only showBox == 1 turns the switch on; any other value leaves it off.
                    viewBinding.aiDiscernSwitch.setChecked(showBox == 1)
                    isSettingSwitch = false
                }
            } else {
                TGLog.e(TAG, "getAiDiscernConfigError resp = $resp")
                showToast(getResStr(R.string.network_error))
            }
        }
    }

    private fun setAiDiscernConfig() {
        lifecycleScope.launch {
            // Other fields keep the values last read from the device; only showBox changes, to 1
            // when on and 0 when off.
            val data = mNetworkAiDiscernConfig?.copy(showBox = if (viewBinding.aiDiscernSwitch.isChecked) 1 else 0)
            TGLog.i(TAG, "setAiDiscernConfig data = $data")
            if (data == null) return@launch
            // When encoding returns null, nothing is sent and the switch keeps the user's new
            // state.
            val payload = data.toByteArray() ?: return@launch
            val resp = deviceClient.post(
                deviceItem.uuid,
                TciCmd.TCI_CMD_SET_SHOW_BOX,
                payload
            )
            if (!resp.isSuccessful()) {
                TGLog.e(TAG, "setAiDiscernConfigError resp = $resp")
                isSettingSwitch = true
                // isChecked already holds the tapped value, so negating it puts back the state
                // from before the tap.
                viewBinding.aiDiscernSwitch.setChecked(!viewBinding.aiDiscernSwitch.isChecked)
                isSettingSwitch = false
                showToast(getResStr(R.string.network_error))
            }
        }
    }
}
