/*
 * Shows and edits a device's video recording settings: record type, clip duration and definition.
 * The screen is opened through starter with three extras, renders slices of
 * VideoRecordSettingViewModel's uiState and sends every user action back as a
 * VideoRecordSettingViewIntent rather than changing its own views. Each slice is mapped with a
 * *WithChanged helper, so its block runs again only when one of the chosen fields changes. The
 * record-type dialog is built from state into a single field, replaced on each dialog-state change
 * and dismissed when the activity is destroyed.
 */
package com.ixdevex.icam.feat.devicerecording.setting

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.zaldefen.view.SettingItemCheckBoxViewEx
import com.ixdevex.icam.core.base.app.AppActivity
import com.ixdevex.icam.core.base.ktx.addLifecycleObserver
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchIn
import com.ixdevex.icam.core.common.ktx.mapPairWithChanged
import com.ixdevex.icam.core.common.ktx.mapSingleWithChanged
import com.ixdevex.icam.core.common.ktx.mapTripleWithChanged
import com.ixdevex.icam.data.devicerecording.configold.model.RecordVideoTimeMode
import com.ixdevex.icam.feat.devicerecording.R
import com.ixdevex.icam.feat.devicerecording.databinding.ActivityVideoRecordSettingBinding
import com.tg.data.bean.DeviceFeature
import com.tg.data.bean.DeviceItem
import com.tg.data.bean.DeviceSettingsInfo
import com.widget.OnRangeChangedListener
import com.widget.RangeSeekBar
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance

/**
 * Hilt entry point whose generic base takes the binding and view model types; bindingInflater,
 * viewModel and the two collect hooks override members of that base.
 */
@AndroidEntryPoint
class VideoRecordSettingActivity :
    Hilt_VideoRecordSettingActivity<ActivityVideoRecordSettingBinding, VideoRecordSettingViewModel>() {

    companion object {
        /**
         * Keys of the extras that starter puts; anything reading them must use these same strings.
         */
        const val ARG_DEVICE_ITEM = "arg_device_item"
        const val ARG_DEVICE_FEATURE = "arg_device_feature"
        const val ARG_DEVICE_SETTINGS = "arg_device_settings"

        /**
         * Builds an intent carrying all three objects and starts it from context, which defaults
         * to the top activity at call time; JvmStatic exposes it to Java as a static method.
         */
        @JvmStatic
        fun starter(
            context: Context = ActivityUtils.getTopActivity(),
            deviceItem: DeviceItem,
            deviceFeature: DeviceFeature,
            deviceSettingsInfo: DeviceSettingsInfo
        ) {
            Intent(context, VideoRecordSettingActivity::class.java).apply {
                putExtra(ARG_DEVICE_ITEM, deviceItem)
                putExtra(ARG_DEVICE_FEATURE, deviceFeature)
                putExtra(ARG_DEVICE_SETTINGS, deviceSettingsInfo)
                context.startActivity(this)
            }
        }
    }

    override val viewModel: VideoRecordSettingViewModel by viewModels()

    /**
     * Dialog currently shown, or null; each dialog-state emission dismisses it and may replace it.
     */
    private var mRecordTypeDialog: VideoRecordTypeDialog? = null

    /**
     * Only onDestroy does work; the other callbacks just call super.
     */
    init {
        addLifecycleObserver(this, object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
            }

            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
            }

            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
                // Dismissal allows state loss because state may already be saved at destroy time;
                // the field is cleared only when the dialog was added.
                if (mRecordTypeDialog?.isAdded == true) {
                    mRecordTypeDialog?.dismissAllowingStateLoss()
                    mRecordTypeDialog = null
                }
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
            }

            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
            }
        })
    }

    override val bindingInflater: (LayoutInflater) -> ActivityVideoRecordSettingBinding
        get() = ActivityVideoRecordSettingBinding::inflate

    /**
     * Only Toast effects are collected here, and messages that are blank are dropped before
     * showing.
     */
    override fun onCollectUiEffect() {
        viewModel.uiEffect
            .filterIsInstance<VideoRecordSettingUiEffect.Toast>()
            .filter { it.msg.isNotBlank() }
            .launchIn(lifecycle) { uiEffect ->
                showToast(uiEffect.msg)
            }
    }

    @SuppressLint("SetTextI18n")
    override fun onCollectUiState() {
        val uiState = viewModel.uiState

        uiState.mapSingleWithChanged { it.isLoading }
            .launchIn(lifecycle) { if (it) showLoading() else hideLoading() }

        // The row is hidden when there are no options; otherwise it shows the label of the option
        // whose first value equals recordTypeSelect, and keeps its previous text if none matches.
        uiState.mapPairWithChanged({ it.recordTypeSelect }, { it.recordTypeOptions })
            .launchIn(lifecycle) { recordTypeSelect, recordTypeOptions ->
                viewBinding.recordType.apply {
                    visibility = if (recordTypeOptions.isNotEmpty()) View.VISIBLE else View.GONE
                    if (visibility == View.VISIBLE) {
                        recordTypeOptions.firstOrNull {
                            it.first == recordTypeSelect
                        }?.let { setContent(it.second) }
                    }
                }
            }

        // The dialog is only rebuilt when there are options to show
        uiState.mapTripleWithChanged(
            { it.recordTypeDialogLoading },
            { it.recordTypeDialogSelect },
            { it.recordTypeDialogOptions }
        )
            .filter { it.third.isNotEmpty() }
            .launchIn(lifecycle) { loading, select, options ->
                mRecordTypeDialog?.dismiss()

                // The old dialog is dismissed on every emission that has options, so a false
                // loading flag just closes it. For example, options (1,"A",x),(2,"B",y) with
                // select 2 become items (false,"A",x) and (true,"B",y).
                if (loading) {
                    VideoRecordTypeDialog(
                        options.map { i ->
                            VideoRecordTypeItem(i.first == select, i.second, i.third)
                        },
                        mRecordTypeListener
                    ).also {
                        // Reports the dialog closing to the view model as OnTypeMenuDisappear.
                        it.setOnDisappear(mRecordTypeDialogDisappear)
                        mRecordTypeDialog = it
                    }
                    mRecordTypeDialog?.show(this)
                }
            }

        // The duration section appears only when timeSelect isn't 2 and the mode isn't NONSUPPORT;
        // then the mode picks list or range. For example, timeSelect 0 with RANGE shows the header
        // and range group and hides the list.
        uiState.mapPairWithChanged({ it.timeSelect }, { it.timeMode })
            .launchIn(lifecycle) { timeSelect, timeMode ->
                val isSupport = timeSelect != 2 && timeMode != RecordVideoTimeMode.NONSUPPORT
                viewBinding.timeHeadGroup.visibility = if (isSupport) View.VISIBLE else View.GONE
                viewBinding.timeList.visibility =
                    if (isSupport && timeMode == RecordVideoTimeMode.LIST) View.VISIBLE else View.GONE
                viewBinding.timeRangeGroup.visibility =
                    if (isSupport && timeMode == RecordVideoTimeMode.RANGE) View.VISIBLE else View.GONE
            }

        uiState.mapTripleWithChanged(
            { it.timeMode },
            { it.timeSelectSecondOfRange },
            { it.timeOptionsSecondOfList }
        )
            .launchIn(lifecycle) { timeMode, selectSecond, options ->
                when (timeMode) {
                    // Each option becomes a label (seconds plus the localized "second" string),
                    // its mark, and a checked flag. For example, options (10,x),(30,y) with
                    // selectSecond 30 give ("10…",x,false) and ("30…",y,true).
                    RecordVideoTimeMode.LIST -> {
                        mTimeListAdapter.submitList(
                            options.map {
                                Triple(
                                    "${it.first}${com.welveto.custom.R.string.second.getResStr()}",
                                    it.second,
                                    it.first == selectSecond,
                                )
                            }
                        )
                    }

                    RecordVideoTimeMode.RANGE -> {
                        viewBinding.apply {
                            // Options must be non-empty here because first() and last() throw
                            // otherwise; they are read as ascending, with the first and last
                            // seconds as the bounds.
                            val min = options.first().first
                            val max = options.last().first
                            configTime.text = "$selectSecond${com.welveto.custom.R.string.second.getResStr()}"
                            timeRangeForm.text = "$min${com.welveto.custom.R.string.second.getResStr()}"
                            timeRangeUntil.text = "$max${com.welveto.custom.R.string.second.getResStr()}"

                            // The range is set before the progress, so the selected value is
                            // applied against the new bounds.
                            timeRangeProgress.setRange(min, max)
                            timeRangeProgress.setProgress(selectSecond)
                        }
                    }
                    else -> {}
                }
            }

        // definitionSelect is an index into the options. For example, ["HD","SD"] with 1 gives
        // (HD,false) and (SD,true). When the list is empty the group is hidden and the adapter
        // keeps its old items.
        uiState.mapPairWithChanged({ it.definitionOptions }, { it.definitionSelect })
            .launchIn(lifecycle) { definitionOptions, definitionSelect ->
                viewBinding.definitionGroup.visibility =
                    if (definitionOptions.isNotEmpty()) View.VISIBLE else View.GONE
                if (definitionOptions.isNotEmpty()) {
                    mDefinitionListAdapter.submitList(
                        definitionOptions.mapIndexed { index, s ->
                            Pair(s, index == definitionSelect)
                        }
                    )
                }
            }
    }

    /**
     * Only wires views and listeners; rendering comes from the collect hooks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupHeaderView()

        setupTypeMenu()

        setupTimeRv()

        setupTimeRangeProgress()

        setupDefinitionRv()

    }

    private fun setupDefinitionRv() {
        viewBinding.definitionList.apply {
            adapter = mDefinitionListAdapter
            setHasFixedSize(true)
        }
    }

    private fun setupHeaderView() {
        // The parsed status bar color is reused as the title bar background so that both match.
        statusBarColor = "#E0EDFD".getParseColor()
        titleBar.apply {
            setBackgroundColor(statusBarColor)
            setTitle(com.welveto.custom.R.string.settings_video.getResStr())
        }
    }

    private fun setupTimeRangeProgress() {
        viewBinding.timeRangeProgress.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(
                view: RangeSeekBar,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
                // Only changes flagged isFromUser are forwarded, so progress set from state isn't
                // sent back; the left value is truncated, e.g. 12.7 becomes 12.
                if (isFromUser) {
                    viewModel.setIntent(VideoRecordSettingViewIntent.OnTimeRangeTouch(leftValue.toInt()))
                }
            }

            override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
            }

            override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {
                // The stop intent is sent only for the left thumb, the one whose value
                // OnTimeRangeTouch carries.
                if (isLeft) {
                    viewModel.setIntent(VideoRecordSettingViewIntent.OnTimeRangeStop)
                }
            }

            // Returns progress unchanged, so no stepping or snapping is applied.
            override fun onModifyProgress(progress: Float): Float {
                return progress
            }
        })
    }

    private fun setupTimeRv() {

        viewBinding.timeList.apply {
            adapter = mTimeListAdapter
            setHasFixedSize(true)
        }
    }

    private fun setupTypeMenu() {
        viewBinding.recordType.setOnClickListener {
            viewModel.setIntent(VideoRecordSettingViewIntent.OnTypeMenuClick)
        }
    }

    /**
     * Rows are (label, mark, checked) triples built by the time collector. The checkbox is
     * disabled and not clickable, so its checked state comes only from the view model and taps
     * reach the row listener.
     */
    private val mTimeListAdapter by lazy {
        object : BaseQuickAdapter<Triple<String, String, Boolean>, QuickViewHolder>() {
            override fun onCreateViewHolder(
                context: Context,
                parent: ViewGroup,
                viewType: Int
            ): QuickViewHolder {
                return QuickViewHolder(R.layout.item_video_record_options, parent).apply {
                    (itemView as SettingItemCheckBoxViewEx).apply {
                        mCheckBox.isClickable = false
                        mCheckBox.isEnabled = false
                    }
                }
            }

            override fun onBindViewHolder(
                holder: QuickViewHolder,
                position: Int,
                item: Triple<String, String, Boolean>?
            ) {
                // Null items are skipped and leave the row as it was.
                if (item == null) return
                (holder.itemView as SettingItemCheckBoxViewEx).apply {
                    setText(item.first)
                    setMark(item.second)
                    setChecked(item.third)
                }
            }
        }.also {
            // The adapter position matches the option index because the collector maps the options
            // in order.
            it.setOnItemClickListener { _, _, position ->
                viewModel.apply {
                    setIntent(VideoRecordSettingViewIntent.OnTimeItemClick(position))
                }
            }
        }
    }

    /**
     * Same row layout and disabled checkbox as the time list, but each row holds a (label,
     * checked) pair and its mark view is hidden.
     */
    private val mDefinitionListAdapter by lazy {
        object : BaseQuickAdapter<Pair<String, Boolean>, QuickViewHolder>() {
            override fun onCreateViewHolder(
                context: Context,
                parent: ViewGroup,
                viewType: Int
            ): QuickViewHolder {
                return QuickViewHolder(R.layout.item_video_record_options, parent).apply {
                    (itemView as SettingItemCheckBoxViewEx).apply {
                        mCheckBox.isClickable = false
                        mCheckBox.isEnabled = false
                    }
                    getView<View>(com.module.commonui.R.id.tv_item_text_mark).visibility = View.GONE
                }
            }

            override fun onBindViewHolder(
                holder: QuickViewHolder,
                position: Int,
                item: Pair<String, Boolean>?
            ) {
                if (item == null) return
                (holder.itemView as SettingItemCheckBoxViewEx).apply {
                    setText(item.first)
                    setChecked(item.second)
                }
            }
        }.also {
            // Sends the tapped position, which is the same index the definition collector compares
            // with definitionSelect.
            it.setOnItemClickListener { _, _, position ->
                viewModel.apply {
                    setIntent(VideoRecordSettingViewIntent.OnDefinitionItemClick(position))
                }
            }
        }
    }

    /**
     * Passed to each new dialog through setOnDisappear.
     */
    private val mRecordTypeDialogDisappear: () -> Unit = {
        viewModel
            .setIntent(VideoRecordSettingViewIntent.OnTypeMenuDisappear)
    }

    /**
     * Given to each new dialog; it forwards the Int the dialog reports as OnTypeItemClick.
     */
    private val mRecordTypeListener: (Int) -> Unit by lazy {
        {
            viewModel
                .setIntent(VideoRecordSettingViewIntent.OnTypeItemClick(it))
        }
    }
}
