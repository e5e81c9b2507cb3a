/*
 * Shows a secondary home page for one outdoor security device: header actions, a live-view cover,
 * a horizontal services row, an optional web popup and a sticky-grouped event list. The device
 * comes from the launching intent. The companion start() passes the wider device list through a
 * global object store under ext_event_devices. onCreate sets deviceItem first and then builds the
 * views and listeners, which read it. UI state from OutdoorSecurityHomePageViewModel is collected
 * field by field, so each part of the screen updates only when its own slice of state changes.
 */
package com.ixdevex.icam.feat.device.homepage.outdoor.security

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.gavin.com.library.StickyDecoration
import com.gavin.com.library.listener.GroupListener
import com.zaldefen.view.AutoHeightWebView
import com.ixdevex.icam.core.common.ktx.getDp
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.ixdevex.icam.core.widget.recylerview.DividerItemColorDecoration
import com.ixdevex.icam.feat.device.databinding.ActivityOutdoorSecurityHomepageBinding
import com.ixdevex.icam.feat.device.helper.LayoutHelper
import com.ixdevex.icam.feat.device.helper.WebViewItemHelper
import com.brirolin.base.toolkit.StringUtils
import com.tg.appcommon.android.AbAppUtil
import com.tg.appcommon.android.ImageUtils
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.helper.SpmHelper
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.UmengEventReporter
import com.tg.data.http.entity.IconEntranceBean
import com.tg.data.http.entity.PopWindowBean
import com.tg.message.helper.BadgeHelper
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint
class OutdoorSecurityHomePageActivity :
    Hilt_OutdoorSecurityHomePageActivity<ActivityOutdoorSecurityHomepageBinding, OutdoorSecurityHomePageViewModel>() {

    /**
     * Public because EventAdapter reads it for click routing and service checks. It stays null if
     * the intent carried no device.
     */
    var deviceItem: DeviceItem? = null
    /**
     * Forwarded to the message page. It is an empty list when nothing was stored under
     * ext_event_devices.
     */
    private var deviceItems: ArrayList<DeviceItem>? = null
    private var rootWebView: ViewGroup? = null
    private var webView: AutoHeightWebView? = null
    private var webViewItemHelper = WebViewItemHelper()

    override val viewModel: OutdoorSecurityHomePageViewModel by viewModels()
    override val bindingInflater:
        (LayoutInflater) -> ActivityOutdoorSecurityHomepageBinding =
        ActivityOutdoorSecurityHomepageBinding::inflate

    /**
     * Index of the highlighted event row, or -1 when none. EventAdapter both reads and writes it.
     */
    var currentViewPosition = -1
    /**
     * Lazy, so the adapter is built on first use, when its constructor gets this activity.
     */
    private val mEventAdapter: EventAdapter by lazy { EventAdapter(this) }
    private val mDeviceServiceAdapter by lazy {
        DeviceServiceAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                val item =
                    (adapter.getItem(position) as? IconEntranceBean)
                        ?: return@setOnItemClickListener
                val deviceItem = deviceItem
                // A device with a non-empty foreignServiceHook opens that address in a browser for
                // every service tile. The tile's own url is then not used.
                if (!StringUtils.isEmpty(deviceItem?.foreignServiceHook)) {
                    AbAppUtil.openServeByBrowser(
                        this@OutdoorSecurityHomePageActivity,
                        deviceItem!!.foreignServiceHook
                    )
                    return@setOnItemClickListener
                }
                val url = item.url
                // The SPM info marks the page as opened from the secondary home, and its spm and
                // eventType go along with the cloud service request.
                val serviceSpmInfo = SpmHelper.getServiceSpmInfo(
                    item,
                    deviceItem,
                    SpmHelper.SpmFrom.SECONDARY_HOME
                )
                TGBusiness.getAppModule().openCloudServicePage(
                    this@OutdoorSecurityHomePageActivity,
                    deviceItem,
                    url,
                    serviceSpmInfo.spm,
                    serviceSpmInfo.eventType
                )
            }
        }
    }

    private fun initView() {
        viewBinding.thirtyDaysBannerView.bindDevice(deviceItem)
    }

    /**
     * Shows the popup container on every call. The web view is created and added only once, so
     * later popUpAd emissions reuse it instead of stacking views.
     */
    private fun initWebview(bean: PopWindowBean?) {
        rootWebView = viewBinding.webViewContainer
        rootWebView?.visibility = View.VISIBLE

        if (webView == null) {
            webView = AutoHeightWebView(this)
            webView?.setRadiusDp(20)
            webView?.setMaxHeightDp(200)
            webView?.layoutParams =
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            rootWebView?.addView(webView)
        }
        val url = bean?.content_url
        // With no content_url the container stays visible with the web view empty, and the helper
        // is not configured.
        if (url.isNullOrEmpty()) {
            return
        }
        webViewItemHelper.setContext(this)
        webViewItemHelper.setWebView(webView)
        webViewItemHelper.setWebUrl(url)
        webViewItemHelper.initWeb(true, true, false)
    }

    /**
     * Opens the message list pre-filtered to ai_summary only when the AI summary service has been
     * purchased. Otherwise the tag is null.
     */
    private fun openMessagePage(item: DeviceItem?) {
        if (item == null) {
            return
        }
        val findService = item.findService("CLOUD_SERVICE_AI_SUMMARY")
        val tag =
            if (findService?.purchased == true) {
                "ai_summary"
            } else {
                null
            }
        TGBusiness.getAppModule()
            .goToMessageActivityByType(this, item, deviceItems, tag, null)
    }

    private fun setupAdapter() {
        viewBinding.serviceList.run {
            adapter = mDeviceServiceAdapter
            // horizontal list of services
            addItemDecoration(DividerItemColorDecoration(context, 15.getDp(), orientation = DividerItemDecoration.HORIZONTAL))
        }
        viewBinding.messageList.run {
            adapter = mEventAdapter
            addItemDecoration(DividerItemColorDecoration(context, 10.getDp()))
            // Rows are grouped by the first 11 characters of start_time, so consecutive items
            // sharing that prefix sit under one sticky header. An index without an item gets an
            // empty key.
            addItemDecoration(
                StickyDecoration.Builder.init(
                        GroupListener { i -> mEventAdapter.getItem(i)?.let { it.start_time.substring(0, 11) } ?: ""
                        }
                    )
                    .setGroupBackground(Color.WHITE)
                    .setGroupHeight(30.getDp())
                    .setGroupTextColor(getParseColor("#0E1012"))
                    .setGroupTextSize(12.getDp())
                    .setTextSideMargin(20.getDp())
                    .build()
            )
        }
    }

    /**
     * The status bar is made transparent and the title bar hidden. The header is then padded by
     * the status bar height, so its content starts below the status icons.
     */
    private fun setupHeader() {
        setStatusBarColor(Color.TRANSPARENT)
        titleBar.visibility = View.GONE
        setSafeZoneMode(false)

        viewBinding.header.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        viewBinding.goBack.setOnClickListener { this@OutdoorSecurityHomePageActivity.finish() }
        // The share button is evaluated once here. It shows only for a known device whose isShare
        // is false.
        viewBinding.sharedDevice.visibility =
            if (deviceItem != null && deviceItem?.isShare == false) {
                View.VISIBLE
            } else {
                View.GONE
            }
        viewBinding.sharedDevice.setOnClickListener {
            val device = deviceItem ?: return@setOnClickListener
            TGBusiness.getAppModule().shareDevice(this, device.id, device.uuid)
        }
        viewBinding.deviceSetting.setOnClickListener {
            TGBusiness.getAppModule()
                .jump2DeviceSettingActivity(this, deviceItem, 1)
        }
    }

    private fun setupListener() {
        // The SPM report needs a device, but navigation to the camera page happens on every tap,
        // even when deviceItem is null.
        viewBinding.ivCover.setOnClickListener {
            deviceItem?.let { item ->
                BadgeHelper.getInstance().reportSpm("subHome_liveVideo", item.uuid)
            }
            TGBusiness.getAppModule()
                .goToCameraPage(
                    this@OutdoorSecurityHomePageActivity,
                    deviceItem,
                    1,
                    "",
                    1
                )
        }
        val includeLayoutAllMessage = viewBinding.includeLayoutAllMessage
        // These events are reported on each tap of the all-messages entry.
        val onAllMessageClick = View.OnClickListener {
            deviceItem?.let { item ->
                BadgeHelper.getInstance().reportSpm("subHome_allEvents", item.uuid)
                UmengEventReporter.getInstance()
                    .reportUuidEvent(
                        "message-list-event",
                        "subHome_allEvents",
                        item.uuid
                    )
            }
            openMessagePage(deviceItem)
        }
        // The container and the text inside it share one listener, so a tap on either reports once
        // and opens the message page.
        includeLayoutAllMessage.allMessageContainer.setOnClickListener(onAllMessageClick)
        includeLayoutAllMessage.tvAllMessage.setOnClickListener(onAllMessageClick)
    }

    /**
     * Only toast effects are handled. Each one is collected while the lifecycle allows.
     */
    override fun onCollectUiEffect() {
        viewModel.uiEffect
            .onEach {
                when (it) {
                    is OutdoorSecurityHomepageEffect.Toast -> {
                        showToast(it.msg)
                    }
                }
            }
            .launchWithLifecycle(lifecycle)
    }

    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun onCollectUiState() {
        // Each collector passes a state on only when its own field differs from the last one seen,
        // and the first state always passes.
        viewModel.uiState
            .distinctUntilChanged { old, new -> old.isShowErrorView == new.isShowErrorView }
            .onEach { state ->
                if (state.isShowErrorView) {
                    viewBinding.messageList.visibility = View.GONE
                    viewBinding.emptyView.visibility = View.GONE
                    viewBinding.thirtyDaysBannerView.refreshVisibility()
                } else {
                    // Outside the error state, visibility depends on what the adapter currently
                    // holds, not on state.message. A change in the error flag alone still restores
                    // the right view.
                    if (mEventAdapter.items.isNotEmpty()) {
                        viewBinding.messageList.visibility = View.VISIBLE
                        viewBinding.emptyView.visibility = View.GONE
                    } else {
                        viewBinding.messageList.visibility = View.GONE
                        viewBinding.emptyView.visibility = View.VISIBLE
                    }
                    postMessageListHeight()
                }
            }
            .launchWithLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new -> old.deviceName == new.deviceName }
            .onEach { state ->
                viewBinding.deviceName.text = state.deviceName
            }
            .launchWithLifecycle(lifecycle)

        // A null popUpAd leaves any existing popup as it is. Only a non-null value creates or
        // reloads the web view.
        viewModel.uiState
            .distinctUntilChanged { old, new -> old.popUpAd == new.popUpAd }
            .onEach { state ->
                state.popUpAd?.let {
                    initWebview(it)
                }
            }
            .launchWithLifecycle(lifecycle)


        viewModel.uiState
            .distinctUntilChanged { old, new -> old.deviceServices == new.deviceServices }
            .onEach { state ->
                mDeviceServiceAdapter.submitList(state.deviceServices)
            }
            .launchWithLifecycle(lifecycle)


        viewModel.uiState
            .distinctUntilChanged { old, new -> old.message == new.message }
            .onEach { state ->
                mEventAdapter.submitList(state.message)
                // Visibility follows the new message list directly, and the list's height is then
                // recomputed.
                if (state.message.isNotEmpty()) {
                    viewBinding.messageList.visibility = View.VISIBLE
                    viewBinding.emptyView.visibility = View.GONE
                } else {
                    viewBinding.messageList.visibility = View.GONE
                    viewBinding.emptyView.visibility = View.VISIBLE
                }
                postMessageListHeight()
            }
            .launchWithLifecycle(lifecycle)


        viewModel.uiState
            .distinctUntilChanged { old, new -> old.isLoading == new.isLoading }
            .onEach { state ->
                if (state.isLoading) {
                    showLoading()
                } else {
                    hideLoading()
                }
            }
            .launchWithLifecycle(lifecycle)


        // The cover image is reloaded only when the cover value changes.
        viewModel.uiState
            .distinctUntilChanged { old, new -> old.cover == new.cover }
            .onEach { state ->
                ImageUtils.loadImage(
                    this@OutdoorSecurityHomePageActivity,
                    viewBinding.ivCover,
                    state.cover,
                    false,
                    false
                )
            }
            .launchWithLifecycle(lifecycle)
    }

    /**
     * The two nested posts run the height update behind work already queued and behind work queued
     * during the first turn. The list's new content can then be laid out before LayoutHelper sizes
     * it. The banner's has30DayService flag is passed so the height can take the banner into
     * account.
     */
    private fun postMessageListHeight() {
        viewBinding.messageList.post {
            viewBinding.messageList.post {
                LayoutHelper.setRecyclerViewHeight(
                    viewBinding.messageList,
                    viewBinding.thirtyDaysBannerView.has30DayService
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // From API 33 the typed getParcelableExtra overload is used. Earlier versions use the
        // untyped call, where a non-DeviceItem value becomes null.
        deviceItem =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("arg_device_item", DeviceItem::class.java)
            } else {
                intent.getParcelableExtra<Parcelable>("arg_device_item") as?
                    DeviceItem
            }
        deviceItems =
            TGApplicationBase.getInstance()
                .getGlobalObjectT<ArrayList<DeviceItem>>("ext_event_devices")
                ?: arrayListOf()
        // deviceItem must already be assigned here, because initView, setupHeader and the
        // listeners read it.
        initView()
        setupHeader()
        setupAdapter()
        setupListener()
    }

    companion object {
        const val TAG = "OutdoorSecurityHomePageActivity"

        /**
         * Defaults to the top activity as context. The device goes into the intent, and a copy of
         * the list goes into the global store before startActivity runs.
         */
        @JvmStatic
        fun start(
            context: Context = ActivityUtils.getTopActivity(),
            deviceItem: DeviceItem,
            deviceItems: CopyOnWriteArrayList<DeviceItem>
        ) {
            context.startActivity(
                Intent(context, OutdoorSecurityHomePageActivity::class.java)
                    .putExtra("arg_device_item", deviceItem)
                    .apply {
                        // A copy is stored, so later changes to the caller's list do not affect
                        // what the new page reads in onCreate. A later start() replaces the stored
                        // list.
                        TGApplicationBase.getInstance()
                            .putOrReplaceGlobalObjectT(
                                "ext_event_devices",
                                ArrayList(deviceItems)
                            )
                    }
            )
        }
    }
}
