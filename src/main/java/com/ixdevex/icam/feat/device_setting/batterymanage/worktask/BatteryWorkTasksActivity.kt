/*
 * Lists a device's work-mode time tasks and lets the user toggle them, open one, add one, or
 * select several and delete them. Every tap, switch change, title-bar click and back press is sent
 * to the view model as a WorkTasksViewIntent. The screen is drawn by collecting uiState in several
 * filtered streams: title icons, list contents, empty hint, bottom button and loading dialog.
 * One-shot uiEffect events open the details screen, show toasts and finish. The activity is
 * started for result with a device item and a config, and hands the final config back with
 * RESULT_OK when the view model emits Finish.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.worktask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.core.view.isInvisible
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.zaldefen.view.SettingItemSwitchViewEx
import com.ixdevex.icam.core.common.ktx.getDp
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.ixdevex.icam.core.widget.recylerview.DividerItemColorDecoration
import com.ixdevex.icam.data.deviceconfig.work.model.WorkModeConfig
import com.ixdevex.icam.feat.device_setting.R
import com.ixdevex.icam.feat.device_setting.batterymanage.worktask.details.WorkTaskDetailsActivity
import com.ixdevex.icam.feat.device_setting.databinding.ActivityBatteryWorkTasksBinding
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint
class BatteryWorkTasksActivity : Hilt_BatteryWorkTasksActivity<ActivityBatteryWorkTasksBinding, WorkModeTasksViewModel>() {

    override val viewModel: WorkModeTasksViewModel by viewModels()

    /**
     * Built lazily so it can reach viewModel; it holds no task data of its own, as rows come only
     * from submitList in the list collector below.
     */
    private val mTaskAdapter by lazy {
        object : BaseQuickAdapter<WorkTaskUiState, QuickViewHolder>() {

            override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: WorkTaskUiState?) {
                // A null item is skipped, so the recycled row keeps whatever it showed before.
                item ?: return
                (holder.itemView as SettingItemSwitchViewEx).apply {
                    setText(item.timeRange.toHHmm())
                    setMark(item.description)
                    // isMaintained is the multi-select delete mode, in which the check image
                    // reflects isChecked, while isSwitched drives the switch itself in both modes.
                    setDeleteMode(item.isMaintained)
                    setImageCheckState(item.isChecked)
                    isChecked = item.isSwitched
                }
            }

            /**
             * The switch listener is attached once per holder and reads holder.layoutPosition when
             * it fires, so it reports the row's current position rather than the one it had when
             * created.
             */
            override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
                return QuickViewHolder(R.layout.layout_work_tasks_item, parent)
                    .also { holder ->
                        (holder.itemView as SettingItemSwitchViewEx).setOnCheckedChangeListener { _, isChecked ->
                            viewModel.sendViewIntent(
                                WorkTasksViewIntent.TaskItemSwitchChanged(
                                    holder.layoutPosition,
                                    isChecked
                                )
                            )
                        }
                    }
            }

        }.apply {
            // Only the position is sent; the view model resolves which task it means from its own
            // list.
            setOnItemClickListener { _, _, position ->
                viewModel.sendViewIntent(WorkTasksViewIntent.TaskItemClick(position))
            }
        }
    }

    override fun onCollectUiEffect() {
        viewModel.uiEffect.onEach { uiEffect ->
            when (uiEffect) {
                is WorkTasksUiEffect.Finish -> {
                    // The config goes back under the same "arg_work_mode_config" key that start
                    // uses, so the caller reads it the same way it passed it in.
                    setResult(RESULT_OK, Intent().apply {
                        putExtra("arg_work_mode_config", uiEffect.config)
                    })
                    finish()
                }
                is WorkTasksUiEffect.NavTaskDetails -> {
                    // An edited config coming back with RESULT_OK is picked up by onActivityResult
                    // below.
                    WorkTaskDetailsActivity.start(
                        deviceItem = uiEffect.deviceItem,
                        config = uiEffect.config,
                        position = uiEffect.updatePosition,
                    )
                }
                is WorkTasksUiEffect.Toast -> {
                    showToast(uiEffect.msg)
                }
            }
        }.launchWithLifecycle(lifecycle)
    }

    /**
     * Each collector uses distinctUntilChanged with its own equality, so it reacts only when the
     * fields it compares change; for example, toggling isLoading alone does not redraw the title
     * icons.
     */
    override fun onCollectUiState() {
        val uiState = viewModel.uiState

        uiState
            .distinctUntilChanged { old, new ->
                old.isMaintained == new.isMaintained &&
                old.taskList == new.taskList
            }
            .onEach { state ->
                titleBar.setLeftIcon(
                    if (state.isMaintained) com.welveto.custom.R.drawable.ic_brirolin_global_icon_close_lockbell
                    else com.ixdevex.icam.core.base.R.drawable.ic_back_arrow
                )
                // In normal mode the right icon is delete, which enters selection; in selection
                // mode it shows a select-all state, filled only when isCheckedAll is true.
                titleBar.setRightIcon(
                    if (state.isMaintained) {
                        if (state.taskList.isCheckedAll())
                            com.welveto.custom.R.drawable.ic_brirolin_global_icon_radio_btn_yes else
                            com.welveto.custom.R.drawable.ic_brirolin_global_common_unselected
                    }
                    else com.welveto.custom.R.drawable.ic_brirolin_global_icon_delete
                )
            }
            .launchWithLifecycle(lifecycle)

        uiState
            .distinctUntilChanged { old, new ->
                old.taskList == new.taskList
            }
            .onEach { state ->
                mTaskAdapter.submitList(state.taskList)
            }
            .launchWithLifecycle(lifecycle)

        uiState
            .distinctUntilChanged { old, new ->
                old.isLoading == new.isLoading &&
                old.taskList == new.taskList
            }
            .onEach { state ->
                val isEmpty = !state.isLoading && state.taskList.isEmpty()

                // isInvisible hides without removing the view from layout, so the hint and list
                // keep their space while swapping.
                viewBinding.emptyHint.isInvisible = isEmpty.not()
                viewBinding.taskList.isInvisible = isEmpty
            }
            .launchWithLifecycle(lifecycle)

        uiState
            .distinctUntilChanged { old, new ->
                old.isMaintained == new.isMaintained &&
                old.taskList == new.taskList
            }
            .onEach { state ->
                val isMaintained = state.isMaintained
                val taskList = state.taskList

                val text = if (isMaintained) com.welveto.custom.R.string.message_delete_selected else com.welveto.custom.R.string.add
                // For example, in selection mode with nothing checked the button reads
                // delete-selected, is disabled and drawn at 0.4 alpha on red; outside selection
                // mode it always reads add and is enabled at full alpha.
                val isEnabled = if (isMaintained) taskList.haveChecked() else true
                val alpha = if (isEnabled) 1f else 0.4f
                val background = if (isMaintained) com.welveto.custom.R.drawable.global_rounded_btn_red_background else com.welveto.custom.R.drawable.global_rounded_btn_background

                viewBinding.submit.also {
                    it.setText(text)
                    it.isEnabled = isEnabled
                    it.alpha = alpha
                    it.setBackgroundResource(background)
                }
            }
            .launchWithLifecycle(lifecycle)

        // Compares only isLoading, so the dialog is shown or hidden once per change and not on
        // every list update.
        uiState
            .distinctUntilChanged { old, new ->
                old.isLoading == new.isLoading
            }
            .onEach { state ->
                if (state.isLoading) {
                    showLoading()
                } else {
                    hideLoading()
                }
            }
            .launchWithLifecycle(lifecycle)
    }

    @Deprecated(
        "Deprecated in Java",
        ReplaceWith("viewModel.sendViewIntent(viewIntent = BatteryWorkTasksViewIntent.OnBackground)")
    )
    /**
     * super is not called, so a back press closes the screen only if the view model answers, for
     * instance with Finish, which also sets the result.
     */
    override fun onBackPressed() {
        viewModel.sendViewIntent(viewIntent = WorkTasksViewIntent.OnBackground)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupTaskList()
        setupTitleBar()
        setupListener()
    }

    override val bindingInflater: (LayoutInflater) -> ActivityBatteryWorkTasksBinding
        get() = ActivityBatteryWorkTasksBinding::inflate

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result carrying a config is forwarded; cancelled or empty results change
        // nothing, and the request code is not checked.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val config = data.getParcelableExtra<WorkModeConfig>("arg_work_mode_config")

            if (config != null) {
                viewModel.sendViewIntent(WorkTasksViewIntent.DetailsResult(config))
            }
        }
    }

    private fun setupListener() {
        viewBinding.submit.setOnClickListener {
            viewModel.sendViewIntent(WorkTasksViewIntent.BottomButtonClick)
        }
    }

    private fun setupTaskList() {
        viewBinding.taskList.apply {
            adapter = mTaskAdapter
            // The item decoration adds a 10 dp divider between rows.
            setHasFixedSize(true)
            addItemDecoration(DividerItemColorDecoration(this@BatteryWorkTasksActivity, 10.getDp(), 0, 0, false))
        }
    }

    private fun setupTitleBar() {
        // statusBarColor is set first so that the title bar below uses the same background color.
        statusBarColor = "#DDEDFE".getParseColor()
        titleBar.title = com.welveto.custom.R.string.work_mode_plan.getResStr()
        titleBar.setBackgroundColor(statusBarColor)
        titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar?) {
                viewModel.sendViewIntent(WorkTasksViewIntent.TitleLeftButtonClick)
            }
            override fun onRightClick(titleBar: TitleBar?) {
                viewModel.sendViewIntent(WorkTasksViewIntent.TitleRightButtonClick)
            }
        })
    }

    companion object {
        @JvmStatic
        fun start(
            context: Activity = ActivityUtils.getTopActivity(),
            deviceItem: DeviceItem,
            config: WorkModeConfig
        ) {
            // Request code 1 is used, so the result reaches the starting activity's
            // onActivityResult; by default that is whichever activity ActivityUtils reports as
            // topmost.
            context.startActivityForResult(
                Intent(context, BatteryWorkTasksActivity::class.java)
                    .putExtra("arg_device_item", deviceItem)
                    .putExtra("arg_work_mode_config", config),
                1
            )
        }
    }
}
