/*
 * Runs an installation guide as a snapping pager of image-and-text pages, with a dot indicator,
 * driven by InstallGuideViewModel. User actions go out as view intents: a swipe that settles sends
 * ScrollTo with the visible position, and the next button sends NextClick. Three uiState
 * collectors each watch different fields and feed the page adapter, the pager position and the
 * indicator list. A NavSignalDetection effect opens SignalDetectionActivity, and a successful
 * result carrying arg_tap_completed is passed back to the caller before this screen closes.
 */
package com.ixdevex.icam.feat.device_setting.guide

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.viewModels
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.ixdevex.icam.core.common.ktx.distinctUntilChanged
import com.ixdevex.icam.core.common.ktx.dp
import com.ixdevex.icam.core.common.ktx.dpf
import com.ixdevex.icam.core.common.ktx.parseColor
import com.ixdevex.icam.core.common.ktx.resStr
import com.ixdevex.icam.core.common.ktx.launchInLifecycle
import com.ixdevex.icam.core.common.ktx.onEach
import com.ixdevex.icam.core.common.util.findFirstVisibleItemPosition
import com.ixdevex.icam.core.widget.adapter.quickAdapter
import com.ixdevex.icam.core.widget.recylerview.DividerItemColorDecoration
import com.ixdevex.icam.feat.device_setting.R
import com.ixdevex.icam.feat.device_setting.detection.SignalDetectionActivity
import com.ixdevex.icam.feat.device_setting.databinding.ActivityInstallGuideBinding
import com.noober.background.drawable.DrawableCreator
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint
class InstallGuideActivity :
    Hilt_InstallGuideActivity<ActivityInstallGuideBinding, InstallGuideViewModel>() {
    override val bindingInflater: (LayoutInflater) -> ActivityInstallGuideBinding =
        ActivityInstallGuideBinding::inflate

    override val viewModel: InstallGuideViewModel by viewModels()

    /**
     * Binds each GuidePage to the cover image and description text of item_guide_page; it is built
     * lazily, on first use in setupGuideRv.
     */
    private val mGuidePageAdapter: BaseQuickAdapter<GuidePage, QuickViewHolder> by lazy {
        quickAdapter<GuidePage>(
            layoutResId = R.layout.item_guide_page,
            onBindViewHolder = { holder, _, item ->
                holder.setImageResource(R.id.cover, item.coverRes)
                holder.setText(R.id.description, item.description)
            }
        )
    }

    // Each item is true for every page except the current one
    private val mGuideIndicatorAdapter: BaseQuickAdapter<Boolean, QuickViewHolder> by lazy {
        quickAdapter<Boolean>(
            layoutResId = R.layout.layout_guide_indicator_item,
            onBindViewHolder = { holder, _, item: Boolean ->
                val sizePx = 10.dpf
                val drawable = if (item) {
                    DrawableCreator.Builder()
                        .setStrokeWidth(2.dpf)
                        .setStrokeColor("#8B9FBC".parseColor)
                        .setSizeHeight(sizePx)
                        .setSizeWidth(sizePx)
                        .setCornersRadius(5.dpf)
                        .build()
                } else {
                    DrawableCreator.Builder()
                        .setSolidColor("#0E1012".parseColor)
                        .setSizeHeight(sizePx)
                        .setSizeWidth(sizePx)
                        .setCornersRadius(5.dpf)
                        .build()
                }
                holder.itemView.background = drawable
            }
        )
    }

    private fun setupGuideRv() {
        viewBinding.guidePage.apply {
            setHasFixedSize(true)
            // Snaps so that a single page settles in view after each fling.
            PagerSnapHelper().attachToRecyclerView(this)
            adapter = mGuidePageAdapter
            addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    // Reports only once scrolling stops, so ScrollTo fires once per settled swipe
                    // rather than on every scroll frame.
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // The !! means guidePage must already have a layout manager, or this
                            // throws.
                            val position = recyclerView.layoutManager!!.findFirstVisibleItemPosition()
                            viewModel.sendViewIntent(InstallGuideViewIntent.ScrollTo(position))
                        }
                    }
                }
            )
        }

        viewBinding.guideIndicator.apply {
            setHasFixedSize(true)
            // Separates the indicator dots with a 10dp decoration.
            addItemDecoration(
                DividerItemColorDecoration(
                    context = this.context,
                    size = 10.dp
                )
            )
            adapter = mGuideIndicatorAdapter
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupHeader()
        setupGuideRv()
        setupListener()
    }

    private fun setupHeader() {
        // The title bar below reuses this colour, so the header and status bar match.
        statusBarColor = "#DDEDFE".parseColor

        titleBar.apply {
            setBackgroundColor(statusBarColor)
            setTitle(com.welveto.custom.R.string.menu_install_guide.resStr)
        }
    }

    private fun setupListener() {
        viewBinding.next.setOnClickListener {
            viewModel.sendViewIntent(InstallGuideViewIntent.NextClick)
        }
    }

    /**
     * Closes this screen only when a child returns RESULT_OK with arg_tap_completed set to true,
     * and forwards that same intent as this activity's result; a null data or a missing extra
     * counts as false, so the guide stays open.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (data?.getBooleanExtra("arg_tap_completed", false) == true) {
                setResult(resultCode, data)
                finish()
            }
        }
    }

    override fun onCollectUiEffect() {
        // Each effect is handled as it arrives; NavSignalDetection hands its deviceItem to
        // SignalDetectionActivity.
        viewModel.uiEffect.onEach { effect ->
            when (effect) {
                is InstallGuideUiEffect.NavSignalDetection -> {
                    SignalDetectionActivity.start(
                        deviceItem = effect.deviceItem
                    )
                }
            }
        }.launchInLifecycle(lifecycle)
    }

    override fun onCollectUiState() {
        // Each collector is keyed on different fields through distinctUntilChanged, so a position
        // change does not resubmit the page list and a new page list alone does not move the
        // pager.
        viewModel.uiState
            .distinctUntilChanged(InstallGuideUiState::guidePages)
            .onEach { list ->
                mGuidePageAdapter.submitList(list)
            }
            .launchInLifecycle(lifecycle)

        // scrollToPosition jumps straight to the page without a smooth animation.
        viewModel.uiState
            .distinctUntilChanged(InstallGuideUiState::currentPosition)
            .onEach { position: Int ->
                viewBinding.guidePage.scrollToPosition(position)
            }
            .launchInLifecycle(lifecycle)

        // Keyed on both fields, so the indicator is rebuilt when either the page count or the
        // current page changes.
        viewModel.uiState
            .distinctUntilChanged(InstallGuideUiState::currentPosition, InstallGuideUiState::guidePages)
            .onEach { position, pages ->
                mGuideIndicatorAdapter.submitList(
                    List(pages.size) {
                        // For 3 pages at position 1 this yields [true, false, true], leaving only
                        // the middle dot filled.
                        it != position
                    }
                )
            }
            .launchInLifecycle(lifecycle)
    }

    companion object {
        @JvmStatic
        fun start(
            context: Activity = ActivityUtils.getTopActivity(),
            deviceItem: DeviceItem,
            requestCode: Int
        ) {
            // The requestCode argument travels as the arg_nex_type extra, while
            // startActivityForResult itself always gets request code 1.
            context.startActivityForResult(
                Intent(context, InstallGuideActivity::class.java).apply {
                    putExtra("arg_device_item", deviceItem)
                    putExtra("arg_nex_type", requestCode)
                },
                1
            )
        }
    }
}
