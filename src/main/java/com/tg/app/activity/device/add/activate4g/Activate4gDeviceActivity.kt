/*
 * Shows a looping banner of hints with a row of dot indicators while a 4G device is activated, and
 * leaves for another screen when the view model emits an effect. Resume, pause and banner scroll
 * events go to the view model as view intents. The UI state comes back and is split into slices:
 * description text, banner items, banner position, and indicator colours, which depend on both
 * banner and position. One-shot effects either show an alert that returns to the device list or
 * start a follow-up screen, and each path finishes this activity.
 */
package com.tg.app.activity.device.add.activate4g

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.ixdevex.icam.core.base.ktx.addLifecycleObserver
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
import com.noober.background.drawable.DrawableCreator
import com.tg.app.R
import com.tg.app.activity.device.DeviceListActivity
import com.tg.app.activity.device.add.ApSetNameActivity
import com.tg.app.activity.device.add.ReAddFaildActivity
import com.tg.app.databinding.ActivityActivate4gDeviceBinding
import com.tg.app.helper.ActivityHelper
import com.tg.app.helper.TGGlobalConfigHelper
import com.tg.appcommon.android.TGAlertDialog
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint
class Activate4gDeviceActivity :
    Hilt_Activate4gDeviceActivity<ActivityActivate4gDeviceBinding, Activate4gDeviceViewModel>() {
    companion object {
        private val INDICATOR_SELECTED_COLOR = "#F2F8FF".parseColor
        private val INDICATOR_NORMAL_COLOR = "#C0D9F3".parseColor

        @JvmStatic
        fun start(context: Context = ActivityUtils.getTopActivity(), uuidAndType: String) {
            context.startActivity(
                Intent(context, Activate4gDeviceActivity::class.java)
                    .putExtra("arg_uuid_and_type", uuidAndType)
            )
        }
    }

    override val bindingInflater: (LayoutInflater) -> ActivityActivate4gDeviceBinding =
        ActivityActivate4gDeviceBinding::inflate

    override val viewModel: Activate4gDeviceViewModel by viewModels()

    private val hintBannerAdapter by lazy { HintBannerAdapter() }

    private val hintIndicatorAdapter by lazy {
        // Each dot is a 10dp by 10dp shape with a 5dp corner radius, half its side, so it draws as
        // a circle. Only its fill colour changes between the selected and normal states.
        quickAdapter<HintIndicatorItem>(R.layout.layout_activate_4g_device_hint_indicator_item)
        { holder, _, item ->
            10.dpf.let { sp ->
                holder.itemView.background = DrawableCreator.Builder()
                    .setSolidColor(item.color)
                    .setSizeHeight(sp).setSizeWidth(sp)
                    .setCornersRadius(5.dpf)
                    .build()
            }
        }
    }

    init {
        // The observer is registered in init, so it is attached before onCreate runs. Only resume
        // and pause are forwarded to the view model. The other callbacks just call super.
        addLifecycleObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
            }

            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
            }

            override fun onResume(owner: LifecycleOwner) {
                viewModel.sendViewIntent(Activate4gDeviceViewIntent.OnResume)
            }

            override fun onPause(owner: LifecycleOwner) {
                viewModel.sendViewIntent(Activate4gDeviceViewIntent.OnPause)
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
            }
        })
    }

    private fun setupHeader() {
        statusBarColor = "#DDEDFE".parseColor
        titleBar.setBackgroundColor(statusBarColor)
    }

    private fun setupHintBanner() {
        viewBinding.hintBanner.apply {
            setHasFixedSize(true)
            // Snapping settles every fling on a single page, so the first visible position at idle
            // is the page being shown.
            PagerSnapHelper().attachToRecyclerView(this)
            adapter = hintBannerAdapter

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    when (newState) {
                        // Requires the banner to have a layout manager by the time scrolling
                        // stops, because the !! throws if there is none. The position reported
                        // here can be far past the real hint count, because the banner adapter
                        // counts Int.MAX_VALUE items.
                        RecyclerView.SCROLL_STATE_IDLE ->
                            viewModel.sendViewIntent(
                                Activate4gDeviceViewIntent.OnBannerIdle(
                                    recyclerView.layoutManager!!.findFirstVisibleItemPosition()
                                )
                            )

                        // Dragging is reported separately from idle, so the view model can tell
                        // when the user is moving the banner by hand.
                        RecyclerView.SCROLL_STATE_DRAGGING ->
                            viewModel.sendViewIntent(Activate4gDeviceViewIntent.OnBannerDragging)
                    }
                }
            })
        }

        viewBinding.hintIndicator.apply {
            setHasFixedSize(true)
            adapter = hintIndicatorAdapter
            addItemDecoration(
                DividerItemColorDecoration(context, size = 10.dp, orientation = 0, ending = false)
            )
            layoutManager = HintIndicatorLayoutManager(context)
        }
    }

    override fun onCollectUiState() {
        // Each slice is collected on its own with distinctUntilChanged, so a change of banner
        // position does not reset the description text or resubmit the banner list.
        viewModel.uiState.distinctUntilChanged(Activate4gDeviceUiState::content)
            .onEach {
                viewBinding.loadingDescription.setText(it)
            }
            .launchInLifecycle(lifecycle)

        viewModel.uiState.distinctUntilChanged(Activate4gDeviceUiState::banner)
            .onEach {
                hintBannerAdapter.submitList(it)
            }
            .launchInLifecycle(lifecycle)

        viewModel.uiState.distinctUntilChanged(Activate4gDeviceUiState::bannerPosition)
            .onEach {
                // The position can be any value up to Int.MAX_VALUE. The banner adapter maps it
                // back onto the real hints with a modulo.
                viewBinding.hintBanner.smoothScrollToPosition(it)
            }
            .launchInLifecycle(lifecycle)

        // The indicator needs both the hint list and the position, so it is rebuilt when either
        // one changes.
        viewModel.uiState
            .distinctUntilChanged(
                Activate4gDeviceUiState::banner,
                Activate4gDeviceUiState::bannerPosition
            )
            .onEach { s, pos ->
                val selected = pos % s.size
                // A fresh list with one dot per hint is submitted each time. Only the dot at the
                // selected index gets the selected colour.
                hintIndicatorAdapter.submitList(
                    List(s.size) { index ->
                        HintIndicatorItem(
                            if (index == selected) {
                                INDICATOR_SELECTED_COLOR
                            } else {
                                INDICATOR_NORMAL_COLOR
                            }
                        )
                    })
            }
            .launchInLifecycle(lifecycle)
    }

    override fun onCollectUiEffect() {
        viewModel.uiEffect.onEach { effect ->
            when (effect) {
                is Activate4gDeviceUiEffect.ILLEGAL_UUID ->
                    TGAlertDialog(this).builder()
                        .setTitle(com.welveto.custom.R.string.dialog_notice.resStr)
                        .setMessage(TGGlobalConfigHelper.getInstance().getWoSeeError(this@Activate4gDeviceActivity))
                        .setPositiveButton(
                            com.welveto.custom.R.string.sure
                        ) {
                            // CLEAR_TOP with NEW_TASK brings an existing device list to the front
                            // and removes the screens above it in that task.
                            val intent = Intent().apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                                setClass(baseContext, DeviceListActivity::class.java)
                            }
                            startActivity(intent)
                            finish()
                        }
                        .show()

                is Activate4gDeviceUiEffect.NavBeenBound ->
                    startActivity(
                        Intent(this, ReAddFaildActivity::class.java).apply {
                            // The bound device's UUID is passed under the key wifi_uuid.
                            putExtra("wifi_uuid", effect.deviceUUID)
                        }
                    ).also {
                        // Finishing right after the start means back navigation does not return to
                        // this activation screen.
                        finish()
                    }

                is Activate4gDeviceUiEffect.NavAddedFailure ->
                    ActivityHelper.gotoAddFailedActivity(
                        this,
                        effect.deviceType,
                        effect.deviceUUID,
                        false
                    ).also {
                        finish()
                    }

                is Activate4gDeviceUiEffect.NavDeviceSetName -> {
                    // The bind result supplies the device id, auth status, ICCID and notice flag.
                    // The device type is always the fixed string drsim, whatever the effect holds.
                    val intent = Intent().apply {
                        setClass(baseContext, ApSetNameActivity::class.java)
                        putExtra("device_id", effect.bindResult.deviceId)
                        putExtra("device_uuid", effect.deviceUUID)
                        putExtra("authStatus", effect.bindResult.authStatus)
                        putExtra("device_type", "drsim")
                        putExtra("device_iccid", effect.bindResult.iccId)
                        putExtra("sim_NOTICE", effect.bindResult.isNoticeFreeCombo)
                    }
                    startActivity(intent)
                    finish()
                }
            }
        }.launchInLifecycle(lifecycle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both setup calls use titleBar and viewBinding, so they run after super.onCreate.
        setupHeader()
        setupHintBanner()
    }
}
