/*
 * Drives a timed device search screen: it posts a 90 second timeout and starts a one-second
 * countdown, asks the subclass to search, and lists whatever the subclass passes to refresh. The
 * first non-empty result cancels both timers. Picking a row finishes the activity with the device
 * identity as a result extra. Subclasses customise the screen by overriding search,
 * onSearchTimeout and shouldShowDeviceNotFound.
 */
package com.brirolin.feature.device.binding.search

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.clear
import com.brirolin.base.toolkit.finishOk
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.visible
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceSearchBinding
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity

open class DeviceBindingSearchActivity : LifecycleComponentsActivity() {

    private lateinit var binding: ActivityBindingDeviceSearchBinding
    private lateinit var listAdapter: DeviceSearchAdapter

    /**
     * 设置超时的 Handler
     */
    private val timeoutHandler: Handler = Handler(Looper.getMainLooper())
    private val countDownHandler: Handler = Handler(Looper.getMainLooper())
    private var timeLeft: Int = SEARCH_DEVICE_TIMEOUT

    private fun createOnSelectedListener() = object : OnSearchedDeviceSelected {
        override fun onSelected(device: SearchedDevice) {
            val data = Intent()
            data.putExtra("param_searched_device_identity", device.identity)
            finishOk(data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusNavUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(
                this,
                R.color.basic_neutral_variant_color_02
            )
        )
        // The no-title feature must be requested before setContentView, which is why it comes
        // here.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = ActivityBindingDeviceSearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()

        listAdapter = DeviceSearchAdapter(createOnSelectedListener())

        binding.list.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.list.adapter = listAdapter

        // The not-found button lets the user end the wait early through the same path as the
        // timeout.
        binding.deviceNotFound.onClicked {
            onSearchTimeout()
        }
        if (!shouldShowDeviceNotFound()) {
            binding.deviceNotFound.gone()
        }

        // This runs last, after the adapter and list exist, because a subclass's search may call
        // refresh right away.
        startSearching()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both handlers are cleared on destroy, since their posted runnables touch the binding and
        // call onSearchTimeout.
        timeoutHandler.clear()
        countDownHandler.clear()
    }

    /**
     * 搜索超时
     */
    open fun onSearchTimeout() {
        Tips.show("超时处理")
    }

    /**
     * An empty result only clears the list, and the timers keep running so the timeout can still
     * fire. A non-empty result cancels the timers for good, because nothing restarts the search.
     */
    fun refresh(result: List<SearchedDevice>) {
        val isEmpty = result.isEmpty()
        if (!isEmpty) {
            //找到结果了
            binding.list.visible()
            timeoutHandler.clear()
            binding.searchText.text = "正在搜索设备..."
            countDownHandler.clear()
        }
        listAdapter.refresh(result)
    }

    /**
     * 开始搜索
     */
    open fun search() {
        // empty
    }

    private fun startSearching() {
        // Both handlers are cleared before posting, so a repeated start cannot leave two timeouts
        // or two countdown chains running.
        timeLeft = SEARCH_DEVICE_TIMEOUT
        timeoutHandler.clear()
        countDownHandler.clear()

        //超时处理
        timeoutHandler.postDelayed({
            onSearchTimeout()
        }, SEARCH_DEVICE_TIMEOUT * ONE_SECOND)

        search()
        countDown()
    }

    private fun countDown() {
        // With the 90 second limit, the first call shows 89 and each later call shows one less.
        // When timeLeft reaches 0 after 89 more ticks, the text falls back to the plain label, at
        // about the time the 90000 ms timeout fires.
        timeLeft--
        if (timeLeft > 0) {
            binding.searchText.text = "正在搜索设备($timeLeft)"
            countDownHandler.postDelayed({
                countDown()
            }, ONE_SECOND)
            return
        }
        binding.searchText.text = "正在搜索设备..."
        countDownHandler.clear()
    }

    open fun shouldShowDeviceNotFound(): Boolean {
        return true
    }

    private companion object {
        @Deprecated("私有")
        private const val TAG = "_DeviceBinding_DeviceBindingSearchActivity_"
        @Deprecated("私有")
        private const val SEARCH_DEVICE_TIMEOUT = 90
        @Deprecated("私有")
        private const val ONE_SECOND = 1000L
    }


}
