/*
 * Shows the secondary homepage for one low-power device and forwards the user's actions to
 * LowPowerHomePageViewModel as LowPowerHomepageViewIntent values. onCreate reads the DeviceItem
 * from the intent and reads the device list from the global object that the companion start()
 * stores. It then wires the header, battery entry, click listeners and the service and event
 * lists, and starts a one-shot SD card state prefetch. All displayed values come from the view
 * model's uiState, which onCollectUiState splits into one collector per field. The prefetch keeps
 * its facade, connect observer and a finished flag in fields, so finishSdCardPrefetch can be
 * reached from the connect callback, the query callback or onDestroy but releases only once.
 */
package com.ixdevex.icam.feat.device.homepage.lowpower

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
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.toColorInt
import androidx.core.util.Consumer
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.welveto.custom.base.TemperatureHumiditySettingBean
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.gavin.com.library.StickyDecoration
import com.ixdevex.icam.core.base.app.AppActivity
import com.ixdevex.icam.core.common.ktx.getDp
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.ixdevex.icam.core.remote.instruct.SdCardStatePrefetchCache
import com.ixdevex.icam.core.remote.instruct.SharedDeviceFacadeRegistry
import com.ixdevex.icam.core.widget.recylerview.DividerItemColorDecoration
import com.ixdevex.icam.data.deviceconfig.work.model.WorkMode
import com.ixdevex.icam.feat.device.R
import com.ixdevex.icam.feat.device.databinding.ActivityLowPowerHomepageBinding
import com.ixdevex.icam.feat.device.helper.WebViewItemHelper
import com.ixdevex.icam.feat.device_setting.batterymanage.BatteryManageActivity
import com.ixdevex.icam.feat.device_setting.batterymanage.aov.AovBatteryManageActivity
import com.brirolin.base.toolkit.PreferenceUtil
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Status
import com.brirolin.core.universal.instructions.StorageInstruction
import com.tg.appcommon.android.AbAppUtil
import com.tg.appcommon.android.TGAlertDialog
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.business.IAppModule
import com.tg.appcommon.helper.SpmHelper
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.bean.DeviceSettingsInfo
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.helper.MessageBlurHelper
import com.tg.data.helper.UmengEventReporter
import com.tg.data.http.entity.IconEntranceBean
import com.tg.data.http.entity.MessageDataBean
import com.tg.message.helper.BadgeHelper
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

/**
 * Hilt entry point; the base class supplies viewBinding, titleBar, loading and toast helpers, and
 * calls onCollectUiState and onCollectUiEffect.
 */
@AndroidEntryPoint
class LowPowerHomepageActivity :
    Hilt_LowPowerHomepageActivity<ActivityLowPowerHomepageBinding, LowPowerHomePageViewModel>() {

    /**
     * The view model is obtained through the viewModels delegate and handed to the base class
     * through the viewModel override below.
     */
    private val lowPowerViewModel by viewModels<LowPowerHomePageViewModel>()
    override val viewModel: LowPowerHomePageViewModel
        get() = lowPowerViewModel

    /**
     * The base class calls this to inflate the layout, so viewBinding is usable from onCreate
     * onward.
     */
    override val bindingInflater: (LayoutInflater) -> ActivityLowPowerHomepageBinding =
        ActivityLowPowerHomepageBinding::inflate

    /**
     * Created lazily, on first use by setupEventMessage or getMessageBlurPosition, with the
     * activity passed in.
     */
    private val mEventAdapter: EventAdapter by lazy {
        EventAdapter(this)
    }

    /**
     * Handles service clicks; the order of checks decides where the user lands.
     */
    private val mDeviceServiceAdapter: DeviceServiceAdapter by lazy {
        DeviceServiceAdapter().also { adapter ->
            adapter.setOnItemClickListener { baseQuickAdapter, _, i ->
                val item = baseQuickAdapter.getItem(i) as IconEntranceBean?
                    ?: return@setOnItemClickListener
                // A non-empty foreignServiceHook on the device wins over the clicked item: the
                // hook is opened in the browser and the item's url is never used.
                val foreignServiceHook = deviceItem?.foreignServiceHook
                if (!StringUtils.isEmpty(foreignServiceHook)) {
                    AbAppUtil.openServeByBrowser(
                        this@LowPowerHomepageActivity,
                        deviceItem!!.foreignServiceHook
                    )
                    return@setOnItemClickListener
                }
                val url: String? = item.url
                // Otherwise the spm info is built for the SECONDARY_HOME source, so tracking can
                // tell this entry point apart.
                val serviceSpmInfo = SpmHelper.getServiceSpmInfo(
                    item,
                    deviceItem,
                    SpmHelper.SpmFrom.SECONDARY_HOME
                )
                // The cloud service page receives the item's url together with the device, which
                // may still be null here.
                val appModule: IAppModule = TGBusiness.getAppModule()
                appModule.openCloudServicePage(
                    this@LowPowerHomepageActivity,
                    deviceItem, url, serviceSpmInfo.spm, serviceSpmInfo.eventType
                )
            }
        }
    }

    /**
     * Set once in onCreate. It stays null when the extra is missing or is not a DeviceItem, which
     * is why the handlers below check it before use.
     */
    var deviceItem: DeviceItem? = null
    var currentViewPosition: Int = -1
    /**
     * Kept so the changeBufangEnd collector can dismiss the dialog that showBufangDialog opened.
     */
    private var loadingProgressDialog: TGAlertDialog? = null

    /**
     * Filled from the global object written by start(); an empty list is used when none is stored.
     * It is handed to the message page.
     */
    private var deviceItems: ArrayList<DeviceItem>? = null

    /**
     * Rebuilt by updateDeviceInfoDialog every time the dialog is shown, so it always holds the
     * latest state values.
     */
    private var lowPowerDeviceInfoDialog: LowPowerDeviceInfoDialog? = null
    /**
     * Non-null only while the prefetch waits for a connection; requestSdCardState and
     * finishSdCardPrefetch clear it.
     */
    private var sdCardPrefetchConnectObserver: Consumer<ConnectStatus>? = null
    private var sdCardPrefetchFacade: DeviceFacade? = null
    /**
     * Guards finishSdCardPrefetch so that cleanup runs once even when several paths call it.
     */
    private var sdCardPrefetchFinished = false
    /**
     * Its view is removed in onDestroy.
     */
    private var webViewItemHelper = WebViewItemHelper()

    /**
     * deviceItem and deviceItems must be assigned before the setup calls, because each of them
     * reads deviceItem.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 33 and later the typed getParcelableExtra is used; older versions use the untyped
        // call with a safe cast, so a wrong type yields null rather than a crash.
        deviceItem = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("arg_device_item", DeviceItem::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>("arg_device_item") as? DeviceItem
        }
        // Falls back to an empty list when start() was bypassed and no global object exists.
        deviceItems = TGApplicationBase.getInstance()
            .getGlobalObjectT<ArrayList<DeviceItem>>("ext_event_devices")
            ?: ArrayList()

        setupHeader()
        initView()
        setupBattery()
        setupListener()
        setupServiceList()
        setupEventMessage()
        // Runs after the UI is wired; it returns early for devices that do not qualify.
        prefetchSdCardStateOnce()
    }

    override fun onDestroy() {
        // The prefetch is released before teardown, so the connect observer is not left registered
        // on a facade that stays in SharedDeviceFacadeRegistry.
        finishSdCardPrefetch()
        super.onDestroy()
        webViewItemHelper.removeView()
    }

    /**
     * Idempotent through sdCardPrefetchFinished. It only unregisters the observer and drops both
     * references; the facade is neither removed from the registry nor disconnected here.
     */
    private fun finishSdCardPrefetch() {
        if (sdCardPrefetchFinished) return
        sdCardPrefetchFinished = true
        sdCardPrefetchConnectObserver?.let { observer ->
            sdCardPrefetchFacade?.unObserveConnectStatus(observer)
        }
        sdCardPrefetchConnectObserver = null
        sdCardPrefetchFacade = null
    }

    /**
     * Maps an adapter position to the position that the blur rule compares against. For devices
     * that do not need blurring it returns the input unchanged; otherwise MessageBlurHelper
     * computes it from the adapter items and showMsgCount, with 0 when the device is null.
     */
    internal fun getMessageBlurPosition(position: Int): Int {
        if (!DeviceItemHelper.isNeedBlurMessageDevice(deviceItem)) {
            return position
        }
        return MessageBlurHelper.getDisplayPosition(
            mEventAdapter.items,
            position,
            deviceItem?.showMsgCount ?: 0,
        )
    }

    /**
     * False when there is no device; otherwise asks isSupportNewApp with true as the second
     * argument.
     */
    private val supportBatteryManage
        get() = deviceItem?.let {
            DeviceItemHelper.isSupportNewApp(deviceItem ?: return@let false, true)
        } ?: false

    private fun initView() {
        // Doorbells without an SD card hide both the battery text and the video text.
        viewBinding.batterText.isGone = DeviceItemHelper.isDoorBellNotSdCard(deviceItem)
        viewBinding.videoText.isGone = DeviceItemHelper.isDoorBellNotSdCard(deviceItem)

        viewBinding.thirtyDaysBannerView.bindDevice(deviceItem)
    }

    /**
     * 判断消息条目是否需要模糊
     *
     * @param holderPosition holder 位置
     * @param message        消息列表内容
     * @return true -> 需要锁   false -> 不需要锁
     */
    internal fun isNeedLock(holderPosition: Int, message: MessageDataBean.ItemsBean): Boolean {
        // A message is locked only when all three conditions hold: the device needs blurring, the
        // mapped position is strictly greater than showMsgCount, and the tag is neither ai_summary
        // nor lowbattery, compared ignoring case. With showMsgCount 3, mapped position 3 stays
        // visible and position 4 is locked.
        val messagePosition = getMessageBlurPosition(holderPosition)
        val isAiSummary = StringUtils.equalsIgnoreCase(message.tag, "ai_summary")
        val isLowBattery = StringUtils.equalsIgnoreCase(message.tag, "lowbattery")
        return DeviceItemHelper.isNeedBlurMessageDevice(deviceItem) &&
            messagePosition > (deviceItem?.showMsgCount ?: 0) &&
            !isAiSummary && !isLowBattery
    }

    /**
     * On every resume PageResume is sent. When the last tracked activity's class name contains
     * CameraViewActivity or DeviceViewActivity, the stored signal level is also forwarded first.
     */
    @SuppressLint("SuspiciousIndentation")
    override fun onResume() {
        super.onResume()
        try {
            val className = TGApplicationBase.getAppLifecycleCallbacks()?.lastActivity?.javaClass?.simpleName
            if (!className.isNullOrEmpty() && (className.contains("CameraViewActivity") || className.contains("DeviceViewActivity"))){
                val uuid = deviceItem?.uuid
                if(!uuid.isNullOrEmpty()){
                    // The preference key is the uuid followed by the simple class name and
                    // "_signalLevel". For uuid "abc" that gives
                    // "abcTemperatureHumiditySettingBean_signalLevel", and -1 is used when nothing
                    // is stored.
                    val signalLevel = PreferenceUtil.getInt(this,
                        uuid + TemperatureHumiditySettingBean::class.java.simpleName + "_signalLevel",-1)
                    viewModel?.sendViewIntent(LowPowerHomepageViewIntent.CameraViewActivityResume(signalLevel))
                }
            }
            viewModel?.sendViewIntent(LowPowerHomepageViewIntent.PageResume)
        }catch (e : Exception){}
        viewModel.sendViewIntent(LowPowerHomepageViewIntent.PageResume)
    }

    /**
     * Opens the message list for the device together with the whole device list. The tag is
     * "ai_summary" only when the device has the CLOUD_SERVICE_AI_SUMMARY service and it is
     * purchased; otherwise it is null.
     */
    private fun openMessagePage(dev: DeviceItem?) {
        if (dev == null) return
        val value = dev.findService("CLOUD_SERVICE_AI_SUMMARY")
        var messageTag: String? = null
        if (value != null && value.purchased) {
            messageTag = "ai_summary"
        }
        TGBusiness.getAppModule()
            .goToMessageActivityByType(
                this,
                dev,
                this.deviceItems,
                messageTag,
                null
            )
    }

    /**
     * Warms up the SD card state for playback. It returns without doing anything when the uuid is
     * null or empty, when the device needs a direct dual live connection, or when it is a
     * doorbell.
     */
    private fun prefetchSdCardStateOnce() {
        val uuid = deviceItem?.uuid?.takeIf { it.isNotEmpty() } ?: return
        if (DeviceItemHelper.requiresDirectDualLiveConnection(deviceItem)) {
            return
        }
        if (DeviceItemHelper.isDoorBell(deviceItem)) {
            TGLog.i(
                "LowPowerHomepageActivity",
                "[playback-preconnect] skip doorbell on secondary homepage, uuid=$uuid"
            )
            return
        }
        // A facade already in the registry is reused; a new one is registered so that other
        // screens can find it by uuid.
        val facade = SharedDeviceFacadeRegistry.find(uuid) ?: DeviceFacade(uuid).also {
            SharedDeviceFacadeRegistry.add(it)
        }
        // preConnect is set before any connect attempt, including on a reused facade.
        facade.preConnect = 1
        sdCardPrefetchFacade = facade
        // An already connected facade is queried at once, with no observer.
        if (facade.connected()) {
            requestSdCardState(facade, uuid)
            return
        }

        // SUCCESS triggers the query. FAILED and DISCONNECTED_BY_DEVICE end the prefetch. Every
        // other status is ignored and the observer keeps waiting.
        val observer = Consumer<ConnectStatus> { connectStatus ->
            when (connectStatus.status) {
                Status.SUCCESS -> requestSdCardState(facade, uuid)
                Status.FAILED,
                Status.DISCONNECTED_BY_DEVICE -> {
                    TGLog.w(
                        "LowPowerHomepageActivity",
                        "[sdcard-prefetch] connect failed, uuid=$uuid, status=${connectStatus.status}"
                    )
                    finishSdCardPrefetch()
                }

                else -> Unit
            }
        }
        sdCardPrefetchConnectObserver = observer
        // The observer is registered before connect() is called, so a status reported during the
        // connect is not missed.
        facade.observeConnectStatus(observer)
        facade.connect()
    }

    /**
     * Removes the connect observer first, so a later SUCCESS from a reconnect cannot start a
     * second query on this facade.
     */
    private fun requestSdCardState(facade: DeviceFacade, uuid: String) {
        sdCardPrefetchConnectObserver?.let {
            facade.unObserveConnectStatus(it)
            sdCardPrefetchConnectObserver = null
        }
        // Both outcomes end the prefetch. Only a successful response with data is written to
        // SdCardStatePrefetchCache, and the value is read back from the cache for the log line.
        StorageInstruction(facade).state { resp ->
            val data = resp.data
            if (resp.success && data != null) {
                SdCardStatePrefetchCache.put(uuid, data)
                val cached = SdCardStatePrefetchCache.get(uuid)
                TGLog.i(
                    "LowPowerHomepageActivity",
                    "[sdcard-prefetch] success, " +
                        "uuid=$uuid, responseState=${data.state}, responseTotal=${data.total}, " +
                        "cachedState=${cached?.state}, cachedTotal=${cached?.total}"
                )
                finishSdCardPrefetch()
            } else {
                TGLog.w(
                    "LowPowerHomepageActivity",
                    "[sdcard-prefetch] unresolved, " +
                        "uuid=$uuid, code=${resp.code}, message=${resp.message}, " +
                        "state=${data?.state}, total=${data?.total}, free=${data?.free}; " +
                        "playback will query once"
                )
                finishSdCardPrefetch()
            }
        }
    }

    /**
     * The header is drawn under a transparent status bar with the title bar hidden, so the header
     * is padded at the top by the status bar height.
     */
    private fun setupHeader() {
        setStatusBarColor(Color.TRANSPARENT)
        titleBar.visibility = View.GONE
        setSafeZoneMode(false)
        val statusBarHeight = BarUtils.getStatusBarHeight()

        viewBinding.header.setPadding(0, statusBarHeight, 0, 0)
        viewBinding.goBack.setOnClickListener { finish() }
        // The share button is shown only for a device the user owns, that is, one that is not
        // shared.
        viewBinding.sharedDevice.isVisible = deviceItem != null && !deviceItem!!.isShare

        viewBinding.sharedDevice.setOnClickListener {
            if (deviceItem == null) return@setOnClickListener
            val appModule = TGBusiness.getAppModule()
            appModule.shareDevice(
                this,
                deviceItem!!.id,
                deviceItem!!.uuid
            )
        }
        // Opens device settings with the current device, which may be null, and the fixed argument
        // 1.
        viewBinding.deviceSetting.setOnClickListener {
            val appModule = TGBusiness.getAppModule()
            appModule.jump2DeviceSettingActivity(
                this,
                deviceItem, 1
            )
        }
    }


    /**
     * The click handler is attached only when battery management is supported and the device is
     * present and not shared; in every other case the battery item does nothing.
     */
    private fun setupBattery() {
        if (supportBatteryManage && deviceItem != null && !deviceItem!!.isShare) {
            viewBinding.batterItem.setOnClickListener {
                deviceItem?.let {
                    // Doorbells without an SD card ignore the click. Other devices get a
                    // DeviceSettingsInfo carrying uuid, id and orderId.
                    if (it.let { DeviceItemHelper.isDoorBellNotSdCard(it) }.not()) {
                        val info = DeviceSettingsInfo()
                        info.uuid = deviceItem!!.uuid
                        info.id = deviceItem!!.id
                        info.orderId = deviceItem!!.orderId
                        // AOV devices open AovBatteryManageActivity; all other devices open
                        // BatteryManageActivity.
                        if (DeviceItemHelper.isAovDevice(deviceItem)) {
                            AovBatteryManageActivity.start(this, deviceItem!!, info)
                        } else {
                            BatteryManageActivity.start(this, deviceItem!!, info)
                        }
                    }
                }
            }
        }

    }


    private fun setupListener() {
        // The spm report is sent only when a device is present, but openCameraDevice is called
        // either way.
        viewBinding.liveItem.setOnClickListener {
            deviceItem?.let {
                BadgeHelper.getInstance().reportSpm("subHome_liveVideo", it.uuid)
            }
            val appModule = TGBusiness.getAppModule()
            appModule.openCameraDevice(
                this,
                1,
                deviceItem
            )
        }

        // The container and its text share one listener, so a click on either reports the same
        // events and opens the same page.
        viewBinding.includeLayoutAllMessage.let {
            val onAllMessageClick = View.OnClickListener {
                deviceItem?.let { dev ->
                    BadgeHelper.getInstance().reportSpm(
                        "subHome_allEvents", dev.uuid
                    )
                    UmengEventReporter.getInstance().reportUuidEvent(
                        "message-list-event", "subHome_allEvents",
                        dev.uuid
                    )
                }
                openMessagePage(deviceItem)
            }
            it.allMessageContainer.setOnClickListener(onAllMessageClick)

            it.tvAllMessage.setOnClickListener(onAllMessageClick)
        }

        // 卡号点击
        viewBinding.llStatusLayout.setOnClickListener {
            // The device info dialog is requested only when a card number is known; an empty or
            // null number leaves the click without effect.
            if (viewModel.uiState.value.cardNumber.isNullOrEmpty().not()) {
                viewModel.sendViewIntent(LowPowerHomepageViewIntent.DeviceDialogClick)
            }
        }
        // 布防
        viewBinding.bufangBtn.setOnClickListener {
            // Offline devices get a toast instead of the dialog.
            deviceItem ?: return@setOnClickListener
            if (!deviceItem!!.isOnline) {
                showToast(
                    com.welveto.custom.R.string.tips_device_offline.getResStr()
                )
                return@setOnClickListener
            }
            showBufangDialog()
        }
    }

    private fun setupServiceList() {
        val serviceList = viewBinding.serviceList
        serviceList.adapter = mDeviceServiceAdapter
        // Adds a 15 dp divider with no horizontal margin between service entries.
        serviceList.addItemDecoration(
            DividerItemColorDecoration(serviceList.context, 15.getDp(), marginHorizontal = 0)
        )
    }

    private fun setupEventMessage() {
        val messageList = viewBinding.messageList
        messageList.adapter = mEventAdapter
        // The divider decoration receives the adapter; it is added before the sticky headers.
        messageList.addItemDecoration(
            ConditionalDividerItemDecoration(messageList.context, mEventAdapter, 10.getDp(), Color.WHITE)
        )
        // The group key is the first 11 characters of start_time, so consecutive messages with the
        // same prefix share one sticky header. A null item or start_time returns "", which
        // disables the header for that item.
        val decoration = StickyDecoration.Builder
            .init { position ->
                // 返回空或者""，不开启该组的吸顶
                val messageItemBean = mEventAdapter.getItem(position)
                messageItemBean?.start_time?.substring(0, 11) ?: ""
            }
            .setGroupBackground(Color.WHITE) // 背景色
            .setGroupHeight(30.getDp())  //Item高度
            .setGroupTextColor("#0E1012".getParseColor())  //Item字体颜色
            .setGroupTextSize(12.getDp())  //Item字体大小
            .setTextSideMargin(20.getDp())
            .build()
        messageList.addItemDecoration(decoration)
    }

    /**
     * The title and the positive label follow startProtect: the value 1 selects the chefang
     * strings, any other value the bufang strings.
     */
    private fun showBufangDialog() {
        TGAlertDialog(this)
            .builder(
                com.module.appcommon.R.layout.dialog_custom_style7,
                true,
                false,
                1.0f,
                1.0f
            )
            .setCancelable(false)
            .setTitle(
                if (viewModel.uiState.value.startProtect == 1)
                    com.welveto.custom.R.string.chefang_text
                else
                    com.welveto.custom.R.string.bufang_text
            )
            .setPositiveButton(
                if (viewModel.uiState.value.startProtect == 1)
                    com.welveto.custom.R.string.chefang
                else
                    com.welveto.custom.R.string.bufang
            ) {
                // The loading dialog opens before the intent is sent; it closes only when uiState
                // reports changeBufangEnd as true.
                showLoadingDialog()
                viewModel.sendViewIntent(LowPowerHomepageViewIntent.ChangeBufang)
            }
            .setNegativeButton(com.welveto.custom.R.string.brirolin_cancel, null)
            .show()
    }

    private fun showLoadingDialog() {
        // Not cancelable and without buttons, so only the changeBufangEnd collector can close it.
        loadingProgressDialog = TGAlertDialog(this)
            .builder(
                com.module.appcommon.R.layout.dialog_custom_style8_loading,
                true,
                false,
                1.0f,
                1.0f
            )
            .setCancelable(false)
            .noButtons()
            .setMessage(
                com.welveto.custom.R.string.bufang_changing
            )
            .also {
                it.show()
            }
    }

    override fun onCollectUiEffect() {
        // Toast is the only effect handled; each one is shown as it arrives.
        viewModel.uiEffect.onEach { effect ->
            when (effect) {
                is LowPowerHomepageEffect.Toast -> {
                    showToast(effect.msg)
                }
            }
        }.launchWithLifecycle(lifecycle)
    }

    /**
     * Each field has its own collector, and distinctUntilChanged compares just that field. A view
     * is therefore touched only when its own value changes, and the first emission always applies.
     */
    @SuppressLint("SetTextI18n")
    override fun onCollectUiState() {
        viewModel.uiState
            .distinctUntilChanged { old, new ->
                old.deviceName == new.deviceName
            }.onEach {
                viewBinding.deviceName.text = it.deviceName
            }.launchWithLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new -> old.changeBufangEnd == new.changeBufangEnd }
            .onEach {
                if (it.changeBufangEnd) {
                    loadingProgressDialog?.dismiss()
                    loadingProgressDialog = null
                }
            }
            .launchWithLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new -> old.showBufang == new.showBufang }
            .onEach {
                // The button needs both the showBufang flag and a doorbell device; otherwise it is
                // hidden.
                viewBinding.bufangBtn.isVisible =
                    it.showBufang && DeviceItemHelper.isDoorBell(deviceItem)
            }
            .launchWithLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new -> old.startProtect == new.startProtect }
            .onEach {
                // startProtect 1 gives the bufang text, logo and arrow, the green background and
                // text colour #23904C; any other value gives the chefang text with the gray
                // styling and #17191E.
                viewBinding.bufangText.text =
                    if (it.startProtect == 1)
                        com.welveto.custom.R.string.bufang.getResStr()
                    else com.welveto.custom.R.string.chefang.getResStr()

                viewBinding.bufangLogo.setImageResource(
                    if (it.startProtect == 1)
                        com.welveto.custom.R.drawable.ic_bufang
                    else
                        com.welveto.custom.R.drawable.ic_cancle_bufang
                )
                viewBinding.bufangBtn
                    .setBackgroundResource(
                        if (it.startProtect == 1)
                            com.welveto.custom.R.drawable.green_btn
                        else
                            com.welveto.custom.R.drawable.gray_btn
                    )
                viewBinding.bufangArrow
                    .setImageResource(
                        if (it.startProtect == 1)
                            com.welveto.custom.R.drawable.ic_bufang_arrow
                        else
                            com.welveto.custom.R.drawable.ic_cancel_bufang_arrow
                    )
                viewBinding.bufangText
                    .setTextColor(
                        if (it.startProtect == 1)
                            "#23904C".toColorInt()
                        else
                            "#17191E".toColorInt()
                    )
            }
            .launchWithLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new -> old.deviceType == new.deviceType }
            .onEach {
                viewBinding.deviceType.text = it.deviceType
            }
            .launchWithLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new -> old.cardProvider == new.cardProvider }
            .onEach {
                // A null or blank provider hides both the provider label and its divider.
                val isGone = it.cardProvider.isNullOrBlank()
                viewBinding.cardProvider.isGone = isGone
                viewBinding.cardProviderDivision.isGone = isGone
                viewBinding.cardProvider.text = it.cardProvider
            }
            .launchWithLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new -> old.online == new.online }
            .onEach {
                viewBinding.online.text = if (it.online)
                    com.welveto.custom.R.string.online.getResStr()
                else
                    com.welveto.custom.R.string.offline.getResStr()

                val icon = if (it.online)
                    R.drawable.ic_online
                else
                    R.drawable.ic_offline
                viewBinding.online.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    AppCompatResources.getDrawable(this, icon),
                    null,
                    null,
                    null
                )
            }
            .launchWithLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new -> old.signal == new.signal }
            .onEach {
                // The icon is chosen by range: 80 is strong, 60 ordinary and 30 bad, while 10 or a
                // negative value falls to weak. The text shows the raw number with a percent sign.
                val icon = when {
                    it.signal >= 75 -> R.drawable.ic_signal_strong
                    it.signal in 50..74 -> R.drawable.ic_signal_ordinary
                    it.signal in 25..49 -> R.drawable.ic_signal_bad
                    else -> R.drawable.ic_signal_weak
                }
                viewBinding.signal.text = "${it.signal}%"
                viewBinding.signal.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    AppCompatResources.getDrawable(this, icon),
                    null,
                    null,
                    null
                )
            }
            .launchWithLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new -> old.batteryLevel == new.batteryLevel }
            .onEach {
                viewBinding.batteryView.setText(it.batteryLevel)
            }
            .launchWithLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new -> old.workMode == new.workMode }
            .onEach {
                var power = it.workMode
                // An UNKNOWN mode on a doorbell is replaced by lastProtectStrategy, read from the
                // current state value. Any mode without a match, including UNKNOWN on other
                // devices, shows the generic battery string.
                if (power == WorkMode.UNKNOWN && DeviceItemHelper.isDoorBell(deviceItem)) {
                    power = viewModel.uiState.value.lastProtectStrategy
                }
                viewBinding.batterText.text = when (power) {
                    WorkMode.PERFORMANCE_FIRST -> {
                        com.welveto.custom.R.string.work_mode_performance_first.getResStr()
                    }

                    WorkMode.POWER_SAVING -> {
                        com.welveto.custom.R.string.work_mode_power_saving.getResStr()
                    }

                    WorkMode.SUPER_POWER_SAVING -> {
                        com.welveto.custom.R.string.work_mode_super_power_saving.getResStr()
                    }

                    WorkMode.USER_DEFINED -> {
                        com.welveto.custom.R.string.work_mode_user_defined.getResStr()
                    }

                    WorkMode.MICRO_POWER -> {
                        com.welveto.custom.R.string.work_mode_micro_power.getResStr()
                    }

                    WorkMode.POWER_SUPPLY -> {
                        com.welveto.custom.R.string.work_mode_power_supply.getResStr()
                    }

                    else -> {
                        com.welveto.custom.R.string.battery.getResStr()
                    }
                }
            }
            .launchWithLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new -> old.deviceServices == new.deviceServices }
            .onEach {
                // The service adapter receives the new list only when the list differs from the
                // previous one.
                mDeviceServiceAdapter.submitList(it.deviceServices)
            }
            .launchWithLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new -> old.events == new.events }
            .onEach {
                // The list is shown and the empty view hidden on every change, whatever the size
                // of the new list.
                mEventAdapter.submitList(it.events)
                viewBinding.messageList.visibility = View.VISIBLE
                viewBinding.emptyView.root.visibility = View.GONE
            }
            .launchWithLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new -> old.isLoading == new.isLoading }
            .onEach {
                // Loading follows the isLoading flag through the base class's showLoading and
                // hideLoading.
                if (it.isLoading)
                    showLoading()
                else
                    hideLoading()
            }
            .launchWithLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new ->
                old.deviceInfoDialogShowing == new.deviceInfoDialogShowing
            }
            .onEach {
                // When the flag turns true, the dialog is rebuilt from the current state and then
                // shown; when it turns false, the existing dialog, if any, is dismissed.
                if (it.deviceInfoDialogShowing) {
                    updateDeviceInfoDialog(viewModel.uiState.value)
                    lowPowerDeviceInfoDialog?.show(this)
                } else {
                    lowPowerDeviceInfoDialog?.tryDismiss()
                }
            }
            .launchWithLifecycle(lifecycle)
    }

    /**
     * Builds a new dialog from the given state. The SIM switch option depends on device support,
     * and its action opens SIM settings only when a device is present.
     */
    private fun updateDeviceInfoDialog(uiState: LowPowerHomepageUiState) {
        lowPowerDeviceInfoDialog = LowPowerDeviceInfoDialog(
            status = (
                if (uiState.online) com.welveto.custom.R.string.online
                else com.welveto.custom.R.string.offline
                ).getResStr(),
            signal = "${uiState.signal}%",
            operator = uiState.cardProvider,
            cardNumber = uiState.cardNumber,
            showSimSwitch = DeviceItemHelper.isSupportSimSwitch(deviceItem),
            onSwitch = {
                deviceItem?.let { dsi ->
                    TGBusiness.getAppModule().goToSimSettingActivity(this, dsi)
                }
            }
        ).also {
            // When the dialog disappears, DeviceDialogDismiss is sent so the view model learns
            // that the dialog is gone.
            it.setOnDisappear {
                viewModel.sendViewIntent(LowPowerHomepageViewIntent.DeviceDialogDismiss)
            }
        }
    }

    companion object {

        /**
         * The context defaults to the top activity. The device goes in the intent extra, while the
         * device list is copied into an ArrayList and stored as the "ext_event_devices" global
         * object, which onCreate reads back.
         */
        @JvmStatic
        fun start(
            context: Context = ActivityUtils.getTopActivity(),
            deviceItem: DeviceItem,
            deviceItems: CopyOnWriteArrayList<DeviceItem>
        ) {
            val intent = Intent(
                context,
                LowPowerHomepageActivity::class.java
            ).putExtra("arg_device_item", deviceItem)
            // The list is stored before startActivity so that it is in place when the new
            // activity's onCreate runs.
            TGApplicationBase.getInstance().putOrReplaceGlobalObjectT(
                "ext_event_devices",
                ArrayList(deviceItems)
            )
            context.startActivity(intent)
        }
    }
}
