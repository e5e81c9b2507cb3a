/*
 * Shows a secondary home page for one device, with live cover, device services, AI scene report
 * and recent events. onCreate reads the device from the intent and the device list from the
 * application's global object store, then wires the header, click handlers and adapters.
 * onCollectUiState splits the ViewModel's uiState into many flows. Each flow is filtered by
 * distinctUntilChanged on the fields it draws, so a view is only redrawn when its own part of the
 * state changes. One-off messages come through uiEffect. The info dialog is shown and hidden
 * purely from the deviceInfoDialogShowing flag.
 */
package com.ixdevex.icam.feat.device.homepage.aiscene

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import com.welveto.custom.R
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.gavin.com.library.StickyDecoration
import com.ixdevex.icam.core.common.ktx.getDp
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.ixdevex.icam.core.widget.recylerview.DividerItemColorDecoration
import com.ixdevex.icam.feat.device.databinding.ActivityAiSceneHomepageBinding
import com.brirolin.base.toolkit.StringUtils
import com.tg.appcommon.android.AbAppUtil
import com.tg.appcommon.android.ImageUtils
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.helper.SpmHelper
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.helper.UmengEventReporter
import com.tg.data.http.entity.IconEntranceBean
import com.tg.message.helper.BadgeHelper
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint
class AiSceneHomePageActivity : Hilt_AiSceneHomePageActivity<ActivityAiSceneHomepageBinding, AiSceneHomePageViewModel>() {

    // 当前设备
    var deviceItem: DeviceItem? = null
    /**
     * Filled in onCreate from the global object stored by start(), falling back to an empty list,
     * so it is non-null after onCreate. It is passed whole to the message page alongside the
     * current device.
     */
    private var deviceItems: ArrayList<DeviceItem>? = null

    // viewModel
    override val viewModel: AiSceneHomePageViewModel by viewModels()
    override val bindingInflater: (inflater: LayoutInflater) -> ActivityAiSceneHomepageBinding =
        ActivityAiSceneHomepageBinding::inflate

    // 当前View的坐标
    var currentViewPosition: Int = -1

    // dialog
    private val lowPowerDeviceInfoDialog: AiSceneDeviceInfoDialog by lazy {
        // The dialog is built lazily from whatever uiState holds at its first use. Online status,
        // signal, card provider and number are fixed at that moment and later state changes do not
        // reach it. For example, a signal of 75 becomes the text "75%".
        viewModel.uiState.value.run {
            AiSceneDeviceInfoDialog(
                networkStatus = getResStr(if (online) R.string.online else R.string.offline),
                signal = "$signal%",
                cardProvider = cardProvider,
                cardNumber = cardNumber,
                isDualCard = DeviceItemHelper.isSupportSimSwitch(deviceItem),
                onSimSwitch = { deviceItem?.let { TGBusiness.getAppModule().goToSimSettingActivity(this@AiSceneHomePageActivity, it) } })
                .apply {
                    // Tells the ViewModel the dialog has gone away. The dialog collector only
                    // reacts when deviceInfoDialogShowing changes, so the flag must be reported
                    // back to be able to show the dialog again.
                    setOnDisappear {
                        viewModel.sendViewIntent(AiSceneHomepageViewIntent.DeviceDialogDismiss)
                    }
                }
        }
    }

    // 最近活动
    private val mEventAdapter: AiSceneEventAdapter by lazy { AiSceneEventAdapter(this) }

    // 设备服务
    private val mDeviceServiceAdapter: AiSceneDeviceServiceAdapter by lazy {
        AiSceneDeviceServiceAdapter().apply {
            // Taps whose item is null do nothing. A device-level foreignServiceHook takes priority
            // over every item's own url, so all service entries open the same browser page while
            // it is set.
            setOnItemClickListener { adapter, view, position ->
                (adapter.getItem(position) as IconEntranceBean?)?.let { item ->
                    // 设备配置了外部服务地址时直接用浏览器打开
                    if (!StringUtils.isEmpty(deviceItem?.foreignServiceHook)) {
                        AbAppUtil.openServeByBrowser(
                            this@AiSceneHomePageActivity, deviceItem!!.foreignServiceHook
                        )
                        // Returning here skips the cloud service page entirely for hooked devices.
                        return@setOnItemClickListener
                    }
                    // The tracking info comes from the tapped item and device, tagged as coming
                    // from the secondary home. Its spm and event type go along with the item's
                    // url.
                    val serviceSpmInfo = SpmHelper.getServiceSpmInfo(item, deviceItem, SpmHelper.SpmFrom.SECONDARY_HOME)
                    TGBusiness.getAppModule().openCloudServicePage(
                        this@AiSceneHomePageActivity,
                        deviceItem,
                        item.url,
                        serviceSpmInfo.spm,
                        serviceSpmInfo.eventType
                    )
                }
            }
        }
    }

    // AI场景报告
    private val mAiSceneReportAdapter: AiSceneReportAdapter by lazy { AiSceneReportAdapter() }

    // 是否支持电池设置
    private val supportBatteryManage: Boolean
        get() = deviceItem?.let { DeviceItemHelper.isSupportNewApp(it, true) } ?: false

    private fun initView() {
        // Bound once with the intent device. A missing extra passes null through.
        viewBinding.thirtyDaysBannerView.bindDevice(deviceItem)
    }

    private fun openMessagePage(deviceItem: DeviceItem?, scene: String? = null) {
        // Without a device there is nothing to open, so the tap is ignored.
        if (deviceItem == null) return
        // The scene argument narrows the message page. It is null from the all-messages entry and
        // "ai-scene" from the AI detail link.
        TGBusiness.getAppModule().goToMessageActivityByType(
            this, deviceItem, deviceItems, scene, null
        )
    }

    private fun setupAdapter() {
        viewBinding.run {
            serviceList.run {
                adapter = mDeviceServiceAdapter
                // Both the service list and the AI report list use the same divider: 15dp bottom
                // offset and no side padding.
                addItemDecoration(
                    DividerItemColorDecoration(
                        context,
                        bottomOffset = getDp(15),
                        padding = 0
                    )
                )
            }
            rvAiSceneReport.run {
                adapter = mAiSceneReportAdapter
                addItemDecoration(
                    DividerItemColorDecoration(
                        context,
                        bottomOffset = getDp(15),
                        padding = 0
                    )
                )
            }
        }
    }

    private fun setupEventMessage() {
        viewBinding.messageList.run {
            adapter = mEventAdapter

            // The event list uses a 10dp bottom offset and the decoration's default padding.
            addItemDecoration(
                DividerItemColorDecoration(
                    context,
                    bottomOffset = getDp(10)
                )
            )
            // Sticky headers group rows by a key made from the first 11 characters of start_time.
            // Consecutive rows with the same key share one header, and a null item gives the key
            // "". Each start_time must have at least 11 characters, or substring throws.
            addItemDecoration(
                StickyDecoration.Builder
                    // 按开始时间的日期部分分组
                    .init { pos: Int ->
                        mEventAdapter.getItem(pos)?.let {
                            it.start_time.substring(
                                0,
                                11
                            )
                        } ?: ""
                    }
                    .setGroupBackground(Color.WHITE)
                    .setGroupHeight(getDp(30))
                    .setGroupTextColor(getParseColor("#0E1012"))
                    .setGroupTextSize(getDp(12))
                    .setTextSideMargin(getDp(20))
                    .build()
            )
        }
    }

    private fun setupHeader() {
        // The status bar is made transparent, the base title bar is hidden and safe-zone mode is
        // turned off, so the custom header draws under the status bar. The header's top padding
        // below then equals the status bar height to keep its content clear of it.
        setStatusBarColor(Color.TRANSPARENT)
        titleBar.visibility = View.GONE
        setSafeZoneMode(false)
        viewBinding.run {
            header.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
            goBack.setOnClickListener { finish() }
            // isShare() == false is false when deviceItem is null, so the share button shows only
            // for a known device that is not itself shared.
            sharedDevice.visibility = if (deviceItem?.isShare() == false) View.VISIBLE else View.GONE
            sharedDevice.setOnClickListener {
                deviceItem ?: return@setOnClickListener
                // The id and uuid are read after the null guard above.
                TGBusiness.getAppModule().shareDevice(this@AiSceneHomePageActivity, deviceItem!!.id, deviceItem!!.uuid)
            }
            deviceSetting.setOnClickListener {
                // The device is passed even when null, with the constant 1 as given.
                TGBusiness.getAppModule().jump2DeviceSettingActivity(this@AiSceneHomePageActivity, deviceItem, 1)
            }
        }
    }

    private fun setupListener() {
        viewBinding.run {
            // The tracking report is only sent when a device exists. A null device then also stops
            // the live view from opening.
            cover.setOnClickListener {
                deviceItem?.let {
                    BadgeHelper.getInstance().reportSpm("subHome_liveVideo", it.uuid)
                }
                deviceItem ?: return@setOnClickListener
                TGBusiness.getAppModule().openCameraDevice(this@AiSceneHomePageActivity, 1, deviceItem)
            }
            includeLayoutAllMessage.run {
                // These reports run on each click of the all-messages entry.
                val onAllMessageClick = View.OnClickListener {
                    deviceItem?.let {
                        BadgeHelper.getInstance().reportSpm("subHome_allEvents", it.uuid)
                        UmengEventReporter.getInstance().reportUuidEvent("message-list-event", "subHome_allEvents", it.uuid)
                    }
                    openMessagePage(deviceItem)
                }
                // Container and label share one listener, so a tap on either sends the two reports
                // once and opens the full message page.
                allMessageContainer.setOnClickListener(onAllMessageClick)
                tvAllMessage.setOnClickListener(onAllMessageClick)
            }
            layoutAiSceneEntry.setOnClickListener {
                // The AI scene entry uses fixed service keys and a fixed web path rather than any
                // service item's url.
                val serviceSpmInfo = SpmHelper.getServiceSpmInfo("CLOUD_SERVICE_AI", "CLOUD_SERVICE_AI_MARKET", deviceItem, SpmHelper.SpmFrom.SECONDARY_HOME)
                TGBusiness.getAppModule().openCloudServicePage(this@AiSceneHomePageActivity, deviceItem, "webview/services/ai/local/scene-setting", serviceSpmInfo.spm, serviceSpmInfo.eventType)
            }
            tvAiSceneDetail.setOnClickListener {
                openMessagePage(deviceItem, "ai-scene")
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCollectUiState() {
        // Each flow compares only the fields it draws. The first emission always passes, and every
        // collector is launched tied to the activity lifecycle.
        viewModel.uiState.run {
            distinctUntilChanged { a, n ->
                a.deviceName == n.deviceName
            }.onEach {
                viewBinding.deviceName.text = it.deviceName
            }.launchWithLifecycle(lifecycle)
            distinctUntilChanged { a, n ->
                a.deviceType == n.deviceType
            }.onEach {
                viewBinding.deviceType.text = it.deviceType
            }.launchWithLifecycle(lifecycle)
            distinctUntilChanged { a, n ->
                a.batteryLevel == n.batteryLevel
            }
                .onEach { }
                .launchWithLifecycle(lifecycle)

            distinctUntilChanged { a, n ->
                a.workMode == n.workMode
            }
                .onEach { }
                .launchWithLifecycle(lifecycle)

            distinctUntilChanged { a, n ->
                a.deviceServices == n.deviceServices
            }.onEach {
                mDeviceServiceAdapter.submitList(it.deviceServices)
            }.launchWithLifecycle(lifecycle)

            distinctUntilChanged { a, n ->
                a.events == n.events
            }.onEach {
                mEventAdapter.submitList(it.events)
                // The list and the empty view are toggled as a pair, so exactly one of them is
                // visible after each change to events.
                if (it.events.isNotEmpty()) {
                    viewBinding.messageList.visibility = View.VISIBLE
                    viewBinding.emptyView.root.visibility = View.GONE
                } else {
                    viewBinding.messageList.visibility = View.GONE
                    viewBinding.emptyView.root.visibility = View.VISIBLE
                }
            }.launchWithLifecycle(lifecycle)

            distinctUntilChanged { a, n -> a.isShare == n.isShare }.onEach {
                // Shared devices never see the AI scene entry.
                viewBinding.layoutAiSceneEntry.visibility = if (!it.isShare) View.VISIBLE else View.GONE
            }.launchWithLifecycle(lifecycle)

            distinctUntilChanged { a, n -> a.isLoading == n.isLoading }.onEach {
                if (it.isLoading) showLoading() else hideLoading()
            }.launchWithLifecycle(lifecycle)

            distinctUntilChanged { a, n ->
                a.deviceInfoDialogShowing == n.deviceInfoDialogShowing
            }.onEach {
                if (it.deviceInfoDialogShowing) {
                    // The isShowing check keeps a second show from stacking the same dialog
                    // instance.
                    if (!lowPowerDeviceInfoDialog.isShowing()) {
                        lowPowerDeviceInfoDialog.show(this@AiSceneHomePageActivity)
                    }
                } else {
                    lowPowerDeviceInfoDialog.tryDismiss()
                }
            }.launchWithLifecycle(lifecycle)

            distinctUntilChanged { a, n -> a.cover == n.cover }.onEach {
                ImageUtils.loadImage(this@AiSceneHomePageActivity, viewBinding.cover, it.cover, false, false)
            }.launchWithLifecycle(lifecycle)

            // Both fields are compared so that a change in expiry alone re-renders the label. An
            // expired scene always hides it. Otherwise a non-empty scene shows as the localized
            // label, a colon and the scene name, and an empty scene hides it.
            distinctUntilChanged { a, n -> a.currentScene == n.currentScene && a.isAiSceneExpired == n.isAiSceneExpired }
                .onEach {
                    if (it.isAiSceneExpired) viewBinding.tvCurrentScene.visibility = View.GONE
                    else if (it.currentScene.isNotEmpty()) {
                        viewBinding.tvCurrentScene.visibility = View.VISIBLE
                        viewBinding.tvCurrentScene.text = getResStr(R.string.text_current_scene) + ": ${it.currentScene}"
                    } else {
                        viewBinding.tvCurrentScene.visibility = View.GONE
                    }

                }.launchWithLifecycle(lifecycle)


            distinctUntilChanged { a, n -> a.aiSceneCountTime == n.aiSceneCountTime }.onEach {
                // An empty value leaves the view as it was: this collector only ever shows and
                // sets the text, never hides it.
                if (it.aiSceneCountTime.isNotEmpty()) {
                    viewBinding.tvAiSceneReportTime.visibility = View.VISIBLE
                    viewBinding.tvAiSceneReportTime.text = it.aiSceneCountTime
                }
            }.launchWithLifecycle(lifecycle)

            // Expiry forces the empty text whatever the counts are. An empty count list is not
            // submitted, so the adapter keeps its old rows while hidden.
            distinctUntilChanged { a, n ->
                a.aiSceneCount == n.aiSceneCount && a.isAiSceneExpired == n.isAiSceneExpired
            }.onEach { state ->
                if (state.isAiSceneExpired) {
                    viewBinding.rvAiSceneReport.visibility = View.GONE
                    viewBinding.tvAiSceneReportEmpty.visibility = View.VISIBLE
                } else {
                    val isEmpty = state.aiSceneCount.isEmpty()
                    viewBinding.rvAiSceneReport.visibility = if (isEmpty) View.GONE else View.VISIBLE
                    viewBinding.tvAiSceneReportEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
                    if (!isEmpty) mAiSceneReportAdapter.submitList(state.aiSceneCount)
                }
            }.launchWithLifecycle(lifecycle)
        }
    }

    override fun onCollectUiEffect() {
        viewModel.uiEffect.run {
            onEach {
                when (it) {
                    is AiSceneHomePageEffect.Toast -> showToast(it.msg)
                    is AiSceneHomePageEffect.NavAISearch -> {}
                }
            }.launchWithLifecycle(lifecycle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 33 and above the typed lookup is used. Older versions use the untyped lookup with
        // a safe cast, so a missing or differently typed extra yields null.
        deviceItem = intent.run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getParcelableExtra(
                    "arg_device_item",
                    DeviceItem::class.java
                )
            } else {
                getParcelableExtra<Parcelable>(
                    "arg_device_item"
                ) as? DeviceItem
            }
        }
        // The unchecked cast relies on start() storing an ArrayList under this key. A missing
        // object gives an empty list.
        deviceItems = (TGApplicationBase.getInstance().getGlobalObjectT("ext_event_devices") as ArrayList<DeviceItem>?) ?: ArrayList()

        // Setup runs after deviceItem is read, since the header, listeners and banner all read it.
        setupHeader()
        setupListener()
        setupAdapter()
        setupEventMessage()
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, including right after onCreate, so the current
        // scene is reloaded each time the page becomes visible.
        viewModel.refreshCurrentAiScene()
    }

    companion object {
        @JvmStatic
        fun start(context: Context = ActivityUtils.getTopActivity(), deviceItem: DeviceItem, deviceItems: CopyOnWriteArrayList<DeviceItem>) {
            val intent = Intent(
                context, AiSceneHomePageActivity::class.java
            ).putExtra("arg_device_item", deviceItem)
            // 设备列表通过全局对象传给目标页面
            TGApplicationBase.getInstance().putOrReplaceGlobalObjectT(
                "ext_event_devices", ArrayList(deviceItems)
            )
            // The device travels in the intent, while the list travels only through the global
            // store written just above.
            context.startActivity(intent)
        }
    }
}
