/*
 * Video call screen that reads the device and call moment from its intent, then builds a
 * VideoChatComposeViewModel and, through the overridable createViewDelete factory, a UI component
 * that uses that model. In onCreate it registers with EventBus and registers a local broadcast
 * receiver; onDestroy unregisters both. Device status events and the thing-model query both update
 * the device's is_open value. Only the status events also toggle the closed overlay and pause or
 * resume video. Media capture is paused on every onPause and resumed on every onResume except the
 * first.
 */
package com.brirolin.feature.video.call.chat

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.feature.video.call.chat.ui.VideoChatComposeUiComponent
import com.brirolin.feature.video.call.chat.vm.VideoChatComposeViewModel
import com.brirolin.feature.video.call.query.VideoChatQueryActivity
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity
import com.brirolin.module.device.call.databinding.BrirolinActivityDeviceCallBinding
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.business.VideoChatContainer
import com.tg.appcommon.event.DeviceStatusChange
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.http.entity.ThingModelBean
import com.tg.data.media.AudioDecoder
import com.tg.helper.ThinkModelHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * 视频聊天页面
 */
open class VideoChatActivity: LifecycleComponentsActivity(), VideoChatContainer {

    /**
     * Assigned in onCreate before createViewDelete runs, and createViewDelete reads this field
     * instead of taking the model as a parameter.
     */
    lateinit var videoChatComposeViewModel: VideoChatComposeViewModel

    private lateinit var binding: BrirolinActivityDeviceCallBinding
    private lateinit var device: DeviceItem
    /**
     * Comes from the PARAM_DEVICE_ITEM_TUMBLE extra (default false) and is passed to both the view
     * model and the UI component.
     */
    private var isSupportTumble:Boolean = false

    private lateinit var videoChatComposeUiComponent: VideoChatComposeUiComponent

    /**
     * requestWindowFeature only works before setContentView, which is why onCreate calls this
     * before inflating the binding. The flags let the window show over the keyguard, turn the
     * screen on and keep it on.
     */
    private fun configureWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD /*设备解除锁定*/
                or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED /*设备解除锁定情况下显示画面*/
                or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON /*保持屏幕常亮*/
                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
    }

    /**
     * Runs only for vertical devices and answers asynchronously. A private_mode value of "1.0"
     * (case ignored) sets is_open to 1, and any other value such as "0.0" sets it to 0. Unlike
     * onDeviceStatusChange, it leaves the overlay and video untouched.
     */
    private fun getThinkModel() {
        if (DeviceItemHelper.isVerticalDevice(device!!)) {
            ThinkModelHelper.getInstance().getThingModelBean(device!!.uuid, object : ThinkModelHelper.ThinkModelBeanCallBack {
                override fun success(thingModelBean: ThingModelBean) {
                    TGLog.i(TAG, "getThingModel =-=thingModelBean===$thingModelBean")
                    val mode = thingModelBean.getProperty("private_mode").toString()
                    val uuid = thingModelBean.deviceId
                    val status: String
                    val open: String
                    if (mode.equals("1.0", ignoreCase = true)) {
                        status = "DEVICE_ONLINE"
                        open = "1"
                    } else {
                        status = "DEVICE_SHUTDOWN"
                        open = "0"
                    }
                    // A thing model for a different device id is ignored.
                    if (uuid == device!!.uuid) {
                        if ("DEVICE_SHUTDOWN" == status || "0" == open) {
                            Log.i(TAG, "Device is offline: $uuid")
                            device!!.is_open = 0
                        } else {
                            Log.i(TAG, "Device is online: $uuid")
                            device!!.is_open = 1
                        }
                    }
                }

            })
        }
    }

    /**
     * Open factory that a subclass can override to supply its own UI component. onCreate calls it
     * once, after videoChatComposeViewModel is set.
     */
    open fun createViewDelete(
        activity: Activity,
        device: DeviceItem,
        triggerMoment:Long,
        binding: BrirolinActivityDeviceCallBinding,
        supportTumble:Boolean,
        extraMap:String
    ): VideoChatComposeUiComponent {
        return VideoChatComposeUiComponent(
            activity = activity,
            device = device,
            requestMoment = triggerMoment,
            binding = binding,
            vm = videoChatComposeViewModel,
            isSupportTumble = supportTumble,
            extraMap = extraMap
        )
    }

    companion object {
        const val TAG = "_VideoChat_ChatActivity_"
        const val INTENT_ACTION_RING = "ring_request"
    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private val ringReceiver = LocalBroadcastReceiver()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TGLog.i(TAG, "[onCreate] $this")
        // 注册消息订阅
        EventBus.getDefault().register(this)

        // 窗口配置
        configureWindow()

        // 隐藏Appbar
        supportActionBar?.hide()
        StatusBarUtil.setLightStatusBar(this, false)

        // Sets a global flag on AudioDecoder that stays false while this activity lives. onDestroy
        // sets it back to true.
        AudioDecoder.ENABLE_MEDIA_SYNC_BY_ASSISTANT = false

        // UI渲染及绑定
        binding = BrirolinActivityDeviceCallBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }

        // If the device extra is missing, this throws and onCreate fails, because everything below
        // depends on the device.
        device =  intent.getParcelableExtra("PARAM_DEVICE_ITEM")
            ?: throw IllegalStateException("device is null !")

        isSupportTumble = intent.getBooleanExtra("PARAM_DEVICE_ITEM_TUMBLE", false)

        // The fallback is the current time in epoch seconds, not milliseconds.
        val triggerMoment = intent.getLongExtra("PARAM_CALL_TRIGGER_MOMENT", System.currentTimeMillis()/1000)

        // 对应的业务视图模型注入
        videoChatComposeViewModel = VideoChatComposeViewModel(device = device, requestMoment = triggerMoment, isSupportTumble = isSupportTumble)
            .also { bindViewModel(it) }

        // A missing push event extra becomes an empty string that is passed on as extraMap.
        val eventBeanEx:String = intent?.getStringExtra("PARAM_PUSH_EVENT_BEAN") ?: ""

        // 对应的业务UI组件注入
        videoChatComposeUiComponent = createViewDelete(
            activity = this@VideoChatActivity,
            device = device,
            triggerMoment = triggerMoment,
            binding = binding,
            supportTumble = isSupportTumble,
            extraMap = eventBeanEx
        )
        bindUiComponent(videoChatComposeUiComponent)

        TGLog.i("BrirolinMessageReceiver", "registerReceiver for VideoChatActivity, action: ${INTENT_ACTION_RING}")
        // A local broadcast with action ring_request finishes this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            ringReceiver,
            IntentFilter(INTENT_ACTION_RING)
        )

        // Called last because it reads the device assigned above.
        getThinkModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        AudioDecoder.ENABLE_MEDIA_SYNC_BY_ASSISTANT = true
        // 注销消息订阅
        EventBus.getDefault().unregister(this)
        TGLog.i("BrirolinMessageReceiver", "unregisterReceiver, action: ${INTENT_ACTION_RING}")
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ringReceiver)
    }

    inner class LocalBroadcastReceiver: BroadcastReceiver() {
        /**
         * The filter admits only INTENT_ACTION_RING, yet the action is still checked here. The
         * first log line prints on every receive. The outer activity is always finished, and the
         * context is finished as well if it is one of the two call activities.
         */
        override fun onReceive(context: Context, intent: Intent) {
            TGLog.i("BrirolinMessageReceiver","DeviceBroadCastReceiver onReceive ACTION_DEVICE_CANCELLED, but context is not VideoChatActivity or VideoChatQueryActivity")
            if (INTENT_ACTION_RING == intent.action) {//取消门铃振铃
                TGLog.i("BrirolinMessageReceiver","DeviceBroadCastReceiver onReceive ACTION_DEVICE_CANCELLED")
                this@VideoChatActivity.finish()
                if (context is VideoChatActivity) {
                    context.finish()
                }
                else if (context is VideoChatQueryActivity) {
                    context.finish()
                }
            }
        }

    }

    /**
     * The first onResume clears this flag and returns early, so resumeMediaCapture runs only on
     * later resumes that follow an onPause.
     */
    var isFirstTime = true

    /**
     * EventBus delivers this on the main thread, where the view visibility changes must happen.
     * The JSON needs the keys uuid, status and type, and a missing key or bad JSON is caught and
     * logged with no change. Example: same uuid, type "DEVICE_ONLINE", status "1" gives is_open 1,
     * hides the overlay and resumes video.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceStatusChange(msg: DeviceStatusChange) {
        Log.i(TAG, "onDeviceStatusChange called with message: $msg")
        val deviceStatusJson = msg.params
        // 处理消息
        Log.i(TAG, "Received device status change: $deviceStatusJson")

        try {
            val jsonObject = JSONObject(deviceStatusJson)
            val uuid = jsonObject.getString("uuid")
            val status = jsonObject.getString("status")
            val open = jsonObject.getString("type")

            // 这里是设备状态变化的具体逻辑
            if (uuid == device!!.uuid) {
                // The "type" key (held in open) is compared with DEVICE_SHUTDOWN and "status" with
                // "0". Either match alone marks the device offline.
                if ("DEVICE_SHUTDOWN" == open || "0" == status) {
                    Log.i(TAG, "Device is offline: $uuid")
                    device!!.is_open = 0
                    binding.llVerticalVideoClose.visibility = View.VISIBLE
                    videoChatComposeViewModel.mediaSourceViewModel.pauseVideo();

                } else {
                    Log.i(TAG, "Device is online: $uuid")
                    device!!.is_open = 1
                    binding.llVerticalVideoClose.visibility = View.GONE
                    videoChatComposeViewModel.mediaSourceViewModel.resumeVideo()
                }
            }
        } catch (e: JSONException) {
            Log.e(TAG, "Failed to parse device status message: ${e.message}")
        }
    }

    // 拦截返回键
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed so it cannot leave the call screen. Every other key gets
        // default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Capture pauses whenever the screen leaves the foreground, including the pause before
     * onDestroy.
     */
    override fun onPause() {
        super.onPause()
        TGLog.i(TAG, "[onPause] Pausing media capture")
        videoChatComposeUiComponent.pauseMediaCapture()
    }

    override fun onResume() {
        super.onResume()
        if (isFirstTime) {
            isFirstTime = false
            return // 首次启动不恢复采集
        }
        TGLog.i(TAG, "[onResume] Resuming media capture")
        videoChatComposeUiComponent.resumeMediaCapture()
    }
}
