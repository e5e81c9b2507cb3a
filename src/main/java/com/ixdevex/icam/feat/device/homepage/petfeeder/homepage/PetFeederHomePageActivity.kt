/*
 * Shows a pet feeder's secondary home page: header actions, feeding totals and next feed time, a
 * leftover-food status chip, highlight videos, message tags and recent events. The companion start
 * puts the device in the intent and the device list in an application-wide object store, and
 * onCreate reads both back before wiring the header, the lists, the click handlers and the first
 * food view. The view model's uiState is collected as many separate flows, each filtered by
 * distinctUntilChanged on one field so that only its part of the screen is redrawn, while uiEffect
 * carries one-shot toasts and navigation. The leftover chip and the leftover dialogs share one
 * preference key: once the newest leftover record's id is stored, the chip gives way to the
 * schedule icon.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.activity.viewModels
import com.welveto.custom.R
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.drake.spannable.addSpan
import com.drake.spannable.span.ColorSpan
import com.gavin.com.library.StickyDecoration
import com.zaldefen.view.AutoHeightWebView
import com.ixdevex.icam.core.base.app.AppActivity
import com.ixdevex.icam.core.common.ktx.getDp
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.ixdevex.icam.core.widget.recylerview.DividerItemColorDecoration
import com.ixdevex.icam.feat.device.databinding.ActivityPetFeederHomepageBinding
import com.ixdevex.icam.feat.device.helper.LayoutHelper
import com.ixdevex.icam.feat.device.helper.WebViewItemHelper
import com.ixdevex.icam.feat.device_feed.timingtask.FeedTimingTasksActivity
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.feature.device.query.DevicePermissionManager
import com.tencent.cos.xml.utils.SharePreferenceUtils
import com.tg.appcommon.android.AbAppUtil
import com.tg.appcommon.android.ImageUtils
import com.tg.appcommon.android.TGAlertDialog
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.android.TGLog
import com.tg.appcommon.helper.SpmHelper
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.helper.UmengEventReporter
import com.tg.data.http.entity.IconEntranceBean
import com.tg.data.http.entity.PopWindowBean
import com.tg.message.helper.BadgeHelper
import dagger.hilt.android.AndroidEntryPoint
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

/**
 * Hilt generates the Hilt_PetFeederHomePageActivity base class and injects through it, so the
 * viewModels() delegate below gets its view model from Hilt.
 */
@AndroidEntryPoint
class PetFeederHomePageActivity :
    Hilt_PetFeederHomePageActivity<ActivityPetFeederHomepageBinding, PetFeederHomePageViewModel>() {

    companion object {
        /**
         * Preference key that holds the id of the last leftover record whose dialog was opened
         * from the chip; both the chip's click handler and initFoodView compare it with
         * uiState.lastLeftOver.id.
         */
        const val LEFTOVER_KEY = "LEFTOVER_KEY"
        const val TAG = "PetFeederHomePageActivity"

        /**
         * The single device travels as a parcelable extra, but the list goes into the global
         * object store under "ext_event_devices" as a fresh ArrayList copy, and onCreate reads it
         * back from there; the default context is the current top activity.
         */
        @JvmStatic
        fun start(
            context: Context = ActivityUtils.getTopActivity(),
            deviceItem: DeviceItem,
            deviceItems: CopyOnWriteArrayList<DeviceItem>
        ) {
            val mIntent = Intent(context, PetFeederHomePageActivity::class.java)
            mIntent.putExtra("arg_device_item", deviceItem)
            // putOrReplace means each call overwrites the stored list, so the page opened most
            // recently determines what deviceItems holds.
            TGApplicationBase.getInstance()
                .putOrReplaceGlobalObjectT("ext_event_devices", ArrayList(deviceItems))
            context.startActivity(mIntent)
        }
    }

    override val viewModel: PetFeederHomePageViewModel by viewModels()
    override val bindingInflater: (LayoutInflater) -> ActivityPetFeederHomepageBinding
        get() = ActivityPetFeederHomepageBinding::inflate

    /**
     * Read from the intent in onCreate and null when the extra is missing or is not a DeviceItem;
     * most handlers then skip their work or pass the null on.
     */
    var deviceItem: DeviceItem? = null
    /**
     * Never null after onCreate, which falls back to an empty list when nothing is stored.
     */
    private var deviceItems: ArrayList<DeviceItem>? = null
    var index: Int = 0
    private var rootWebView: ViewGroup? = null
    private var webView: AutoHeightWebView? = null
    private var webViewItemHelper = WebViewItemHelper()
    var currentViewPosition = -1

    /**
     * The adapters are lazy, so each one is built the first time setupAdapter attaches it to its
     * RecyclerView.
     */
    private val mEventAdapter: PetFeederEventAdapter by lazy { PetFeederEventAdapter(this) }
    private val mDeviceServiceAdapter: PetFeederServiceAdapter by lazy {
        PetFeederServiceAdapter().apply {
            // The click listener is attached while the adapter is created, so it reads the
            // deviceItem field at click time rather than its value at creation.
            setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, _: View, position: Int ->
                val item: IconEntranceBean? = adapter.getItem(position) as IconEntranceBean?
                if (item == null) return@setOnItemClickListener
                // A non-empty foreignServiceHook on the device takes precedence: it opens in the
                // browser whichever item was tapped, and the item's own url is ignored.
                if (!StringUtils.isEmpty(deviceItem?.foreignServiceHook)) {
                    AbAppUtil.openServeByBrowser(
                        this@PetFeederHomePageActivity, deviceItem!!.foreignServiceHook
                    )
                    return@setOnItemClickListener
                }
                val url = item.url
                // The SPM info is built from the tapped item and tagged SECONDARY_HOME, and its
                // spm and event type are passed to the cloud service page with the item's url.
                val serviceSpmInfo = SpmHelper.getServiceSpmInfo(
                    item, deviceItem, SpmHelper.SpmFrom.SECONDARY_HOME
                )
                TGBusiness.getAppModule().openCloudServicePage(
                    this@PetFeederHomePageActivity, deviceItem, url, serviceSpmInfo.spm,
                    serviceSpmInfo.eventType
                )
            }
        }
    }
    private val mHighlightAdapter: PetFeederHighlightAdapter by lazy {
        PetFeederHighlightAdapter(this)
    }
    private val mMessageTagAdapter: PetFeederMessageTagAdapter by lazy {
        PetFeederMessageTagAdapter(this)
    }

    /**
     * Makes the status bar transparent and hides the title bar, then pads the custom header by the
     * status bar height so its content starts below the system bar.
     */
    private fun setupHeader() {
        setStatusBarColor(Color.TRANSPARENT)
        titleBar.visibility = View.GONE
        setSafeZoneMode(false)

        val statusBarHeight = BarUtils.getStatusBarHeight()
        viewBinding.header.setPadding(0, statusBarHeight, 0, 0)

        // Maps the selected message tag to a cloud service key; with no selected tag or an unknown
        // one the key is "", and that empty key is still passed on to openServiceByMessage.
        viewBinding.errorBtn.setOnClickListener {
            val list = viewModel.uiState.value.messageTags
            // findLast means that if several tags report isSelected, the one latest in list order
            // decides the service.
            val selected = list.findLast { it.isSelected }
            val keyString = when (selected?.tag ?: "") {
                "animal_recognition" -> "CLOUD_SERVICE_ANIMAL_RECOGNITION"
                "outdoor_security" -> "CLOUD_SERVICE_OUTDOOR_SECURITY"
                "ai-scene" -> "CLOUD_SERVICE_AI_MARKET"
                "ai_summary" -> "CLOUD_SERVICE_AI_SUMMARY"
                else -> ""
            }
            var device: DeviceItem? = deviceItem
            // Without a current device, use the first listed device that has the service
            if (device == null && deviceItems != null && !TextUtils.isEmpty(keyString)) {
                // find returns the first device in deviceItems order whose findService for the key
                // is non-null.
                val value = deviceItems!!.find { it.findService(keyString) != null }
                if (value == null) {
                    SpmHelper.openServiceByMessage(this@PetFeederHomePageActivity, device!!, keyString)
                    return@setOnClickListener
                } else {
                    device = value
                }
            }
            SpmHelper.openServiceByMessage(this@PetFeederHomePageActivity, device!!, keyString)
        }

        viewBinding.goBack.setOnClickListener {
            finish()
        }
        // The share button is shown only for a device the user owns, meaning one that is not
        // itself shared, and it is hidden when no device was passed in.
        viewBinding.sharedDevice.visibility =
            if (deviceItem != null && !deviceItem!!.isShare) View.VISIBLE else View.GONE
        viewBinding.sharedDevice.setOnClickListener {
            if (deviceItem == null) return@setOnClickListener
            TGBusiness.getAppModule().shareDevice(
                this,
                deviceItem!!.id,
                deviceItem!!.uuid
            )
        }
        viewBinding.deviceSetting.setOnClickListener {
            TGBusiness.getAppModule().jump2DeviceSettingActivity(this, deviceItem, 1)
        }
    }

    /**
     * Attaches each adapter to its list with a colored divider decoration: 15dp for the service
     * list and 10dp for the other lists.
     */
    private fun setupAdapter() {
        viewBinding.serviceList.run {
            adapter = mDeviceServiceAdapter
            addItemDecoration(DividerItemColorDecoration(context, getDp(15)))
        }
        viewBinding.messageList.run {
            adapter = mEventAdapter
            addItemDecoration(DividerItemColorDecoration(context, getDp(10)))
            // Groups events by the date part of their start time
            val stickyDecoration = StickyDecoration.Builder
                .init { position ->
                    val groupName = mEventAdapter.getItem(position)?.let {
                        // The group key is the first 11 characters of start_time, and consecutive
                        // events with equal keys share one sticky header.
                        return@let it.start_time.substring(0, 11)
                    }
                    // A missing item gives an empty group name.
                    return@init groupName ?: ""
                }
                .setGroupBackground(Color.WHITE)
                .setGroupHeight(getDp(30))
                .setGroupTextColor(getParseColor("#0E1012"))
                .setGroupTextSize(getDp(12))
                .setTextSideMargin(getDp(20))
                .build()
            addItemDecoration(stickyDecoration)
        }
        viewBinding.rvHighlight.run {
            adapter = mHighlightAdapter
            addItemDecoration(DividerItemColorDecoration(context, getDp(10)))
        }
        viewBinding.rvFeedTag.run {
            adapter = mMessageTagAdapter
            addItemDecoration(
                DividerItemColorDecoration(
                    context, getDp(10)
                )
            )
        }
    }

    /**
     * The handlers read deviceItem and uiState.value when tapped, so they see the latest state;
     * only serviceSpmInfo below is computed once, while setupListener runs.
     */
    private fun setupListener() {
        // The total feed amount and today's feed title open the same feed records page.
        val viewList = listOf(viewBinding.tvTotalFeedAmount, viewBinding.tvTodayFeedTitle)
        viewBinding.ivCover.setOnClickListener {
            deviceItem?.let { BadgeHelper.getInstance().reportSpm("subHome_liveVideo", it.uuid) }
            TGBusiness.getAppModule().goToCameraPage(
                this@PetFeederHomePageActivity, deviceItem, 1, "", 1
            )
        }
        // Without a purchased AI summary service, offers activation. With it, a stored id equal to
        // the newest leftover id means that record was already seen, so the generic OPEN dialog
        // appears. Otherwise the id is stored, the matching enough or not-enough dialog is shown
        // and the chip is swapped for the schedule icon, the same end state initFoodView draws
        // once the ids match.
        viewBinding.leftStatus.setOnClickListener {
            val service = deviceItem?.findService("CLOUD_SERVICE_AI_SUMMARY")
            if (service == null || !service.purchased) {
                showActivateDialog(AiSummaryServiceState.NOT_OPEN)
                return@setOnClickListener
            }
            val value = SharePreferenceUtils.instance(this@PetFeederHomePageActivity).getValue(
                LEFTOVER_KEY
            )
            val food = viewModel.uiState.value.lastLeftOver
            // A null stored value never matches, and a null lastLeftOver makes food?.id null, so
            // both cases fall through to the let below.
            if (value != null && value == food?.id) {
                showActivateDialog(AiSummaryServiceState.OPEN)
                return@setOnClickListener
            }
            food?.let {
                SharePreferenceUtils.instance(this@PetFeederHomePageActivity).updateValue(LEFTOVER_KEY, it.id)
                // equals on a nullable String returns false for a null tag, so a record without a
                // tag is treated as enough food.
                if (it.tag?.tag.equals("leftover_insufficient")) {
                    showActivateDialog(AiSummaryServiceState.OPEN_FOOD_NOT_ENOUGH)
                } else {
                    showActivateDialog(AiSummaryServiceState.OPEN_FOOD_ENOUGH)
                }

                viewBinding.appCompatImageView3.setImageResource(R.mipmap.ic_feed_schedule)
                viewBinding.appCompatImageView3.visibility = View.VISIBLE
                viewBinding.leftStatus.visibility = View.GONE
            } ?: showActivateDialog(AiSummaryServiceState.OPEN)
        }
        viewBinding.appCompatImageView3.setOnClickListener {
            showActivateDialog(AiSummaryServiceState.OPEN)
        }
        // Reports the tap to both analytics helpers, stores a per-device flag in the
        // "feed_now_prefs" preferences, then opens the camera page.
        viewBinding.layoutFeedNow.setOnClickListener {
            deviceItem?.let { device ->
                BadgeHelper.getInstance().reportSpm("pet_subHome_feedNow", device.uuid)
                com.tg.data.helper.UmengEventReporter.getInstance().reportUuidEvent(
                    "device-feeder-event", "pet_subHome_feedNow", device.uuid
                )
            }
            // Remember that "Feed now" was tapped for this device
            getSharedPreferences("feed_now_prefs", MODE_PRIVATE).edit()
                .putBoolean("EXT_FEED_NOW_${deviceItem?.uuid}", true)
                .apply()
            TGBusiness.getAppModule().goToCameraPage(
                this,
                deviceItem, 1,
                getResStr(R.string.text_map_drive_car),
                1
            )
        }
        viewBinding.layoutFeedPlan.setOnClickListener {
            // Block the feed plan when the device has an explicit permission record without device setting rights
            val device = deviceItem
            // All three conditions must hold before the tap is blocked, so a device with no
            // explicit permission record is always allowed through.
            if (device != null
                && DevicePermissionManager.hasExplicitPermissionRecord(device)
                && !DevicePermissionManager.canDeviceSetting(device)) {
                TGLog.i("DevicePermission", "[click-blocked] pet feeder feed plan uuid=${device.uuid}, deviceSetting=false")
                showToast(getResStr(R.string.device_share_no_permission))
                return@setOnClickListener
            }
            deviceItem?.let { device ->
                BadgeHelper.getInstance().reportSpm("pet_subHome_feedingPlan", device.uuid)
                com.tg.data.helper.UmengEventReporter.getInstance().reportUuidEvent(
                    "device-feeder-event", "pet_subHome_feedingPlan", device.uuid
                )
            }
            // The view model answers this intent with a NavFeedPlan effect, which
            // onCollectUiEffect turns into the navigation to FeedTimingTasksActivity.
            viewModel.sendViewIntent(PetFeederHomepageViewIntent.FeedPlanClick)
        }
        viewList.forEach {
            it.setOnClickListener {
                deviceItem?.let { device ->
                    BadgeHelper.getInstance().reportSpm("pet_subHome_feedingHistory", device.uuid)
                    com.tg.data.helper.UmengEventReporter.getInstance().reportUuidEvent(
                        "device-feeder-event", "pet_subHome_feedingHistory", device.uuid
                    )
                }
                TGBusiness.getAppModule().launchFeedRecords(this@PetFeederHomePageActivity, deviceItem)
            }
        }
        // Computed once from the deviceItem set in onCreate and shared by the two highlight click
        // handlers below.
        val serviceSpmInfo = SpmHelper.getServiceSpmInfo(
            "CLOUD_SERVICE_HIGHLIGHT",
            "CLOUD_SERVICE_HIGHLIGHT",
            deviceItem,
            SpmHelper.SpmFrom.SECONDARY_HOME
        )
        // Taps are ignored while the service is activated and either has highlights or has not
        // expired. Taps still act when it is not activated, or when it is activated and expired
        // with no highlights, for example by opening the service page.
        viewBinding.layoutHighlightDefault.setOnClickListener {
            val highlightStatus = viewModel.uiState.value.highlightStatus
            if (highlightStatus.exists && highlightStatus.isActivated) {
                if (highlightStatus.highlights.isNotEmpty() || !highlightStatus.isExpired) return@setOnClickListener
            }
            var url = ""
            if (deviceItem != null) {
                // The url stays "" when there is no device, no highlight service, or an empty
                // service url, and then the tap does nothing.
                url = deviceItem!!.findService("CLOUD_SERVICE_HIGHLIGHT")?.url?.takeIf { it.isNotEmpty() } ?: ""
            }
            if (url.isNotEmpty()) {
                TGBusiness.getAppModule().openCloudServicePage(
                    this,
                    deviceItem, url, serviceSpmInfo.spm, serviceSpmInfo.eventType
                )
            }
        }

        viewBinding.tvHighlightMore.setOnClickListener {
            if (deviceItem == null) return@setOnClickListener
            // The "more" link opens the url held in the UI state, not the service url, and does
            // nothing while that url is empty.
            val highlightVideoUrl = viewModel.uiState.value.highlightVideoUrl
            if (highlightVideoUrl.isNotEmpty())
                TGBusiness.getAppModule().openCloudServicePage(
                    this,
                    deviceItem, highlightVideoUrl, serviceSpmInfo.spm, serviceSpmInfo.eventType
                )
        }

        // The container and its text share one listener, so a tap on either reports the event and
        // opens the message page.
        viewBinding.includeLayoutAllMessage.run {
            val onAllMessageClick = View.OnClickListener {
                deviceItem?.let { device ->
                    BadgeHelper.getInstance().reportSpm("subHome_allEvents", device.uuid)
                    com.tg.data.helper.UmengEventReporter.getInstance().reportUuidEvent(
                        "message-list-event", "subHome_allEvents", device.uuid
                    )
                }
                // openMessagePage returns at once for a null device, so with no device the tap is
                // only a no-op after reporting.
                openMessagePage(this@PetFeederHomePageActivity.deviceItem)
            }
            allMessageContainer.setOnClickListener(onAllMessageClick)
            tvAllMessage.setOnClickListener(onAllMessageClick)
        }
    }

    /**
     * Each block below watches one field through distinctUntilChanged, so an update that changes
     * only other fields does not rerun it; all of them are launched through launchWithLifecycle.
     */
    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    override fun onCollectUiState() {
        viewModel.uiState.distinctUntilChanged { old, new ->
            old.deviceName == new.deviceName
        }.onEach {
            viewBinding.deviceName.text = it.deviceName
        }.launchWithLifecycle(lifecycle)
        // Reruns only when the error flag or the pattern of selected tags changes; changes to tag
        // content alone do not trigger it.
        viewModel.uiState.distinctUntilChanged { old, new ->
            old.isShowErrorView == new.isShowErrorView
                    && old.messageTags.map { it.isSelected } == new.messageTags.map { it.isSelected }
        }.onEach { uiState ->
            viewBinding.errorLockService.visibility =
                if (uiState.isShowErrorView) View.VISIBLE else View.GONE

            // The error view hides the message list, the empty view and the banner. Otherwise the
            // list or the empty view is chosen from the items the adapter currently holds.
            if (uiState.isShowErrorView) {
                viewBinding.messageList.visibility = View.GONE
                viewBinding.emptyView.visibility = View.GONE
                viewBinding.thirtyDaysBannerView.visibility = View.GONE
            } else {
                if (mEventAdapter.items.isNotEmpty()) {
                    viewBinding.messageList.visibility = View.VISIBLE
                    viewBinding.emptyView.visibility = View.GONE
                } else {
                    viewBinding.messageList.visibility = View.GONE
                    viewBinding.emptyView.visibility = View.VISIBLE
                    TGLog.d(TAG, "show EmptyView 1")
                }
                // Posted twice on the list's queue so that LayoutHelper sizes the list after
                // pending layout work; whether the thirty-day banner has the service is passed in
                // as well.
                viewBinding.messageList.post {
                    viewBinding.messageList.post {
                        LayoutHelper.setRecyclerViewHeight(
                            viewBinding.messageList, viewBinding.thirtyDaysBannerView.has30DayService
                        )
                    }
                }
            }
        }.launchWithLifecycle(lifecycle)
        viewModel.uiState.distinctUntilChanged { old, new ->
            old.title == new.title
        }.onEach {
            viewBinding.errorTitle.text = it.title
        }.launchWithLifecycle(lifecycle)
        viewModel.uiState.distinctUntilChanged { old, new ->
            old.content == new.content
        }.onEach {
            viewBinding.errorDesc.text = it.content
        }.launchWithLifecycle(lifecycle)
        viewModel.uiState.distinctUntilChanged { old, new ->
            old.buttonText == new.buttonText
        }.onEach {
            viewBinding.errorBtn.text = it.buttonText
        }.launchWithLifecycle(lifecycle)

        // Only a non-null popUpAd reaches initWebview, so when it turns null the container and any
        // webview already shown are left as they are.
        viewModel.uiState.distinctUntilChanged { old, new ->
            old.popUpAd == new.popUpAd
        }.onEach {
            it.popUpAd?.let { popUpAd -> initWebview(popUpAd) }
        }.launchWithLifecycle(lifecycle)
        viewModel.uiState.distinctUntilChanged { old, new ->
            old.deviceServices == new.deviceServices
        }.onEach {
            mDeviceServiceAdapter.submitList(it.deviceServices)
        }.launchWithLifecycle(lifecycle)
        // After submitting the new events, list or empty view is chosen from the new message list
        // itself, then the height is set again with the same double post.
        viewModel.uiState.distinctUntilChanged { old, new ->
            old.message == new.message
        }.onEach {
            mEventAdapter.submitList(it.message)
            if (it.message.isNotEmpty()) {
                viewBinding.messageList.visibility = View.VISIBLE
                viewBinding.emptyView.visibility = View.GONE
            } else {
                viewBinding.messageList.visibility = View.GONE
                viewBinding.emptyView.visibility = View.VISIBLE
                TGLog.d(TAG, "show EmptyView 2")
            }

            viewBinding.messageList.post {
                viewBinding.messageList.post {
                    LayoutHelper.setRecyclerViewHeight(
                        viewBinding.messageList, viewBinding.thirtyDaysBannerView.has30DayService
                    )
                }
            }
        }.launchWithLifecycle(lifecycle)
        viewModel.uiState.distinctUntilChanged { old, new ->
            old.isLoading == new.isLoading
        }.onEach {
            // The loading overlay follows isLoading, shown while it is true and hidden otherwise.
            if (it.isLoading) {
                showLoading()
            } else {
                hideLoading()
            }
        }.launchWithLifecycle(lifecycle)
        viewModel.uiState.distinctUntilChanged { old, new ->
            old.cover == new.cover
        }.onEach {
            ImageUtils.loadImage(this, viewBinding.ivCover, it.cover, false, false)
        }.launchWithLifecycle(lifecycle)
        viewModel.uiState.distinctUntilChanged { old, new ->
            old.totalFeedAmount == new.totalFeedAmount
        }.onEach {
            // An empty amount is drawn as a dash, so "" gives "- " followed by the unit, and "120"
            // gives "120 " followed by the unit.
            viewBinding.tvTotalFeedAmount.text =
                "${if (it.totalFeedAmount.isEmpty()) "-" else it.totalFeedAmount} ${getResStr(R.string.text_number_unit)}"
        }.launchWithLifecycle(lifecycle)
        viewModel.uiState.distinctUntilChanged { old, new ->
            old.lastLeftOver == new.lastLeftOver
        }.onEach {
            // Only a non-null leftover record redraws the chip, and the AI summary service is
            // looked up again on each change; a record that becomes null leaves the chip as it
            // was.
            if (it.lastLeftOver != null) {
                initFoodView(deviceItem?.findService("CLOUD_SERVICE_AI_SUMMARY"))
            }
        }.launchWithLifecycle(lifecycle)
        viewModel.uiState.distinctUntilChanged { old, new ->
            old.nextFeedTimeData == new.nextFeedTimeData
        }.onEach {
            // addSpan appends the amount line to the day and time, and only that appended part is
            // grey, bold and 11dp, since the size span's second argument makes it
            // density-independent.
            viewBinding.tvNextFeedTime.text =
                "${it.nextFeedTimeData.nextDayOfWeek} ${it.nextFeedTimeData.nextFeedTime} ".addSpan(
                    "\n${it.nextFeedTimeData.nextFeedAmount} ${getResStr(R.string.text_number_unit)}",
                    listOf(ColorSpan("#5E5E5E"), AbsoluteSizeSpan(11, true), StyleSpan(Typeface.BOLD))
                )
        }.launchWithLifecycle(lifecycle)

        // Starts with the activation prompt and its bold link. No service hides the whole section.
        // Not activated shows the default card with the prompt. Activated with highlights shows
        // the list, expired or not. Activated with no highlights shows the prompt card when
        // expired, and the "video generated" card otherwise.
        viewModel.uiState.distinctUntilChanged { old, new ->
            old.highlightStatus == new.highlightStatus
        }.onEach {
            val highlightStatus = it.highlightStatus
            var isShowContent = true
            var contentText: CharSequence? = null

            val desc1 = getString(R.string.text_activate_video_service)
            val desc2 = " ${getString(R.string.text_activate_now)}>"
            contentText = desc1.addSpan(
                desc2, listOf(ColorSpan(Color.RED), StyleSpan(Typeface.BOLD))
            )
            if (!highlightStatus.exists) {
                viewBinding.layoutHighlight.visibility = View.GONE
                isShowContent = false
                contentText = null
            } else {
                if (highlightStatus.isActivated) {
                    if (highlightStatus.isExpired) {
                        if (highlightStatus.highlights.isNotEmpty()) {
                            mHighlightAdapter.submitList(highlightStatus.highlights)
                            // The extra notifyDataSetChanged forces a rebind in the expired case
                            // even when the submitted list equals the current one.
                            mHighlightAdapter.notifyDataSetChanged()
                            contentText = null
                        } else {
                            isShowContent = false
                        }
                    } else {
                        if (highlightStatus.highlights.isNotEmpty()) {
                            mHighlightAdapter.submitList(highlightStatus.highlights)
                            contentText = null
                        } else {
                            contentText = getString(R.string.text_video_generated)
                            isShowContent = false
                        }
                    }
                } else {
                    isShowContent = false
                }
            }
            viewBinding.rvHighlight.visibility = if (isShowContent) View.VISIBLE else View.GONE
            viewBinding.layoutHighlightDefault.visibility = if (isShowContent) View.GONE else View.VISIBLE
            // The default card is clickable only while it is shown, which lets its click handler
            // above take over.
            viewBinding.layoutHighlightDefault.isClickable = !isShowContent
            // The text is only set when the default card is shown; in the no-service case
            // contentText is null, but the whole section is hidden anyway.
            if (!isShowContent) viewBinding.tvHighlightDefaultContent.text = contentText
        }.launchWithLifecycle(lifecycle)
        viewModel.uiState.distinctUntilChanged { old, new ->
            old.messageTags == new.messageTags
        }.onEach {
            // The tag row is hidden when there are no tags, and the adapter still receives the
            // empty list.
            viewBinding.rvFeedTag.visibility = if (it.messageTags.isNotEmpty()) View.VISIBLE else View.GONE
            mMessageTagAdapter.submitList(it.messageTags)
        }.launchWithLifecycle(lifecycle)
    }

    /**
     * Creates the webview once with 20dp corners and a 200dp height cap and adds it to the
     * container. Each later ad reuses it, and the helper reloads it only when content_url is
     * non-empty.
     */
    private fun initWebview(popUpAd: PopWindowBean) {
        rootWebView = viewBinding.webViewContainer
        if (rootWebView != null) {
            rootWebView!!.visibility = View.VISIBLE
            if (webView == null) {
                webView = AutoHeightWebView(this)
                webView!!.setRadiusDp(20)
                webView!!.setMaxHeightDp(200)
                webView!!.layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                rootWebView!!.addView(webView)
            }
        }
        if (!popUpAd.content_url.isNullOrEmpty()) {
            webViewItemHelper.setContext(this)
            webViewItemHelper.setWebView(webView)
            webViewItemHelper.setWebUrl(popUpAd.content_url)
            webViewItemHelper.initWeb(true, true, false)
        }
    }

    override fun onCollectUiEffect() {
        // Toast effects show their message, and NavFeedPlan opens the feeding schedule with the
        // device and feed config the effect carries.
        viewModel.uiEffect.onEach {
            when (it) {
                is PetFeederHomepageEffect.Toast -> showToast(it.msg)
                is PetFeederHomepageEffect.NavFeedPlan -> {
                    FeedTimingTasksActivity.start(deviceItem = it.deviceItem, feedConfig = it.feedConfig)
                }
            }
        }.launchWithLifecycle(lifecycle)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Android 13 and later use the typed getParcelableExtra; older versions use the untyped
        // overload with a safe cast, so a wrong type gives null instead of throwing.
        deviceItem = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(
                "arg_device_item", DeviceItem::class.java
            )
        } else {
            intent.getParcelableExtra<Parcelable>(
                "arg_device_item"
            ) as? DeviceItem
        }
        // Reads the list that start stored globally, falling back to an empty list when none was
        // stored.
        deviceItems = TGApplicationBase.getInstance()
            .getGlobalObjectT("ext_event_devices") as ArrayList<DeviceItem>?
            ?: arrayListOf()

        // This order matters: deviceItem must be set before setupHeader decides whether the share
        // button is visible, and before setupListener captures serviceSpmInfo.
        setupHeader()
        setupAdapter()
        setupListener()
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Repeats the error and empty logic from onCollectUiState against the current state, so
        // coming back to the page sets the list visibility and height again.
        if (viewModel.uiState.value.isShowErrorView) {
            viewBinding.messageList.visibility = View.GONE
            viewBinding.emptyView.visibility = View.GONE
            viewBinding.thirtyDaysBannerView.visibility = View.GONE
        } else {
            if (mEventAdapter.items.isNotEmpty()) {
                viewBinding.messageList.visibility = View.VISIBLE
                viewBinding.emptyView.visibility = View.GONE
            } else {
                viewBinding.messageList.visibility = View.GONE
                viewBinding.emptyView.visibility = View.VISIBLE
                TGLog.d(TAG, "show EmptyView 1")
            }
            viewBinding.messageList.post {
                viewBinding.messageList.post {
                    LayoutHelper.setRecyclerViewHeight(
                        viewBinding.messageList, viewBinding.thirtyDaysBannerView.has30DayService
                    )
                }
            }
        }
    }

    /**
     * Binds the thirty-day banner to the device, hides the feed block for devices
     * DeviceItemHelper.isC19TeasePet matches, and draws the first leftover chip.
     */
    private fun initView() {
        viewBinding.thirtyDaysBannerView.bindDevice(deviceItem)
        viewBinding.layoutFeed.visibility =
            if (!DeviceItemHelper.isC19TeasePet(deviceItem)) View.VISIBLE else View.GONE
        initFoodView(deviceItem?.findService("CLOUD_SERVICE_AI_SUMMARY"))
    }

    /**
     * Without a purchased AI summary service, shows the "food status" chip that the click handler
     * turns into an activation dialog. With one, a stored id equal to the newest leftover id, or
     * no record at all, shows the schedule icon; otherwise a "leftover_insufficient" tag gives the
     * not-enough chip and any other tag gives the enough chip.
     */
    private fun initFoodView(aiSummaryService: IconEntranceBean?) {
        if (aiSummaryService?.purchased == true) {
            val value =
                SharePreferenceUtils.instance(this@PetFeederHomePageActivity).getValue(
                    LEFTOVER_KEY
                )
            val food = viewModel.uiState.value.lastLeftOver
            if (value != null && value == food?.id) {
                viewBinding.appCompatImageView3.setImageResource(R.mipmap.ic_feed_schedule)
                viewBinding.appCompatImageView3.visibility = View.VISIBLE
                viewBinding.leftStatus.visibility = View.GONE
            } else {
                if (food == null) {
                    viewBinding.appCompatImageView3.setImageResource(R.mipmap.ic_feed_schedule)
                    viewBinding.appCompatImageView3.visibility = View.VISIBLE
                    viewBinding.leftStatus.visibility = View.GONE
                    return
                }

                if (food.tag?.tag.equals("leftover_insufficient")) {
                    viewBinding.appCompatImageView3.visibility = View.GONE
                    viewBinding.leftStatus.visibility = View.VISIBLE

                    viewBinding.leftStatusIcon.setImageResource(R.drawable.ic_left_not_enough)
                    viewBinding.leftStatusDesc.text = getResStr(R.string.food_not_enough)
                    viewBinding.leftStatusDesc.setTextColor(Color.parseColor("#F35D4B"))
                } else {
                    viewBinding.appCompatImageView3.visibility = View.GONE
                    viewBinding.leftStatus.visibility = View.VISIBLE
                    viewBinding.leftStatusIcon.setImageResource(R.drawable.ic_left_normal)
                    viewBinding.leftStatusDesc.text = getResStr(R.string.food_enough)
                    viewBinding.leftStatusDesc.setTextColor(Color.parseColor("#4FCC60"))
                }
            }
        } else {
            viewBinding.leftStatusIcon.setImageResource(R.drawable.ic_left_not_open)
            viewBinding.leftStatusDesc.text = getResStr(R.string.food_status)
            viewBinding.leftStatusDesc.setTextColor(Color.parseColor("#53ABEF"))

            viewBinding.appCompatImageView3.visibility = View.GONE
            viewBinding.leftStatus.visibility = View.VISIBLE
        }
    }

    /**
     * Opens the message page with the whole device list; the default tab is "ai_summary" when that
     * service is purchased, and null otherwise.
     */
    private fun openMessagePage(deviceItem: DeviceItem?) {
        if (deviceItem == null) return
        val temDeviceItem = deviceItem
        // Determine which tab to default to, based on AI summary purchase status
        val aiSummaryBean = temDeviceItem.findService("CLOUD_SERVICE_AI_SUMMARY")
        val defaultTab: String? = if (aiSummaryBean != null && aiSummaryBean.purchased) {
            "ai_summary"
        } else {
            null
        }
        TGBusiness.getAppModule().goToMessageActivityByType(this, temDeviceItem, deviceItems, defaultTab, null)
    }

    private fun showActivateDialog(state: AiSummaryServiceState) {
        // Only NOT_OPEN sets this flag, which both shows the cancel button and makes the positive
        // button open the AI summary service page.
        var isShowNegative = false
        val title: String
        val content: String
        val positiveText: String
        when (state) {
            AiSummaryServiceState.NOT_OPEN -> {
                title = getResStr(R.string.open_ai_summary)
                content = getResStr(R.string.open_ai_summary_for_food)
                positiveText = getResStr(R.string.text_activate_now)
                isShowNegative = true
            }

            // OPEN and OPEN_FOOD_ENOUGH use the same title, message and button text.
            AiSummaryServiceState.OPEN -> {
                title = getResStr(R.string.food_enough)
                content = getResStr(R.string.food_enough_desc)
                positiveText = getResStr(R.string.low_water_dialog_button_text)
            }

            AiSummaryServiceState.OPEN_FOOD_ENOUGH -> {
                title = getResStr(R.string.food_enough)
                content = getResStr(R.string.food_enough_desc)
                positiveText = getResStr(R.string.low_water_dialog_button_text)
            }

            AiSummaryServiceState.OPEN_FOOD_NOT_ENOUGH -> {
                title = getResStr(R.string.food_not_enough)
                content = getResStr(R.string.food_not_enough_desc)
                positiveText = getResStr(R.string.low_water_dialog_button_text)
            }
        }
        // The dialog cannot be cancelled, so it closes through its buttons; in every state except
        // NOT_OPEN the positive button does nothing beyond that.
        TGAlertDialog(this).builder(
            com.module.appcommon.R.layout.dialog_custom_style10,
            true,
            false,
            1.0f,
            1.0f
        ).setCancelable(false).setTitle(title).setMessage(content)
            .setNegativeButton(
                getResStr(R.string.brirolin_cancel), null
            ).showNegativeButton(isShowNegative).setPositiveButton(positiveText) {
                if (isShowNegative) {
                    TGBusiness.getAppModule().openCloudServicePageByType(
                        this, deviceItem, "CLOUD_SERVICE_AI_SUMMARY"
                    )
                }
            }.show()
    }

    /**
     * Looks up the highlight url and builds the SPM info when called, then shows a non-cancellable
     * dialog whose positive button opens the service page with that url, even when it is empty.
     */
    fun showHighlightDialog() {
        var url = ""
        if (deviceItem != null) {
            url = deviceItem!!.findService("CLOUD_SERVICE_HIGHLIGHT")?.url?.takeIf { it.isNotEmpty() } ?: ""
        }
        val serviceSpmInfo = SpmHelper.getServiceSpmInfo(
            "CLOUD_SERVICE_HIGHLIGHT",
            "CLOUD_SERVICE_HIGHLIGHT",
            deviceItem,
            SpmHelper.SpmFrom.SECONDARY_HOME
        )

        TGAlertDialog(this).builder(
            com.module.appcommon.R.layout.dialog_custom_style7,
            true,
            false,
            1.0f,
            1.0f
        ).setCancelable(false).setTitle(getResStr(R.string.text_activate_highlight_service))
            .setMessage(getResStr(R.string.text_activate_now_to_expired_videos))
            .setPositiveButton(
                getResStr(R.string.text_activate_now)
            ) {
                TGBusiness.getAppModule().openCloudServicePage(
                    this@PetFeederHomePageActivity,
                    deviceItem, url, serviceSpmInfo.spm, serviceSpmInfo.eventType
                )
            }.setNegativeButton(getResStr(R.string.brirolin_cancel), null).show()
    }
}
