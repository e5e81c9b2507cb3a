/*
 * Shows a device's timed feeding tasks and a slow-feeding switch, and turns every user action into
 * a view intent for FeedTimingTasksViewModel, whose state and one-off effects it then draws. Task
 * rows, title bar buttons and the bottom button only send intents; the view model owns the task
 * list and check mode. Each uiState field is watched on its own through distinctUntilChanged, so a
 * view changes only when its inputs change. Task details open through a UI effect, and the edited
 * list comes back through onActivityResult as a DetailsResult intent. The slow-feeding switch
 * skips the view model: SlowFeedingHelper creates a camera with the listener and queries the
 * current value, the reply sets the switch, and onDestroy destroys the helper with the same
 * listener.
 */
package com.ixdevex.icam.feat.device_feed.timingtask

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.core.view.isInvisible
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.zaldefen.view.SettingItemSwitchViewEx
import com.ixdevex.icam.core.common.ktx.distinctUntilChanged
import com.ixdevex.icam.core.common.ktx.getDp
import com.ixdevex.icam.core.common.ktx.getParseColor
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchInLifecycle
import com.ixdevex.icam.core.common.ktx.onEach
import com.ixdevex.icam.core.widget.recylerview.DividerItemColorDecoration
import com.ixdevex.icam.data.device_feed.model.FeedConfig
import com.ixdevex.icam.feat.device_feed.R
import com.ixdevex.icam.feat.device_feed.databinding.ActivityFeedTimingTaskBinding
import com.ixdevex.icam.feat.device_feed.timingtask.details.FeedTimingTaskDetailsActivity
import com.ixdevex.icam.feat.device_feed.timingtask.details.shortTime
import com.brirolin.base.toolkit.TGThreadPool
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.media.OnICameraListener
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint
class FeedTimingTasksActivity : Hilt_FeedTimingTasksActivity<ActivityFeedTimingTaskBinding, FeedTimingTasksViewModel>() {

    companion object {

        const val TAG = "FeedTimingTasksActivity"

        /**
         * Puts the device and feed config in as extras; setupSlowFeeding reads arg_device_item
         * back with !!, so this extra must be present. The default context is the top activity
         * from ActivityUtils.
         */
        @JvmStatic
        fun start(
            context: Context = ActivityUtils.getTopActivity(),
            deviceItem: DeviceItem, feedConfig: FeedConfig
        ) {
            val intent = Intent(context, FeedTimingTasksActivity::class.java)
                .putExtra("arg_device_item", deviceItem)
                .putExtra("arg_feed_config", feedConfig)
            context.startActivity(intent)
        }
    }

    override val viewModel: FeedTimingTasksViewModel by viewModels()

    /**
     * Lazy, so the adapter is built on first use in setupTaskList once onCreate has started.
     */
    private val mTaskAdapter by lazy {
        object : BaseQuickAdapter<FeedTimingTaskItem, QuickViewHolder>() {
            override fun onCreateViewHolder(
                context: Context,
                parent: ViewGroup,
                viewType: Int
            ): QuickViewHolder {
                val holder = QuickViewHolder(
                    R.layout.layout_timing_tasks_item,
                    parent
                )
                (holder.itemView as SettingItemSwitchViewEx).setOnCheckedChangeListener { _, isChecked ->
                    viewModel.sendViewIntent(
                        FeedTimingTasksViewIntent.TaskItemSwitchChanged(
                            holder.layoutPosition, isChecked
                        )
                    )
                }
                return holder
            }

            override fun onBindViewHolder(
                holder: QuickViewHolder,
                position: Int,
                item: FeedTimingTaskItem?
            ) {
                // A null item leaves the row as it was.
                item ?: return
                (holder.itemView as SettingItemSwitchViewEx).apply {
                    setText(item.time.shortTime())
                    setMark(item.description)
                    // setDeleteMode and setImageCheckState follow the item's check-mode flags,
                    // while isChecked drives the row's switch.
                    setDeleteMode(item.isCheckMode)
                    setImageCheckState(item.isChecked)
                    isChecked = item.isSwitched
                }
            }
        }.apply {
            // A row tap sends only its position, and the view model works out which task it is.
            setOnItemClickListener { _, _, position ->
                viewModel.sendViewIntent(FeedTimingTasksViewIntent.TaskItemClick(position))
            }
        }
    }

    /**
     * Created with the activity, but it only gets a camera in setupSlowFeeding when the device
     * supports slow feeding.
     */
    private val slowFeedingHelper = SlowFeedingHelper()
    /**
     * Lazy, so the single instance given to createCamera is the one later given to destroy.
     */
    private val listener by lazy {
        object : OnICameraListener {
            @Deprecated("Deprecated in Java")
            override fun receiveIOCtrlData(type: Int, data: ByteArray) {
                // Only type 1 and type 36899 are handled, and other types are ignored. Type 1
                // holds two little-endian ints, the command at offset 0 and the result at offset
                // 4, and is only logged.
                when (type) {
                    1 -> {
                        // 指令执行结果
                        val command = Packet.byteArrayToInt_Little(data, 0)
                        val result = Packet.byteArrayToInt_Little(data, 4)
                        TGLog.i(TAG, "receiveIOCtrlData result: $result")
                        if (command == 36896) {
                            // 校验这条指令回应
                            TGLog.i(TAG, "receiveIOCtrlData command: $command result: $result")
                        }
                    }

                    36899 -> {
                        // 查询
                        val state = Packet.byteArrayToInt_Little(data, 0)
                        TGLog.i(TAG, "receiveIOCtrlData state: $state")
                        // The view is changed through executeOnUiThread because view updates must
                        // run on the main thread. A state of 1 turns the switch on, and any other
                        // value turns it off.
                        TGThreadPool.executeOnUiThread {
                            viewBinding.itemSlowFeeding.isChecked = state == 1
                        }
                    }
                }
            }

            @Deprecated("Deprecated in Java")
            override fun receiveUpdateConnectStates(resultCode: Int) {

            }
        }
    }

    override val bindingInflater: (LayoutInflater) -> ActivityFeedTimingTaskBinding
        get() = ActivityFeedTimingTaskBinding::inflate

    /**
     * Sets up the list and title bar before the slow-feeding row, which may start a camera query.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupTaskList()
        setupTitleBar()
        setupListener()
        setupSlowFeeding()
    }

    override fun onDestroy() {
        super.onDestroy()
        slowFeedingHelper.destroy(listener)
    }

    private fun setupListener() {
        viewBinding.submit.setOnClickListener {
            viewModel.sendViewIntent(FeedTimingTasksViewIntent.BottomButtonClick)
        }
    }

    private fun setupSlowFeeding() {
        // The !! makes the activity crash here if it was started without the device extra.
        val deviceItem = intent.getParcelableExtra<DeviceItem>("arg_device_item")!!
        // 1. 判断是否支持慢喂
        if (!DeviceItemHelper.isSupportFeedSlowFood(deviceItem)) {
            viewBinding.itemSlowFeeding.visibility = View.GONE
            return
        }
        viewBinding.itemSlowFeeding.visibility = View.VISIBLE
        // 2. 创建camera
        slowFeedingHelper.createCamera(this, deviceItem, listener)
        // 3. 查询初始值，结果在listener中和Switch绑定
        slowFeedingHelper.getSlowFeed()
        // 4. 添加监听
        viewBinding.itemSlowFeeding.apply {
            setOnCheckedChangeListener { _, isChecked ->
                slowFeedingHelper.setSlowFeed(isChecked)
            }
        }
    }

    private fun setupTaskList() {
        viewBinding.taskList.let {
            it.adapter = mTaskAdapter
            it.setHasFixedSize(true)
            it.addItemDecoration(
                DividerItemColorDecoration(
                    context = this,
                    sizeHorizontal = 10.getDp(),
                    isMarginIncluded = false
                )
            )
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with data is passed on, and the returned ArrayList is copied into a
        // List before it is sent.
        if (resultCode == Activity.RESULT_OK && data != null) {
            data.getParcelableArrayListExtra<FeedTimingTaskItem>("arg_timing_task_list")?.toList()?.let {
                viewModel.sendViewIntent(FeedTimingTasksViewIntent.DetailsResult(it))
            }
        }
    }

    override fun onCollectUiEffect() {
        viewModel.uiEffect.onEach { uiEffect ->
            when (uiEffect) {
                is FeedTimingTasksUiEffect.Toast -> showToast(uiEffect.msg)

                // 返回上级页面
                FeedTimingTasksUiEffect.Finish -> finish()

                // 跳转至定时任务详情
                is FeedTimingTasksUiEffect.NavTaskDetails -> {
                    // The tasks are wrapped in an ArrayList to match the start parameter, which
                    // carries them as a parcelable list.
                    FeedTimingTaskDetailsActivity.start(
                        deviceItem = uiEffect.deviceItem,
                        feedConfig = uiEffect.feedConfig,
                        taskList = ArrayList<FeedTimingTaskItem>(uiEffect.tasks),
                        updatePosition = uiEffect.updatePosition
                    )
                }
            }
        }.launchInLifecycle(lifecycle)
    }

    private fun setupTitleBar() {
        // The parsed status bar color is also used as the title bar background.
        statusBarColor = "#DDEDFE".getParseColor()
        titleBar.setTitle(com.welveto.custom.R.string.feed_timing_button_text.getResStr())
        titleBar.setBackgroundColor(statusBarColor)
        // 设置标题栏点击监听
        titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar) {
                viewModel.sendViewIntent(FeedTimingTasksViewIntent.TitleLeftButtonClick)
            }

            override fun onRightClick(titleBar: TitleBar) {
                viewModel.sendViewIntent(FeedTimingTasksViewIntent.TitleRightButtonClick)
            }
        })
    }

    /**
     * Each block below has its own collector tied to the lifecycle, so changing one field does not
     * redraw unrelated views.
     */
    override fun onCollectUiState() {
        viewModel.uiState.run {
            distinctUntilChanged({ it.isCheckMode }, { it.tasks }).onEach { checkMode, tasks ->
                // 标题栏左侧 和 右侧按钮图标
                titleBar.setLeftIcon(
                    if (checkMode) com.welveto.custom.R.drawable.ic_brirolin_global_icon_close_lockbell
                    else com.ixdevex.icam.core.base.R.drawable.ic_back_arrow
                )
                // 右侧按钮图标
                titleBar.setRightIcon(
                    if (checkMode) {
                        // In check mode the right icon shows the selected radio only when every
                        // task is checked, and otherwise the unselected one. Outside check mode it
                        // is the delete icon.
                        when (tasks.isCheckedAll()) {
                            true -> com.welveto.custom.R.drawable.ic_brirolin_global_icon_radio_btn_yes
                            else -> com.welveto.custom.R.drawable.ic_brirolin_global_common_unselected
                        }
                    } else com.welveto.custom.R.drawable.ic_brirolin_global_icon_delete
                )
            }.launchInLifecycle(lifecycle)

            // 显示任务列表
            distinctUntilChanged { it.tasks }.onEach { tasks ->
                mTaskAdapter.submitList(tasks)
            }.launchInLifecycle(lifecycle)

            // 任务列表为空时展示提示View
            distinctUntilChanged({ it.isLoaded }, { it.tasks }).onEach { isLoaded, tasks ->
                // 未加载完成不进行判断
                val isEmpty = isLoaded && tasks.isEmpty()
                // isInvisible keeps the layout space. Before loading ends, isEmpty is false, so
                // the list shows and the hint is hidden. For example, isLoaded = true with no
                // tasks hides the list and shows the hint.
                viewBinding.taskList.isInvisible = isEmpty
                viewBinding.emptyHint.isInvisible = !isEmpty
            }.launchInLifecycle(lifecycle)

            // 底部按钮的文案以及状态
            distinctUntilChanged({ it.isCheckMode }, { it.tasks }).onEach { checkMode, tasks ->
                val label = if (checkMode) com.welveto.custom.R.string.message_delete_selected
                else com.welveto.custom.R.string.add
                // Outside check mode the add button is always enabled. In check mode it is enabled
                // only when haveChecked finds a checked task, and a disabled button is drawn at
                // alpha 0.4.
                val isEnabled = if (checkMode) tasks.haveChecked() else true
                val alpha = if (isEnabled) 1f else 0.4f
                val bg = if (checkMode) {
                    com.welveto.custom.R.drawable.global_rounded_btn_red_background
                } else {
                    com.welveto.custom.R.drawable.global_rounded_btn_background
                }
                viewBinding.submit.apply {
                    setText(label)
                    setEnabled(isEnabled)
                    setAlpha(alpha)
                    setBackgroundResource(bg)
                }
            }.launchInLifecycle(lifecycle)

            // 加载状态展示
            distinctUntilChanged { it.isLoading }.onEach {
                // showLoading and hideLoading follow isLoading, which the view model sets.
                if (it) {
                    showLoading()
                } else {
                    hideLoading()
                }
            }.launchInLifecycle(lifecycle)
        }
    }
}
