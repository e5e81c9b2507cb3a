/*
 * Shows a failure screen whose title, description and image can be replaced by values from a
 * BindingDeviceGroup passed as JSON in the launching intent. onCreate wires the buttons, stores
 * the view binding, then parses the extra and hands the group to configureUi, which applies only
 * the non-empty fields. The hardware back key is swallowed, leaving the next button's finishOk as
 * the exit.
 */
package com.brirolin.feature.device.binding.result

import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.google.gson.Gson
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.image.load.load
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.finishOk
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.parse
import com.brirolin.base.toolkit.visible
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceFailedBinding
import com.brirolin.feature.device.binding.group.BindingDeviceGroup
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity

/**
 * Shown when adding a device fails.
 */
@Destination(
    url = "router://brirolin-ai/binding/result/fail",
    description = "设备添加|配网失败"
)
class DeviceBindingFailedActivity: LifecycleComponentsActivity(){

    companion object {

        @Deprecated(message = "")
        private const val TAG = "_DeviceBinding_DeviceBindingFailedActivity_"
    }

    /**
     * Set before the intent extra is parsed, because configureUi writes through it.
     */
    private lateinit var binding: ActivityBindingDeviceFailedBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusNavUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(
                this,
                R.color.basic_neutral_variant_color_02
            )
        )
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val binding = ActivityBindingDeviceFailedBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()

        binding.next.onClicked {
            finishOk()
        }
        binding.home.onClicked { }

        this.binding = binding

        // A missing extra skips parsing entirely, so the layout's default texts and image stay.
        intent.getStringExtra("param_device_group")?.run {
            var group: BindingDeviceGroup? = Gson().parse(this, BindingDeviceGroup::class.java)

            // The group customizes the screen only when its guideTitle is non-empty. A group
            // without one, or a null parse result, keeps the defaults even if its failed fields
            // are set.
            if (!TextUtils.isEmpty(group?.extra?.guideTitle)) {
                configureUi(group)
            }
        }
    }

    private fun configureUi(group: BindingDeviceGroup?) {

        group?.extra?.run {
            // Each field is applied on its own, so a group with only failedImage keeps the default
            // title and description.
            if (!TextUtils.isEmpty(failedTitle)) {
                binding.title.text = failedTitle
            }
            if (!TextUtils.isEmpty(group.extra?.failedDesc)) {
                // The HTML is parsed with flags 0, the legacy mode, and LinkMovementMethod makes
                // any anchors in it clickable.
                val desc = HtmlCompat.fromHtml(group.extra?.failedDesc!!, 0)
                binding.desc.text = desc
                binding.desc.movementMethod = LinkMovementMethod.getInstance()
            }

            if (!TextUtils.isEmpty(failedImage)) {
                // The image view is made visible only when failedImage has a value to load.
                binding.image.visible()
                binding.image.load(failedImage)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed and does nothing, so the hardware key cannot leave this screen.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }
}
