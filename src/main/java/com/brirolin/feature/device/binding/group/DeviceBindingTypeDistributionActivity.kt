/*
 * Screen that lists the children of a BindingDeviceGroup received as JSON in "param_device_group".
 * onCreate inflates the layout, styles the status bar and makes the top-left control finish
 * cancelled, then parses the group. A group with a non-empty name hides the title and passes
 * independentBackground true to DeviceGroupAdapter. When no child list can be bound, it shows an
 * error tip and finishes cancelled.
 */
package com.brirolin.feature.device.binding.group

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.finishCancel
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar
import com.brirolin.base.toolkit.parse
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceTypeDistributionBinding
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity

/**
 * 设备分组列表
 *
 */
@Destination(url = "router://brirolin-ai/binding/type",
        description = "设备添加|按类型添加分发")
class DeviceBindingTypeDistributionActivity : LifecycleComponentsActivity() {

    companion object {
        @Deprecated("日志标识，将支持以“TGLog.make”扩展方法创建日志标记，请勿长期使用。")
        private const val TAG = "_DeviceBinding__DeviceBindingTypeDistributionActivity_"
    }

    private lateinit var binding: ActivityBindingDeviceTypeDistributionBinding
    private var listAdapter: DeviceGroupAdapter? = null
    private var independentBackground: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        StatusNavUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.basic_neutral_variant_color_02))
        val binding = ActivityBindingDeviceTypeDistributionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        binding.top.left.onClicked { finishCancel() }
        StatusBarUtil.setLightStatusBar(this, true)
        binding.root.paddingStatusBar()
        // The field is set here, before parsing, because the group-handling code below reads
        // this.binding rather than the local.
        this.binding = binding

        // Stays false when the extra is absent, the parsed group is null or its child list is
        // null. An empty child list still sets it true, so an empty list is shown without the
        // error tip.
        var used = false
        intent.getStringExtra("param_device_group")?.also { groupJson ->
            val group = Gson().parse(groupJson, BindingDeviceGroup::class.java)
            // For example, a group named "Cameras" hides the title, while a null or "" name keeps
            // it visible.
            independentBackground = !TextUtils.isEmpty(group?.name)
            this.binding.title.visibility = if (independentBackground) {
                View.GONE
            } else {
                View.VISIBLE
            }
            group?.child?.also { it ->
                listAdapter = DeviceGroupAdapter(it, independentBackground)
                this@DeviceBindingTypeDistributionActivity.binding.list.layoutManager =
                    LinearLayoutManager(
                        this@DeviceBindingTypeDistributionActivity,
                        LinearLayoutManager.VERTICAL,
                        false
                    )
                this@DeviceBindingTypeDistributionActivity.binding.list.adapter = listAdapter
                used = true
            }
        }
        // Runs after the normal setup, so the error case still has inflated content before it
        // finishes.
        if (!used) {
            Tips.show("ERROR: group data empty !")
            finishCancel()
        }

    }

}
