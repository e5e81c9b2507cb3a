/*
 * Shows a device's SD card status and its recording resolution choices, and forwards the user's
 * taps to VideoRecordManageViewModel. The view model exposes a uiState flow, which drives the
 * loading indicator, the resolution list and the SD card panel, and a uiEffect flow of one-shot
 * toasts and finish requests. Taps on a resolution row or the format button become view intents
 * sent back to the view model. Row check marks are drawn from each item's isChecked flag, so the
 * view model alone decides which option is selected.
 */
package com.ixdevex.icam.feat.devicerecording.manage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import com.blankj.utilcode.util.ActivityUtils
import com.ixdevex.icam.core.base.app.AppActivity
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchInLifecycle
import com.ixdevex.icam.core.common.ktx.distinctUntilChanged
import com.ixdevex.icam.core.widget.adapter.quickAdapter
import com.ixdevex.icam.feat.devicerecording.R
import com.ixdevex.icam.feat.devicerecording.databinding.ActivityVideoRecordManageBinding
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint
class VideoRecordManageActivity :
    Hilt_VideoRecordManageActivity<ActivityVideoRecordManageBinding, VideoRecordManageViewModel>() {

    companion object {
        @JvmStatic
        fun start(context: Context = ActivityUtils.getTopActivity(), deviceItem: DeviceItem) {
            val starter = Intent(context, VideoRecordManageActivity::class.java)
                .putExtra("arg_device_item", deviceItem)
            context.startActivity(starter)
        }
    }

    /**
     * The viewModels() delegate creates the view model lazily and scopes it to this activity, so
     * it survives configuration changes.
     */
    override val viewModel: VideoRecordManageViewModel by viewModels()

    override val bindingInflater: (LayoutInflater) -> ActivityVideoRecordManageBinding =
        { ActivityVideoRecordManageBinding.inflate(it) }

    /**
     * The adapter is created lazily, on its first use in setupDefinitionOptionsRv. A row click
     * sends only the row's position, and the check marks change only after the view model
     * publishes a new list.
     */
    private val mDefinitionOptionsAdapter by lazy {
        quickAdapter<VideoRecordResolutionItem>(
            R.layout.item_video_record_resolution_options
        ) { holder, position, item ->
            holder.setText(R.id.optionsName, item.name)
            holder.setImageResource(
                R.id.checkedView,
                when (item.isChecked) {
                    // A checked item shows the filled radio icon, and every other item shows the
                    // empty one.
                    true -> com.welveto.custom.R.drawable.ic_brirolin_global_icon_radio_btn_yes
                    else -> com.welveto.custom.R.drawable.ic_brirolin_global_icon_radio_btn_no
                }
            )
        }.apply {
            setOnItemClickListener { _, _, position ->
                viewModel.sendViewIntent(
                    VideoRecordManageViewIntent.ResolutionOptionsClick(
                        position
                    )
                )
            }
        }
    }

    /**
     * The percentage shown in freeSize is the used share of the card, (total - free) / total *
     * 100, truncated toward zero. For example, total 32 and free 8 gives 24 / 32 * 100 = 75, shown
     * as "75%".
     */
    private fun setSDInfoInSucceedState(total: Float, free: Float) {
        with(viewBinding) {
            sdErrorState.visibility = View.GONE
            sdMemoryDescription.visibility = View.VISIBLE
            totalMemory.visibility = View.GONE
            availableMemory.visibility = View.VISIBLE
            totalSize.text = "%.1fGB".format(total)
            // A free value of zero or below skips the division and shows "100%".
            if (free <= 0) {
                freeSize.text = "100%"
            } else {
                // A zero total returns before the division, so freeSize keeps whatever text it had
                // before.
                if (total == 0f) return
                freeSize.text = "%d".format((100 * (total - free) / total).toInt()) + "%"
            }
        }
    }

    /**
     * Hides all three memory views and shows the error panel with the given title and description.
     */
    private fun setSDInfoInErrorState(title: String, desc: String) {
        with(viewBinding) {
            sdMemoryDescription.visibility = View.GONE
            totalMemory.visibility = View.GONE
            availableMemory.visibility = View.GONE
            sdErrorState.visibility = View.VISIBLE
            errorStateTitle.text = title
            errorStateDesc.text = desc
        }
    }

    private fun setupDefinitionOptionsRv() {
        viewBinding.resolutionOptions.apply {
            adapter = mDefinitionOptionsAdapter
            setHasFixedSize(true)
        }
    }

    private fun setupHeader() {
        // The title bar is given the same color as the status bar, so the header reads as one
        // block.
        statusBarColor = "#DDEDFE".getParseColor()
        titleBar.run {
            setBackgroundColor(statusBarColor)
            title = com.welveto.custom.R.string.menu_video_record.getResStr()
        }
    }

    private fun setupListener() {
        viewBinding.diskFormatting.setOnClickListener {
            viewModel.sendViewIntent(VideoRecordManageViewIntent.DiskFormattingClick)
        }
    }

    /**
     * One-shot effects: Toast shows the message, and Finish closes the screen.
     */
    override fun onCollectUiEffect() {
        viewModel.run {
            uiEffect.onEach { effect ->
                when (effect) {
                    is VideoRecordManageUiEffect.Toast -> showToast(effect.msg)
                    VideoRecordManageUiEffect.Finish -> finish()
                }
            }.launchInLifecycle(lifecycle)
        }
    }

    /**
     * Each collector watches a single field of uiState through distinctUntilChanged, so the
     * loading indicator, the list and the SD panel are refreshed independently of one another.
     */
    override fun onCollectUiState() {
        viewModel.run {
            uiState.distinctUntilChanged(VideoRecordManageUiState::isLoading)
                .onEach { loading ->
                    if (loading) showLoading()
                    else hideLoading()
                }.launchInLifecycle(lifecycle)

            uiState.distinctUntilChanged(VideoRecordManageUiState::resolutionOptions)
                .onEach { items ->
                    mDefinitionOptionsAdapter.submitList(items)
                }.launchInLifecycle(lifecycle)

            uiState.distinctUntilChanged(VideoRecordManageUiState::sdInfo)
                .onEach { uiState ->
                    viewBinding.diskFormatting.isEnabled = true
                    when (uiState) {
                        is SDInfoUiState.Succeed -> {
                            setSDInfoInSucceedState(uiState.total, uiState.free)
                        }

                        SDInfoUiState.NoCard -> {
                            setSDInfoInErrorState(
                                com.welveto.custom.R.string.sd_info_undetected_title.getResStr(),
                                com.welveto.custom.R.string.sd_info_undetected_description.getResStr(),
                            )
                        }

                        SDInfoUiState.Formating -> {
                            setSDInfoInErrorState(
                                com.welveto.custom.R.string.sd_info_formating_title.getResStr(),
                                com.welveto.custom.R.string.sd_info_formating_desc.getResStr(),
                            )
                            viewBinding.diskFormatting.isEnabled = false
                        }

                        SDInfoUiState.ERROR -> {
                            setSDInfoInErrorState(
                                com.welveto.custom.R.string.sd_info_error_title.getResStr(),
                                com.welveto.custom.R.string.sd_info_error_desc.getResStr(),
                            )
                        }

                        SDInfoUiState.Failure -> {
                            setSDInfoInErrorState(
                                com.welveto.custom.R.string.sd_info_failure_title.getResStr(),
                                com.welveto.custom.R.string.sd_info_failure_desc.getResStr(),
                            )
                            viewBinding.diskFormatting.isEnabled = false
                        }
                    }
                }.launchInLifecycle(lifecycle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The header, list and click listener are set up after super.onCreate, because they use
        // the view binding and title bar that the base activity provides.
        super.onCreate(savedInstanceState)

        setupHeader()

        setupDefinitionOptionsRv()

        setupListener()
    }
}
