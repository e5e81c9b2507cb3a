/*
 * Shows one device's reading-companion dashboard: header actions, service status, sitting and call
 * counts, a horizontal week calendar and an embedded web page, all driven by
 * AiReaderCompanionViewModel. Taps become either view intents sent to the view model or navigation
 * calls on the TGBusiness app module. onCollectUiState opens one collector per group of uiState
 * fields, each filtered with distinctUntilChanged, so a view is touched only when its own fields
 * change. The selected week position is mirrored into a local variable that the web page reads
 * through a JavaScript bridge named getEventApp. onCreate reads the shared device list before
 * wiring listeners, and the scroll offset is saved in onPause and restored in onResume.
 */
package com.ixdevex.icam.feat.device.homepage.reader.companion

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.webkit.JavascriptInterface
import androidx.activity.viewModels
import androidx.core.graphics.toColorInt
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixdevex.icam.core.base.app.AppActivity
import com.ixdevex.icam.core.common.bundle.delegates.ParcelableExtras
import com.ixdevex.icam.core.common.bundle.delegates.StringExtras
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchInLifecycle
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.ixdevex.icam.core.widget.dialog.AppRadioPickerDialog
import com.ixdevex.icam.feat.device.R
import com.ixdevex.icam.feat.device.databinding.ActivityAiReaderCompanionBinding
import com.ixdevex.icam.feat.device.homepage.reader.companion.view.SpaceItemDecoration
import com.tg.appcommon.android.ImageUtils
import com.tg.appcommon.android.TGApplicationBase
import com.tg.appcommon.helper.SpmHelper
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.AndroidEntryPoint
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

/**
 * Hilt entry point, so viewModels() can obtain the injected view model; the generic base takes the
 * binding and view model types and declares the bindingInflater, viewModel and collector hooks
 * overridden here.
 */
@AndroidEntryPoint
class AiReaderCompanionActivity :
    Hilt_AiReaderCompanionActivity<ActivityAiReaderCompanionBinding, AiReaderCompanionViewModel>() {

    override val bindingInflater: (LayoutInflater) -> ActivityAiReaderCompanionBinding =
        ActivityAiReaderCompanionBinding::inflate

    override val viewModel: AiReaderCompanionViewModel by viewModels()

    /**
     * Created on the first webUrl emission and kept; later URL changes are loaded into this same
     * fragment rather than replacing it.
     */
    private var fragment: Fragment? = null

    /**
     * Read from the intent extra "ext_device_info", falling back to an empty DeviceItem() when the
     * extra is absent.
     */
    val deviceItem: DeviceItem by ParcelableExtras("ext_device_info", DeviceItem())

    /**
     * Filled in onCreate from the global object "ext_event_devices", or an empty list when that is
     * missing, and passed to every goToMessageActivityByType call.
     */
    private var deviceItems: ArrayList<DeviceItem>? = null

    /**
     * Service page address taken from the intent and passed to both cloud-service entry points
     * below.
     */
    val aiReaderCompanionServiceUrl by StringExtras("ai_companion_service_url")

    /**
     * Built once, on the first tap that opens the cloud-service page, from deviceItem with the
     * secondary-home source; it is read only from click listeners on the main thread, so NONE
     * skips locking.
     */
    val info by lazy(LazyThreadSafetyMode.NONE) {
        SpmHelper.getServiceSpmInfo(
            "CLOUD_SERVICE_AI",
            "CLOUD_SERVICE_AI_LEARNING",
            deviceItem,
            SpmHelper.SpmFrom.SECONDARY_HOME
        )
    }

    /**
     * Scroll offset captured in onPause and reapplied in onResume.
     */
    private var scrollX = 0
    private var scrollY = 0

    /**
     * Back and outside touches cannot close this picker, so it closes only through its listener or
     * a state-driven dismiss; every dismissal, including one started by the learningPickerShowing
     * collector, is reported as LearningPickerCancel.
     */
    private val mLearningPicker: AppRadioPickerDialog by lazy {
        AppRadioPickerDialog(this).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setGravity(Gravity.BOTTOM)
            setTitleGravity(Gravity.CENTER)
            setMessageGravity(Gravity.CENTER)

            setTitle(getResStr(com.welveto.custom.R.string.open_ai_reading_companion))
            setMessage(getResStr(com.welveto.custom.R.string.open_ai_reading_companion_desc))
            setConfirmText(getResStr(com.welveto.custom.R.string.text_activate_now))

            setOnAppRadioPickerDialogListener(
                LearningPickerListener(this@AiReaderCompanionActivity)

            )
            setOnDismissListener {
                viewModel.sendViewIntent(AiReaderCompanionViewIntent.LearningPickerCancel)
            }
        }
    }

    /**
     * Tapping a day sends CalendarClick with its adapter position; the list itself changes only
     * when new weekDate state is submitted.
     */
    private val mWeekCalendarAdapter: WeekCalendarAdapter by lazy {
        WeekCalendarAdapter(this).apply {
            setOnItemClickListener { _, _, position ->
                viewModel.sendViewIntent(AiReaderCompanionViewIntent.CalendarClick(position))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The typed global lookup may return null, in which case an empty list is used so later
        // navigation always receives a list.
        deviceItems = TGApplicationBase.getInstance().getGlobalObjectT<ArrayList<DeviceItem>>(
            "ext_event_devices"
        ) ?: arrayListOf()
        setupHeader()
        setupListener()
    }

    /**
     * Styles only the digits: for count 3 the result is "3" in bold, 16dp and a fixed color,
     * followed by the unstyled text_times string. Exclusive-exclusive spans over [0, length) keep
     * the appended text from inheriting the style; a negative count such as -2 styles both
     * characters of "-2".
     */
    private fun formatTimesShow(count: Int): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        val countStr = count.toString()
        builder.append(countStr)
        val boldSpan = StyleSpan(Typeface.BOLD)
        builder.setSpan(boldSpan, 0, countStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val colorSpan = ForegroundColorSpan("#0E1012".toColorInt())
        builder.setSpan(colorSpan, 0, countStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The second argument makes the size density-independent rather than raw pixels.
        val sizeSpan = AbsoluteSizeSpan(16, true)
        builder.setSpan(sizeSpan, 0, countStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        builder.append(getResStr(com.welveto.custom.R.string.text_times))
        return builder

    }

    private fun setupHeader() {
        setStatusBarColor("#DDEDFE".getParseColor())
        viewBinding.goBack.setOnClickListener { finish() }
        viewBinding.sharedDevice.setOnClickListener {
            // Reads the extra directly instead of deviceItem, so there is no empty-item fallback
            // here; id and uuid are taken from two separate reads of the same extra.
            TGBusiness.getAppModule().shareDevice(
                this,
                intent.getParcelableExtra<DeviceItem>(
                    "ext_device_info"
                )!!.id,
                intent.getParcelableExtra<DeviceItem>(
                    "ext_device_info"
                )!!.uuid,
            )
        }
        viewBinding.deviceSetting.setOnClickListener {
            TGBusiness.getAppModule().jump2DeviceSettingActivity(
                this,
                deviceItem,
                1
            )
        }
        viewBinding.cover.setOnClickListener {
            TGBusiness.getAppModule().goToCameraPage(
                this, deviceItem, 1, getResStr(com.welveto.custom.R.string.text_map_drive_car), 1
            )
        }

        // With the learning service open, goes to the study page for the current weekIndex, or 0
        // when it is null; otherwise asks the view model to show the activation picker.
        viewBinding.llViewAllLearn.setOnClickListener {
            if (viewModel.uiState.value.aiLearnServerOpened) {
                TGBusiness.getAppModule().goToStudyPage(
                    this, deviceItem, viewModel.uiState.value.weekIndex ?: 0
                )
            } else {
                viewModel.sendViewIntent(AiReaderCompanionViewIntent.LearningPickerClick)
            }
        }
    }

    private fun setupListener() {
        viewBinding.learnServerOpen.setOnClickListener {
            viewModel.sendViewIntent(AiReaderCompanionViewIntent.LearningPickerClick)
        }
        // This and the aiCompanionService tap open the same cloud-service page with identical
        // arguments.
        viewBinding.openService.setOnClickListener {
            TGBusiness.getAppModule().openCloudServicePage(
                this,
                deviceItem,
                aiReaderCompanionServiceUrl,
                info.spm,
                info.eventType
            )
        }
        viewBinding.aiCompanionService.setOnClickListener {
            TGBusiness.getAppModule().openCloudServicePage(
                this,
                deviceItem,
                aiReaderCompanionServiceUrl,
                info.spm,
                info.eventType
            )
        }
        // Uses the date of the selected week entry, so weekDate must contain currentWeekPosition
        // or the lookup throws.
        viewBinding.sitDownItem.setOnClickListener {
            TGBusiness.getAppModule().goToMessageActivityByType(
                this,
                deviceItem,
                deviceItems,
                "enter",
                viewModel.uiState.value.weekDate[viewModel.uiState.value.currentWeekPosition].date,
            )
        }
        viewBinding.sitIncorrectlyItem.setOnClickListener {
            TGBusiness.getAppModule().goToMessageActivityByType(
                this,
                deviceItem,
                deviceItems,
                "bad_posture",
                viewModel.uiState.value.weekDate[viewModel.uiState.value.currentWeekPosition].date,
            )
        }
        // The shown label decides the date: the no-logs text gives null, the today text gives
        // LocalDate.now(), and any other text is parsed as yyyy-MM-dd; text in another form throws
        // DateTimeParseException.
        viewBinding.llViewAllCallRecord.setOnClickListener {
            val lastCallDate =
                if (viewModel.uiState.value.lastCallDate != getResStr(com.welveto.custom.R.string.no_call_logs_available)) {
                    if (viewModel.uiState.value.lastCallDate == getResStr(com.welveto.custom.R.string.doorbell_today)) {
                        LocalDate.now()
                    } else {
                        LocalDate.parse(
                            viewModel.uiState.value.lastCallDate,
                            DateTimeFormatter.ofPattern("yyyy-MM-dd")
                        )
                    }
                } else {
                    null
                }
            TGBusiness.getAppModule().goToMessageActivityByType(
                this,
                deviceItem,
                deviceItems,
                "call_merge",
                lastCallDate
            )
        }
        // Opens snapshot messages for the same selected week date as the sitting items.
        viewBinding.rlHomeWorkRecord.setOnClickListener {
            TGBusiness.getAppModule().goToMessageActivityByType(
                this,
                deviceItem,
                deviceItems,
                "snapshot",
                viewModel.uiState.value.weekDate[viewModel.uiState.value.currentWeekPosition].date,
            )
        }
    }

    /**
     * The only effect handled is a toast carrying the view model's message.
     */
    override fun onCollectUiEffect() {
        viewModel.uiEffect.onEach {
            when (it) {
                is AiReaderCompanionUiEffect.Toast -> showToast(it.message)
            }
        }.launchWithLifecycle(lifecycle)
    }

    override fun onCollectUiState() {
        // Each block below is an independent collector on the same StateFlow; a block reacts only
        // when the fields in its comparison change.
        viewModel.uiState
            .distinctUntilChanged { old, new ->
                old.aiCompanionServiceOpen == new.aiCompanionServiceOpen
                    && old.aiCompanionServiceStatus == new.aiCompanionServiceStatus
                    && old.aiCompanionServiceExpireDate == new.aiCompanionServiceExpireDate
            }
            .onEach {
                // Status uses isInvisible, keeping its space when empty, while the expiry date
                // below uses isVisible and collapses when empty.
                viewBinding.aiCompanionServiceState.isInvisible =
                    it.aiCompanionServiceStatus.isNullOrEmpty()
                viewBinding.aiCompanionServiceState.text = it.aiCompanionServiceStatus
                viewBinding.aiCompanionDate.isVisible =
                    !it.aiCompanionServiceExpireDate.isNullOrEmpty()
                viewBinding.aiCompanionDate.text = it.aiCompanionServiceExpireDate
            }
            .launchInLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new ->
                old.showLearningArea == new.showLearningArea
            }
            .onEach {
                // The learning area and the lock area are always set to opposite visibility.
                viewBinding.learnDurationArea.isVisible = it.showLearningArea
                viewBinding.lockArea.isVisible = it.showLearningArea.not()
            }
            .launchInLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new ->
                old.isFromShare == new.isFromShare
            }
            .onEach {
                // The share button is hidden when the device came from a share.
                viewBinding.sharedDevice.isVisible = it.isFromShare.not()
            }
            .launchInLifecycle(lifecycle)


        viewModel.uiState
            .distinctUntilChanged { old, new ->
                old.deviceName == new.deviceName
            }
            .onEach {
                viewBinding.deviceName.text = it.deviceName
            }
            .launchInLifecycle(lifecycle)


        viewModel.uiState
            .distinctUntilChanged { old, new ->
                old.lastCallDate == new.lastCallDate
            }
            .onEach {
                viewBinding.lastCallDateOrDesc.text = it.lastCallDate
            }
            .launchInLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new ->
                old.lastCallTime == new.lastCallTime
            }
            .onEach {
                viewBinding.lastCallTime.text = it.lastCallTime
            }
            .launchInLifecycle(lifecycle)


        viewModel.uiState
            .distinctUntilChanged { old, new ->
                old.lastLearnDate == new.lastLearnDate
            }
            .onEach {
                viewBinding.lastLearnDateOrDesc.text = it.lastLearnDate
            }
            .launchInLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new ->
                old.lastLearnTime == new.lastLearnTime
            }
            .onEach {
                viewBinding.lastLearnTime.text = it.lastLearnTime
            }
            .launchInLifecycle(lifecycle)

        viewModel.uiState
            .distinctUntilChanged { old, new ->
                old.learnDuration == new.learnDuration
            }
            .onEach {
                viewBinding.learnDuration.text = it.learnDuration
            }
            .launchInLifecycle(lifecycle)


        // Both fields are compared because the count text depends on sitDownCount while three
        // visibilities depend on aiLearnServerOpened; learnDuration shows only when the service is
        // open, and the open button and lock icon show only when it is closed.
        viewModel.uiState
            .distinctUntilChanged { old, new ->
                old.sitDownCount == new.sitDownCount
                    && old.aiLearnServerOpened == new.aiLearnServerOpened
            }
            .onEach {
                viewBinding.learnDuration.isInvisible = !it.aiLearnServerOpened
                viewBinding.learnServerOpen.isInvisible = it.aiLearnServerOpened
                viewBinding.sitDownCount.text = formatTimesShow(it.sitDownCount)
                viewBinding.ivAllLearnLock.isInvisible = it.aiLearnServerOpened
            }
            .launchInLifecycle(lifecycle)


        viewModel.uiState.distinctUntilChanged { old, new ->
            old.isShowHomeWork == new.isShowHomeWork
        }.onEach {
            // isGone removes the homework row from layout entirely rather than leaving an empty
            // gap.
            viewBinding.rlHomeWorkRecord.isGone = !it.isShowHomeWork
        }.launchInLifecycle(lifecycle)

        viewModel.uiState.distinctUntilChanged { old, new ->
            old.sitIncorrectlyCount == new.sitIncorrectlyCount
        }.onEach {
            viewBinding.sitIncorrectlyCount.text = formatTimesShow(it.sitIncorrectlyCount)
        }.launchInLifecycle(lifecycle)

        viewModel.uiState.distinctUntilChanged { old, new ->
            old.cover == new.cover
        }.onEach {
            // Reloads the cover image only when the cover value changes.
            ImageUtils.loadImage(this, viewBinding.cover, it.cover, false, false)
        }.launchInLifecycle(lifecycle)



        viewModel.uiState.distinctUntilChanged { old, new ->
            old.currentWeekPosition == new.currentWeekPosition
        }
        // the week tabs are rebuilt on every state emission
        viewModel.uiState.onEach {
            // A new horizontal layout manager is installed on each emission, replacing the
            // previous one.
            viewBinding.weekTabs.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            val spacing = resources.getDimensionPixelSize(com.module.commonui.R.dimen.dp_10)
            // Removing the old decoration first keeps the spacing from piling up, since a
            // decoration is added on every emission.
            if (viewBinding.weekTabs.itemDecorationCount > 0) {
                viewBinding.weekTabs.removeItemDecorationAt(0)
            }
            viewBinding.weekTabs.addItemDecoration(SpaceItemDecoration(spacing))
            viewBinding.weekTabs.adapter = mWeekCalendarAdapter
            mWeekCalendarAdapter.submitList(it.weekDate)
            val layoutManager = viewBinding.weekTabs.layoutManager as LinearLayoutManager
            // Brings the selected week entry into view after the new list is submitted.
            layoutManager.scrollToPosition(it.currentWeekPosition)
        }.launchInLifecycle(lifecycle)


        // Starts from the current state and is updated by the collector below; the JavaScript
        // bridge captures this variable, so getWeekDate always sees the latest selected position.
        var weekPosition = viewModel.uiState.value.currentWeekPosition
        viewModel.uiState.distinctUntilChanged { old, new ->
            old.currentWeekPosition == new.currentWeekPosition
        }.onEach {
            weekPosition = it.currentWeekPosition
        }.launchInLifecycle(lifecycle)

        viewModel.uiState.distinctUntilChanged { old, new ->
            old.webUrl == new.webUrl
        }.onEach {
            // The first emission creates the web fragment and places it in webFragmentContainer;
            // commitAllowingStateLoss lets the commit proceed even if the activity state was
            // already saved.
            if (fragment == null) {
                fragment = FragmentWebViewFactory.createStableWebViewFragmentEvent(
                    it.webUrl,
                    null,
                    null,
                    1,
                )
                supportFragmentManager.beginTransaction()
                    .replace(R.id.webFragmentContainer, fragment!!)
                    .commitAllowingStateLoss()
            } else {
                (fragment as IWebFragment?)?.loadUrl(it.webUrl)
            }
            // Runs on every webUrl change, registering the bridge again under the same name
            // "getEventApp", which replaces the earlier object for pages loaded afterwards.
            fragment?.let {
                it.setUserVisibleHint(true)
                (it as BaseWebViewFragment).presenter.mWebView?.let { webView ->
                    webView.addJavascriptInterface(
                        object {
                            // Bridge methods are called from the WebView's own thread and read the
                            // view model's state at call time; each returns LocalDate-style text
                            // from toString().
                            @JavascriptInterface
                            fun getWeekDate(): String {
                                // Indexes weekDate with the mirrored weekPosition, so the list
                                // must hold that position when the page calls it.
                                return viewModel.uiState.value.weekDate[weekPosition].date.toString()
                            }

                            @JavascriptInterface
                            fun getStartWeekDate(): String {
                                // first() and last() throw on an empty weekDate, so these need at
                                // least one week entry.
                                return viewModel.uiState.value.weekDate.first().date.toString()
                            }

                            @JavascriptInterface
                            fun getEndWeekDate(): String {
                                return viewModel.uiState.value.weekDate.last().date.toString()
                            }

                            @JavascriptInterface
                            fun getTodayDate(): String {
                                return viewModel.uiState.value.todayDate.toString()
                            }
                        },
                        "getEventApp"
                    )
                }
            }

        }.launchInLifecycle(lifecycle)

        // Picker visibility follows learningPickerShowing alone; the first call builds the lazy
        // dialog.
        viewModel.uiState.distinctUntilChanged { old, new ->
            old.learningPickerShowing == new.learningPickerShowing
        }.onEach {
            if (it.learningPickerShowing) {
                mLearningPicker.show()
            } else {
                mLearningPicker.dismiss()
            }
        }.launchInLifecycle(lifecycle)

        viewModel.uiState.distinctUntilChanged { old, new ->
            old.isLoading == new.isLoading
        }.onEach {
            // The loading indicator is driven only by changes to isLoading, so repeated equal
            // values do not re-show it.
            if (it.isLoading) {
                showLoading()
            } else {
                hideLoading()
            }
        }.launchInLifecycle(lifecycle)


    }

    override fun onPause() {
        super.onPause()
        // Saved here so that returning from any screen opened by the taps above restores the same
        // offset.
        scrollX = viewBinding.scrollView.scrollX
        scrollY = viewBinding.scrollView.scrollY
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the offset saved in onPause; on the first resume both values are still 0.
        viewBinding.scrollView.scrollTo(scrollX, scrollY)
    }
}
