/*
 * Shows a courtyard light's timed schedules in a list and lets the user add, open, toggle or
 * delete them. A shared activity-scoped CourtyardLightViewModel owns the data: the fragment sends
 * view intents to it and rebuilds the list from its uiState. A local delete mode tracks selection
 * by adapter position. In that mode the add button becomes "delete selected", and the chosen
 * positions are sent sorted ascending. Button labels and visibility are recomputed by
 * updateDeleteModeUi whenever the mode or the selection changes.
 */
package com.tg.app.activity.device.settings.courtyardlight

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.ixdevex.icam.core.common.ktx.dp
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.ixdevex.icam.core.widget.recylerview.DividerItemColorDecoration
import com.ixdevex.icam.data.deviceconfig.courtyardlight.model.CourtyardLightSchedule
import com.tg.app.R
import com.tg.app.databinding.FragmentCourtyardLightScheduleListBinding
import com.tg.appcommon.android.TGAlertDialog
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint
class CourtyardLightScheduleListFragment :
    Hilt_CourtyardLightScheduleListFragment<FragmentCourtyardLightScheduleListBinding, CourtyardLightViewModel>() {

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentCourtyardLightScheduleListBinding =
        FragmentCourtyardLightScheduleListBinding::inflate

    /**
     * Uses activityViewModels, so this fragment shares one ViewModel instance with its host
     * activity and any sibling fragments of that activity.
     */
    override val viewModel: CourtyardLightViewModel by activityViewModels()

    // ==================== 删除模式状态 ====================
    private var isDeleteMode = false

    /**
     * Holds adapter positions, not schedule objects, so the entries are only meaningful against
     * the list currently shown. Entering or leaving delete mode always clears it.
     */
    private val selectedIndices = mutableSetOf<Int>()

    // ==================== 适配器 ====================
    private val mScheduleAdapter by lazy {
        object : BaseQuickAdapter<CourtyardLightSchedule, QuickViewHolder>() {

            override fun onBindViewHolder(
                holder: QuickViewHolder,
                position: Int,
                item: CourtyardLightSchedule?
            ) {
                val schedule = item ?: return

                // 时间段文字
                val timeText = "${schedule.from.toHHmm()}-${schedule.to.toHHmm()}"
                holder.setText(R.id.tv_time_ranges, timeText)

                // 重复周期文字
                holder.setText(R.id.tv_week, formatWeekDays(schedule.repeat))

                // Switch 开关：停止监听 → 赋值 → 重新监听
                holder.getView<SwitchCompat>(R.id.switch_item).apply {
                    // The listener is detached before isChecked is assigned. Otherwise a recycled
                    // holder's old listener would fire and send an UpdateScheduleState the user
                    // never made. A state of 1 shows the switch as on, and any other value shows
                    // it off.
                    setOnCheckedChangeListener(null)
                    isChecked = schedule.state == 1
                    // The position captured at bind time is the index sent to the ViewModel, so it
                    // refers to the row's place in the submitted list.
                    setOnCheckedChangeListener { _, isChecked ->
                        viewModel.sendViewIntent(
                            CourtyardLightViewIntent.UpdateScheduleState(position, isChecked)
                        )
                    }
                }

                // CheckBox：显隐跟随删除模式 + 选中状态
                holder.getView<AppCompatCheckBox>(R.id.checkbox_item).apply {
                    // Every row's checkbox depends on isDeleteMode, which is why entering or
                    // leaving the mode must rebind the whole list.
                    visibility = if (isDeleteMode) View.VISIBLE else View.GONE
                    setOnCheckedChangeListener(null)
                    isChecked = selectedIndices.contains(position)
                    setOnCheckedChangeListener { _, checked ->
                        if (checked) selectedIndices.add(position)
                        else         selectedIndices.remove(position)
                        updateDeleteModeUi()
                    }
                }
            }

            override fun onCreateViewHolder(
                context: Context,
                parent: ViewGroup,
                viewType: Int
            ): QuickViewHolder {
                // The item click listener is set on the adapter itself, so each new holder
                // replaces it with an identical lambda.
                val holder = QuickViewHolder(R.layout.layout_light_schedule_item, parent)
                // 条目点击：处理勾选或跳转详情
                setOnItemClickListener { adapter, _, position ->

                    if (isDeleteMode) {
                        // 删除模式：点击行切换勾选
                        if (selectedIndices.contains(position)) selectedIndices.remove(position)
                        else                                    selectedIndices.add(position)
                        // Rebinding the row makes its checkbox follow the toggled set, because
                        // onBindViewHolder reads selectedIndices.
                        adapter.notifyItemChanged(position)
                        updateDeleteModeUi()
                    } else {
                        // 正常模式：传 position 给 ViewModel 处理跳转
                        val item = adapter.getItem(position) as CourtyardLightSchedule? ?: return@setOnItemClickListener
                        viewModel.sendViewIntent(
                            CourtyardLightViewIntent.OpenEditSchedule(position, item)
                        )
                    }
                }
                return holder
            }
        }
    }

    // ==================== 初始化 ====================
    companion object {
        fun newInstance(): CourtyardLightScheduleListFragment {
            return CourtyardLightScheduleListFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListener()
        setupAdapter()
        // onResume sends the same refresh, so on first display the list is requested twice. After
        // that, each return to the foreground requests it again.
        viewModel.sendViewIntent(CourtyardLightViewIntent.RefreshTimeList)
    }

    override fun onResume() {
        super.onResume()
        viewModel.sendViewIntent(CourtyardLightViewIntent.RefreshTimeList)
    }

    // ==================== RecyclerView ====================
    private fun setupAdapter() = viewBinding.recyclerView.apply {
        layoutManager = LinearLayoutManager(context)
        adapter = mScheduleAdapter
        addItemDecoration(DividerItemColorDecoration(context, 10.dp))
    }

    // ==================== 点击监听 ====================
    private fun setupListener() = viewBinding.run {

        btnBack.setOnClickListener { parentFragmentManager.popBackStack() }

        btnAdd.setOnClickListener {
            // Delete mode is checked first, so the limit applies only in normal mode. With 10
            // ranges a tap shows the "reached" toast, with 9 it opens the dialog, and in delete
            // mode with nothing selected it does nothing.
            when {
                // 删除模式：AddButton 变"删除所选"，点击执行删除
                isDeleteMode ->  if (selectedIndices.isNotEmpty()) deleteSelectedSchedules()

                // 正常模式：已达上限，不允许添加
                viewModel.uiState.value.timeRanges.size >= 10 ->
                    showCenterBlackToast(getResStr(R.string.text_scheduled_reached))

                // 正常模式：未达上限，弹添加对话框
                else -> showAddDialog()
            }
        }

        // SelectButton：文字和功能跟随删除模式切换
        btnSelect.setOnClickListener {
            // In delete mode this button acts as the Ok action. It refreshes the list and leaves
            // the mode without deleting anything.
            if (isDeleteMode) {
                // 点 Ok：刷新数据 + 退出删除模式
                viewModel.sendViewIntent(CourtyardLightViewIntent.RefreshTimeList)
                exitDeleteMode()
            } else {
                enterDeleteMode()
            }
        }

        // CancelText：点击退出删除模式
        tvCancel.setOnClickListener {
            if (isDeleteMode) {
                selectedIndices.clear()
                exitDeleteMode()
            }
        }
    }

    // ==================== 删除模式逻辑 ====================
    // 进入删除模式：刷新 RecyclerView → 触发 onBindViewHolder → CheckBox 全量显示 → updateUi
    private fun enterDeleteMode() {
        isDeleteMode = true
        selectedIndices.clear()
        // A full notify is used because the checkbox visibility changes on every visible row, not
        // just one.
        mScheduleAdapter.notifyDataSetChanged()
        updateDeleteModeUi()
    }

    // 退出删除模式：同上，只是方向相反
    private fun exitDeleteMode() {
        isDeleteMode = false
        selectedIndices.clear()
        mScheduleAdapter.notifyDataSetChanged()
        updateDeleteModeUi()
    }

    // 按删除模式和选中状态刷新按钮文字与显隐
    private fun updateDeleteModeUi() {
        // Reads the current uiState value rather than a collected snapshot, so the result reflects
        // the latest list even between emissions.
        val isListEmpty  = viewModel.uiState.value.timeRanges.isEmpty()
        val hasSelection = selectedIndices.isNotEmpty()
        // isDeleteMode: true = 删除模式  false = 正常模式
        // hasSelection: true = 有选中项   false = 未选中

        when {
            // 删除模式 + 有选中：AddButton 显示"删除所选"，隐藏 Select，显示 Cancel
            isDeleteMode && hasSelection -> {
                // With a selection, the Select button is hidden and Cancel is shown, so the user
                // either deletes or cancels.
                viewBinding.btnAdd.text  = getResStr(R.string.message_delete_selected)
                viewBinding.btnSelect.visibility  = View.GONE
                viewBinding.tvCancel.visibility   = View.VISIBLE
            }
            // 删除模式 + 未选中：AddButton 显示"删除所选"，列表非空时显示 Select，隐藏 Cancel
            isDeleteMode && !hasSelection -> {
                viewBinding.btnAdd.text          = getResStr(R.string.message_delete_selected)
                // With no selection, Select stays visible when the list has rows, and Cancel is
                // hidden.
                viewBinding.btnSelect.visibility = if (isListEmpty) View.GONE else View.VISIBLE
                viewBinding.tvCancel.visibility  = View.GONE
            }
            // 正常模式：AddButton 显示"添加"，列表非空时显示 Select
            else -> {
                viewBinding.btnAdd.text          = getResStr(R.string.add)
                viewBinding.btnSelect.visibility = if (isListEmpty) View.GONE else View.VISIBLE
                viewBinding.tvCancel.visibility  = View.GONE
            }
        }
    }

    // 执行删除：通知 ViewModel 并退出删除模式
    private fun deleteSelectedSchedules() {
        // Guards direct calls. The click handler already checks for an empty selection too.
        if (selectedIndices.isEmpty()) return
        // 下标按升序排列
        val indicesToDelete = selectedIndices.sorted()
        viewModel.sendViewIntent(
            CourtyardLightViewIntent.DeleteSchedules(indicesToDelete)
        )
        // Leaving the mode clears the selection and rebinds the rows. The rows themselves change
        // only when uiState later emits a new timeRanges list.
        exitDeleteMode()
    }

    // ==================== 添加确认弹窗 ====================
    private fun showAddDialog() {
        TGAlertDialog(requireActivity())
            .builder(R.layout.dialog_custom_style7, true, false, 1.0f, 1.0f)
            .setCancelable(false)
            .setTitle(getResStr(R.string.text_scheduled_tasks_light_hint))
            .setPositiveButton(getResStr(R.string.text_confirm_add)) {
                viewModel.sendViewIntent(CourtyardLightViewIntent.OpenAddSchedule)
            }
            .setNegativeButton(getResStr(R.string.brirolin_cancel)) {}
            .show()
    }

    // ==================== UiEffect 收集 ====================
    override fun onCollectUiEffect() {
        // Only the two toast effects are handled here, and every other effect type is ignored by
        // this fragment.
        viewModel.uiEffect
            .onEach { effect ->
                when (effect) {
                    is CourtyardLightEffect.Toast       -> showToast(effect.msg)
                    is CourtyardLightEffect.BottomToast -> showBottomBlackToast(effect.msg)
                    else -> {}
                }
            }
            .launchWithLifecycle(lifecycle)
    }

    // ==================== UiState 收集 ====================
    override fun onCollectUiState() {
        // The comparator treats two states as equal when their timeRanges match, so changes to any
        // other state field do not trigger a redraw here.
        viewModel.uiState
            .distinctUntilChanged { old, new -> old.timeRanges == new.timeRanges }
            .onEach { state ->

                // DataEmptyView：根据列表是否为空切换显示
                val isEmpty = state.timeRanges.isEmpty()
                viewBinding.layoutDataEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
                viewBinding.recyclerView.visibility    = if (isEmpty) View.GONE    else View.VISIBLE

                // 按钮可见性：列表空时 Select 隐藏
                viewBinding.btnSelect.visibility       = if (isEmpty) View.GONE    else View.VISIBLE

                // 刷新列表：只有有数据时才提交
                if (!isEmpty) {
                    mScheduleAdapter.submitList(state.timeRanges)
                }
            }
            .launchWithLifecycle(lifecycle)
    }

    /**
     * Treats repeat as a weekday bitmask: bit 0x01 is Sunday and bits 0x02 through 0x40 are Monday
     * through Saturday. A value of 0 means one-time and 0x7F means every day. Other values list
     * days Monday first and Sunday last. For example, 0x03 gives Monday and Sunday, and 0x3E gives
     * Monday through Friday.
     */
    private fun formatWeekDays(repeat: Int): String {
        return when (repeat) {
            0x00 -> getResStr(R.string.text_one_time)
            0x7F -> getResStr(R.string.area_alarm_mode_plan_every_day)
            else -> {
                val list = mutableListOf<String>()
                if (repeat and 0x02 != 0) list.add(getResStr(R.string.text_monday))
                if (repeat and 0x04 != 0) list.add(getResStr(R.string.text_tuesday))
                if (repeat and 0x08 != 0) list.add(getResStr(R.string.text_wednesday))
                if (repeat and 0x10 != 0) list.add(getResStr(R.string.text_thursday))
                if (repeat and 0x20 != 0) list.add(getResStr(R.string.text_friday))
                if (repeat and 0x40 != 0) list.add(getResStr(R.string.text_saturday))
                if (repeat and 0x01 != 0) list.add(getResStr(R.string.text_sunday))
                // The days are joined with a full-width comma.
                list.joinToString("，")
            }
        }
    }

}
