/*
 * Shows a device's eye-protection light setting as one switch and keeps it in step with the
 * device. On creation it reads the current value with a get command and sets the switch without
 * triggering a send. After that, each user toggle posts the new value with a set command; if the
 * post fails, the switch flips back. The shared updatingSwitch flag marks changes made in code, so
 * the listener ignores them.
 */
package com.ixdevex.icam.feat.device_setting.reader_companion.eyeshield

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.lifecycleScope
import com.welveto.custom.R
import com.blankj.utilcode.util.ActivityUtils
import com.ixdevex.icam.core.base.app.AppTitleActivity
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.remote.instruct.DeviceClient
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.NetworkEyeShieldConfig
import com.ixdevex.icam.feat.device_setting.databinding.ActivityEyeshieldBinding
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import kotlinx.coroutines.launch

class EyeshieldActivity() : AppTitleActivity<ActivityEyeshieldBinding>() {

    companion object {

        private const val ARG_DEVICE_ITEM = "arg_device_item"

        @JvmStatic
        fun start(context: Context = ActivityUtils.getTopActivity(), deviceItem: DeviceItem) {
            val starter = Intent(context, EyeshieldActivity::class.java)
                .putExtra(ARG_DEVICE_ITEM, deviceItem)

            context.startActivity(starter)
        }

        private const val TCMD_SET_EYE_LIGHT: Int = 0x9018
        private const val TCMD_GET_EYE_LIGHT: Int = 0x901A

    }

    override val bindingInflater: (LayoutInflater) -> ActivityEyeshieldBinding =
        ActivityEyeshieldBinding::inflate

    val TAG = EyeshieldActivity::class.java.simpleName

    private val deviceItem: DeviceItem by lazy {
        // The !! throws if the extra is missing; because the property is lazy, that happens on
        // first use in a coroutine, not when the activity is created.
        intent.getParcelableExtra(ARG_DEVICE_ITEM)!!
    }

    private val deviceClient by lazy { DeviceClient() }

    /**
     * True only while code assigns the switch, so the change listener skips the send.
     */
    private var updatingSwitch = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupHeader()
        getEyeShiedSwitchState()

        // Fires on every checked-state change; the assignments made in code after the read and
        // on failure are skipped, so only user changes are sent.
        viewBinding.syeshieldSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (!updatingSwitch) setEyeShiedSwitchState()
        }
    }

    /**
     * 获取护眼开关状态
     */
    private fun getEyeShiedSwitchState() {
        lifecycleScope.launch {
            val resp =
                deviceClient.get(deviceItem.uuid, TCMD_GET_EYE_LIGHT)
            if (resp.isSuccessful()) {
                val eyelightSwitch =
                    NetworkEyeShieldConfig.fromByteArray(resp.data)
                TGLog.e(TAG, "getEyeShiedSwitchStateSuccess resp = $eyelightSwitch")
                // Only the value 1 counts as on; 0 or any other value, such as 2, leaves the
                // switch off.
                val isOpen: Boolean =
                    eyelightSwitch.eyelightSwitch == 1
                updatingSwitch = true
                viewBinding.syeshieldSwitch.isChecked = isOpen
                updatingSwitch = false
            } else {
                TGLog.e(TAG, "getEyeShiedSwitchStateFail resp = $resp")
                showToast(getResStr(R.string.network_error))
            }
        }
    }

    /**
     * 设置护眼开关状态
     */
    private fun setEyeShiedSwitchState() {
        lifecycleScope.launch {
            val resp = deviceClient.post(
                deviceItem.uuid, TCMD_SET_EYE_LIGHT,
                NetworkEyeShieldConfig(if (viewBinding.syeshieldSwitch.isChecked) 1 else 0).toByteArray()
            )
            if (resp.isSuccessful()) {
                TGLog.e(TAG, "setEyeShiedSwitchStateSuccess resp = $resp")
            } else {
                TGLog.e(TAG, "setEyeShiedSwitchStateError resp = $resp")
                //错误状态恢复原样
                updatingSwitch = true
                // Inverting undoes the user's toggle: if they turned it on and the post failed, it
                // returns to off. The guard stops this from sending a second post.
                viewBinding.syeshieldSwitch.isChecked = !viewBinding.syeshieldSwitch.isChecked
                updatingSwitch = false
                showToast(getResStr(R.string.network_error))
            }
        }
    }


    private fun setupHeader() {
        statusBarColor = getParseColor("#DDEDFE")
        val titleBar = titleBar
        // The title bar reuses the status bar colour so the two match.
        titleBar.setBackgroundColor(statusBarColor)
        titleBar.title = getResStr(R.string.light_turn_on_eye_protect)
    }


}
