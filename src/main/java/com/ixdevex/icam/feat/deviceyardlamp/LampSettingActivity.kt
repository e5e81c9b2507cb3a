/*
 * Shows a lamp settings screen for one device and passes that device's uuid on to the detection
 * and timing screens. starter puts the uuid into the launch Intent under ARG_UUID, and the uuid
 * property reads it back under the same key. onCreate sets up the title bar, then wires the two
 * rows that open the sub-screens.
 */
package com.ixdevex.icam.feat.deviceyardlamp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import com.blankj.utilcode.util.ActivityUtils
import com.ixdevex.icam.core.base.app.AppTitleActivity
import com.ixdevex.icam.core.common.bundle.delegates.StringExtras
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.feat.deviceyardlamp.databinding.ActivityLampSettingBinding
import com.ixdevex.icam.feat.deviceyardlamp.detector.DetectorActivity
import com.ixdevex.icam.feat.deviceyardlamp.timing.TimingTasksActivity

class LampSettingActivity : AppTitleActivity<ActivityLampSettingBinding>() {

    /**
     * Read from the extra that starter writes under ARG_UUID, and passed unchanged to both
     * sub-screens.
     */
    private val uuid by StringExtras(ARG_UUID)

    override val bindingInflater: (LayoutInflater) -> ActivityLampSettingBinding
        get() = ActivityLampSettingBinding::inflate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupHeader()
        setupListener()
    }

    private fun setupHeader() {
        // Must be set before the titleBar block, which reads statusBarColor so that the bar and
        // the title share one colour.
        statusBarColor = getParseColor("#DDEDFE")
        titleBar.run {
            setBackgroundColor(statusBarColor)
            setTitle(getResStr(R.string.lamp_setting_title))
        }
    }

    private fun setupListener() {
        // Each row forwards only the uuid, so the sub-screen loads its own state for that device.
        viewBinding.detectionItem.setOnClickListener {
            DetectorActivity.starter(uuid = uuid)
        }

        viewBinding.timingItem.setOnClickListener {
            TimingTasksActivity.starter(uuid = uuid)
        }
    }

    companion object {

        /**
         * Same literal key as DetectorActivity.ARG_UUID, although each class keeps its own
         * constant.
         */
        private const val ARG_UUID = "arg_device_uuid"

        /**
         * The default context is evaluated at each call, so a caller without a Context starts the
         * screen from whichever activity is on top.
         */
        @JvmStatic
        fun starter(
            context: Context = ActivityUtils.getTopActivity(),
            uuid: String
        ) {
            context.startActivity(Intent(context, LampSettingActivity::class.java).apply {
                putExtra(ARG_UUID, uuid)
            })
        }
    }
}
