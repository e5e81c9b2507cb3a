/*
 * Base screen for network configuration that shows a 90 second countdown in the search text.
 * onCreate sets up the view, starts countDown() and then calls the subclass configure(). When the
 * count ends, onConfigureTimeout() is called once. Subclasses use isTimeout() to drop late results
 * and cancelCountdown() to stop the timer without timing out. Both the back button and the back
 * key cancel.
 */
package com.brirolin.feature.device.binding.configure

import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.Window
import androidx.core.content.ContextCompat
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.clear
import com.brirolin.base.toolkit.finishCancel
import com.brirolin.base.toolkit.mainHandler
import com.brirolin.base.toolkit.onClicked
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceNetworkConfigureBinding
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity

abstract class DeviceBindingNetworkConfigureActivity : LifecycleComponentsActivity() {

    private val timeoutHandler: Handler = mainHandler()
    private lateinit var binding: ActivityBindingDeviceNetworkConfigureBinding

    abstract fun configure()

    private var timeLeft = CONFIGURE_TIMEOUT

    /**
     * Each tick shows the count and then reschedules itself. Starting from 90, the first call
     * shows 89 at once, and the 90th call, about 89 s later, sets 0 and times out.
     */
    private fun countDown() {
        // Clearing first keeps only one tick pending.
        timeoutHandler.clear()
        if (timeLeft > 1) {
            timeLeft--
            val text = "${getText(R.string.add_device_set_wifi_connect)}($timeLeft)"
            binding.searchText.text = text
            timeoutHandler.postDelayed(Runnable { countDown() }, ONE_SECOND)
        } else {
            timeLeft = 0
            onConfigureTimeout()
        }
    }

    abstract fun onConfigureTimeout()

    fun cancelCountdown() {
        timeoutHandler.clear()
    }

    fun isTimeout() = timeLeft <= 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusNavUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(this, R.color.basic_neutral_variant_color_02)
        )

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // binding must be assigned before countDown() below, which writes to binding.searchText
        // and would otherwise hit the uninitialized lateinit property.
        val binding = ActivityBindingDeviceNetworkConfigureBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        this.binding = binding
        binding.back.onClicked {
            finishCancel()
        }
        countDown()
        configure()
    }

    override fun onDestroy() {
        super.onDestroy()
        timeoutHandler.clear()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finishCancel()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }

    private companion object {
        private const val CONFIGURE_TIMEOUT = 90
        private const val ONE_SECOND = 1000L
        private const val BINDING_STATUS = "binding_status"

        private const val TAG = "_DeviceBinding_" + "DeviceBindingNetworkConfigureActivity_"
    }
}
