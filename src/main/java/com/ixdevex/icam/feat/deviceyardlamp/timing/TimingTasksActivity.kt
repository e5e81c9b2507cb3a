/*
 * Shows a device's lamp timing tasks as a list and forwards every user action to
 * TimingTasksViewModel as a TimingTasksViewIntent. The device uuid arrives as an intent extra set
 * by starter and is sent to the view model on every resume. The activity then renders uiState:
 * title icons, the bottom button, the task list with its empty hint, and the loading indicator. It
 * also reacts to uiEffect events by opening the details screen, finishing, or showing a toast.
 */
package com.ixdevex.icam.feat.deviceyardlamp.timing

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import com.blankj.utilcode.util.ActivityUtils
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.ixdevex.icam.core.base.app.AppActivity
import com.ixdevex.icam.core.base.ktx.addLifecycleObserver
import com.ixdevex.icam.core.common.bundle.delegates.StringExtras
import com.ixdevex.icam.core.common.ktx.filterIsObject
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.getDp
import com.ixdevex.icam.core.common.ktx.launchIn
import com.ixdevex.icam.core.common.ktx.mapPairWithChanged
import com.ixdevex.icam.core.common.ktx.mapSingleWithChanged
import com.ixdevex.icam.core.common.ktx.mapTripleWithChanged
import com.ixdevex.icam.core.widget.recylerview.DividerItemColorDecoration
import com.ixdevex.icam.data.device_yardlamp.model.LampTimingTask
import com.ixdevex.icam.feat.deviceyardlamp.R
import com.ixdevex.icam.feat.deviceyardlamp.databinding.ActivityLampTimingTasksBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.filterIsInstance

@AndroidEntryPoint
class TimingTasksActivity : Hilt_TimingTasksActivity<ActivityLampTimingTasksBinding, TimingTasksViewModel>() {

    override val viewModel: TimingTasksViewModel by viewModels()

    private val mAdapter by lazy {
        LampTimingTaskAdapter(diff = object : DiffUtil.ItemCallback<LampTimingTask>() {
            override fun areItemsTheSame(
                oldItem: LampTimingTask,
                newItem: LampTimingTask
            ): Boolean {
                // Tasks with equal formTime count as the same row, so DiffUtil updates that row in
                // place instead of removing it and inserting a new one.
                return oldItem.formTime == newItem.formTime
            }

            override fun areContentsTheSame(
                oldItem: LampTimingTask,
                newItem: LampTimingTask
            ): Boolean {
                // Contents are compared through toString, so a field that toString leaves out will
                // not trigger a rebind when it changes.
                return oldItem.toString() == newItem.toString()
            }
        }, activity = this).apply {
            setHasStableIds(true)
            // Only the adapter position is sent; the view model must resolve it against its own
            // current task list.
            setOnItemClickListener { _, _, position ->
                viewModel.setIntent(TimingTasksViewIntent.OnItemClick(position))
            }
        }
    }

    /**
     * The uuid is read lazily from the launching intent under ARG_UUID, which starter fills in.
     */
    private val uuid by StringExtras(ARG_UUID)

    init {
        // The observer is registered in init, before onCreate, so its onResume callback fires on
        // the first resume and on every later one.
        addLifecycleObserver(this, object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
            }

            override fun onResume(owner: LifecycleOwner) {
                // Sending OnResume on every resume, not only on create, lets the view model reload
                // after the user returns from the details screen.
                viewModel.setIntent(TimingTasksViewIntent.OnResume(uuid))
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
            }

            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
            }

            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
            }
        })
    }

    override val bindingInflater: (LayoutInflater) -> ActivityLampTimingTasksBinding =
        ActivityLampTimingTasksBinding::inflate

    override fun onCollectUiState() {
        viewModel.uiState.run {
            mapPairWithChanged({ it.titleLeftIcon }, { it.titleRightIcon }).launchIn(lifecycle) { (leftIcon, rightIcon) ->
                titleBar.setLeftIcon(leftIcon)
                titleBar.setRightIcon(rightIcon)
            }
            mapTripleWithChanged({ it.bottomBtnText }, { it.bottomBtnEnable }, { it.bottomBtnBg }).launchIn(lifecycle) { (text, enable, bg) ->
                viewBinding.submit.run {
                    setText(text)
                    isEnabled = enable
                    // A disabled button is drawn at 40% opacity; an enabled one is fully opaque.
                    alpha = if (enable) 1f else 0.4f
                    setBackgroundResource(bg)
                }
            }
            mapPairWithChanged({it.taskList},{it.showLoadingHint}).launchIn(lifecycle) { (list, stateHint) ->
                viewBinding.taskList.visibility = if (list.isEmpty()) View.INVISIBLE else View.VISIBLE
                // The hint needs both an empty list and showLoadingHint; an empty list with the
                // flag false shows neither the list nor the hint.
                viewBinding.emptyHint.isVisible = list.isEmpty() && stateHint
                mAdapter.submitList(list)
            }
            mapSingleWithChanged { it.manualShowLoading }.launchIn(lifecycle) { isLoading ->
                if (isLoading) showLoading(delayMillis = 1000L) else hideLoading()
            }
        }
    }

    override fun onCollectUiEffect() {
        viewModel.uiEffect.apply {
            filterIsInstance<TimingTasksUiEffect.NavTimingDetail>().launchIn(lifecycle) { detail ->
                TimingDetailsActivity.starter(uuid = uuid, tasks = detail.tasks, targetIndex = detail.targetIndex)
            }
            filterIsObject(TimingTasksUiEffect.Finish).launchIn(lifecycle) {
                finish()
            }
            filterIsInstance<TimingTasksUiEffect.Toast>().launchIn(lifecycle) {
                showToast(it.msg)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The header, list and button are set up after super.onCreate, and their listeners send
        // intents to the view model.
        setupHeader()
        setupRv()
        setupBottomBtn()
    }

    private fun setupBottomBtn() {
        viewBinding.submit.setOnClickListener {
            viewModel.setIntent(TimingTasksViewIntent.OnBottomBtnClicked)
        }
    }

    private fun setupRv() {
        viewBinding.taskList.run {
            setHasFixedSize(true)
            // With no item animator, submitList changes redraw rows directly, without change
            // animations.
            itemAnimator = null
            // Rows are separated by a 10 dp divider.
            addItemDecoration(DividerItemColorDecoration(context, 10.getDp()))
            adapter = mAdapter
        }
    }

    private fun setupHeader() {
        // The parsed colour is stored in statusBarColor and reused as the title bar background, so
        // the two match.
        statusBarColor = "#DDEDFE".getParseColor()
        titleBar.run {
            setBackgroundColor(statusBarColor)
            title = R.string.timing_time_title.getResStr()
            setOnTitleBarListener(object : OnTitleBarListener {
                override fun onLeftClick(titleBar: TitleBar) {
                    super.onLeftClick(titleBar)
                    viewModel.setIntent(TimingTasksViewIntent.OnTitleBarLeftClick)
                }

                override fun onRightClick(titleBar: TitleBar) {
                    super.onRightClick(titleBar)
                    viewModel.setIntent(TimingTasksViewIntent.OnTitleBarRightClick)
                }
            })
        }
    }

    companion object {
        private const val ARG_UUID = "arg_device_uuid"

        /**
         * By default the top activity from ActivityUtils serves as the context, so callers without
         * a Context can still start this screen.
         */
        fun starter(context: Context = ActivityUtils.getTopActivity(), uuid: String) {
            val i = Intent(context, TimingTasksActivity::class.java)
            i.putExtra(ARG_UUID, uuid)
            context.startActivity(i)
        }
    }
}
