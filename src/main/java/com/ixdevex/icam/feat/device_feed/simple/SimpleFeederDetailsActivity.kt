package com.ixdevex.icam.feat.device_feed.simple

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixdevex.icam.core.common.ktx.launchInLifecycle
import com.ixdevex.icam.core.widget.adapter.quickAdapter
import com.ixdevex.icam.feat.device_feed.R
import com.ixdevex.icam.feat.device_feed.databinding.ActivitySimpleFeederDetailsBinding
import com.ixdevex.icam.feat.device_feed.timingtask.FeedTimingTasksActivity
import com.tg.appcommon.router.TGBusiness
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * The page of a simple feeder: pick a portion, feed by hand, or go on to the feed records and the
 * timed feeding tasks.
 */
@AndroidEntryPoint
class SimpleFeederDetailsActivity :
    Hilt_SimpleFeederDetailsActivity<ActivitySimpleFeederDetailsBinding, SimpleFeederDetailsViewModel>() {

    companion object {
        @JvmStatic
        fun start(context: Context, deviceItem: DeviceItem) {
            // The view model reads the device from "arg_device_item".
            context.startActivity(
                Intent(context, SimpleFeederDetailsActivity::class.java)
                    .putExtra("arg_device_item", deviceItem)
            )
        }
    }

    override val bindingInflater: (LayoutInflater) -> ActivitySimpleFeederDetailsBinding
        get() = ActivitySimpleFeederDetailsBinding::inflate

    override val viewModel: SimpleFeederDetailsViewModel by viewModels()

    private val copiesAdapter by lazy {
        quickAdapter<CopiesItem>(R.layout.layout_feed_copies_item) { holder, _, item ->
            holder.getView<TextView>(R.id.feedAmount).apply {
                text = item.copies.toString()
                setTextColor(if (item.isSelected) Color.WHITE else Color.DKGRAY)
                setBackgroundColor(if (item.isSelected) Color.rgb(0x2F, 0x80, 0xED) else Color.rgb(0xEE, 0xEE, 0xEE))
            }
        }.apply {
            setOnItemClickListener { _, _, position ->
                viewModel.sendViewIntent(SimpleFeederDetailsViewIntent.CopiesItemClick(position))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleBar.setTitle(viewModel.deviceItem.name)
        viewBinding.copiesOptions.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        viewBinding.copiesOptions.adapter = copiesAdapter
        viewBinding.manualFeedContainer.setOnClickListener {
            viewModel.sendViewIntent(SimpleFeederDetailsViewIntent.ManualFeedingClick)
        }
        viewBinding.recordsButton.setOnClickListener {
            viewModel.sendViewIntent(SimpleFeederDetailsViewIntent.RecordsButtonClick)
        }
        viewBinding.timingsButton.setOnClickListener {
            viewModel.sendViewIntent(SimpleFeederDetailsViewIntent.TimingButtonClick)
        }
    }

    override fun onCollectUiState() {
        viewModel.uiState.map { it.copiesOptions }.distinctUntilChanged().onEach {
            copiesAdapter.submitList(it)
        }.launchInLifecycle(lifecycle)

        // Feeding by hand needs a connected device and no feed request in flight.
        viewModel.uiState.map { it.deviceOnline && !it.isLoading }.distinctUntilChanged().onEach {
            viewBinding.manualFeedContainer.alpha = if (it) 1f else 0.5f
        }.launchInLifecycle(lifecycle)
    }

    override fun onCollectUiEffect() {
        viewModel.uiEffect.onEach { effect ->
            when (effect) {
                is SimpleFeederDetailsUiEffect.NavRecords -> TGBusiness.getAppModule()
                    .launchFeedRecords(this, effect.deviceItem)

                is SimpleFeederDetailsUiEffect.NavTiming -> FeedTimingTasksActivity.start(
                    this, effect.deviceItem, effect.feedConfig
                )

                is SimpleFeederDetailsUiEffect.Toast -> showToast(effect.msg)
            }
        }.launchInLifecycle(lifecycle)
    }
}
