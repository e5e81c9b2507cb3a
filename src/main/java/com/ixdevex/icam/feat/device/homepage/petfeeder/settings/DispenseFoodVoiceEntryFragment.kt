/*
 * Runs the pet feeder's dispense-voice settings screen. It has an on/off switch, a list of system
 * voices and at most one custom recording. The user can preview a voice on the phone, select one,
 * or ask for playback on the device, and each action goes to the shared view model as a command.
 * Two collectors watch uiState: one is keyed on isOpen and drives the switch and section
 * visibility; the other is keyed on the voice list and the device's current voice id and fills the
 * adapter and re-derives the selection. selectedVoiceIndex is the shared selection that the
 * adapter, the custom radio button and the persisted index all follow.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.ixdevex.icam.core.common.ktx.getDp
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.launchWithLifecycle
import com.ixdevex.icam.core.widget.recylerview.DividerItemColorDecoration
import com.ixdevex.icam.feat.device.R
import com.ixdevex.icam.feat.device.databinding.FragmentDispenseFoodVoiceEntryBinding
import com.tg.appcommon.android.MediaPlayerHelper
import com.tg.appcommon.android.TGAlertDialog
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.DeviceBellBean
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint
class DispenseFoodVoiceEntryFragment :
    Hilt_DispenseFoodVoiceEntryFragment<FragmentDispenseFoodVoiceEntryBinding, DispenseFoodVoiceSettingsViewModel>() {
    /**
     * Plays previews locally on the phone; it is held for the fragment's lifetime and released in
     * onDestroy.
     */
    private val mediaPlayerHelper = MediaPlayerHelper()


    /**
     * Holds -1 for nothing selected, a list position for a system voice, or CUSTOM_VOICE_INDEX for
     * the recording. Row radios read it only while binding, so every change must be followed by
     * notifyDataSetChanged.
     */
    private var selectedVoiceIndex = -1
    /**
     * Scoped to the host activity, so the state is shared with other fragments of that activity
     * and outlives this fragment's view.
     */
    override val viewModel: DispenseFoodVoiceSettingsViewModel by activityViewModels()
    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentDispenseFoodVoiceEntryBinding =
        FragmentDispenseFoodVoiceEntryBinding::inflate

    /**
     * Lazy, so the adapter is built on first access in setupRecyclerView or in a collector.
     */
    private val systemVoiceAdapter by lazy {
        object : BaseQuickAdapter<DeviceBellBean, QuickViewHolder>() {
            override fun onCreateViewHolder(
                context: Context,
                parent: ViewGroup,
                viewType: Int,
            ): QuickViewHolder {
                val holder = QuickViewHolder(R.layout.layout_system_voice_item, parent)
                // Registers an adapter-wide listener each time a holder is created, always with
                // the same behaviour. Tapping the selected row asks before playing on the device;
                // any other row is only previewed on the phone and the selection stays as it is.
                // For example, with index 2 selected, tapping row 2 opens the dialog and tapping
                // row 0 plays row 0 locally.
                setOnItemClickListener { _, _, position ->
                    if (position != -1) {
                        if (selectedVoiceIndex == position) {
                            showVoiceSelectionDialog {
                                viewModel.playSystemVoice()
                            }
                        } else {
                            getItem(position)?.let {
                                playVoiceOnPhone(it)
                            }
                        }
                    }
                }
                // The position is read at click time because holders are reused; it is -1 when the
                // holder is no longer bound.
                holder.getView<ImageView>(R.id.iv_radio_button).setOnClickListener {
                    val position = holder.bindingAdapterPosition
                    if (position != -1) {
                        selectVoice(position)
                    }
                }
                return holder
            }

            override fun onBindViewHolder(
                holder: QuickViewHolder,
                position: Int,
                item: DeviceBellBean?,
            ) {
                if (item == null) return
                holder.setText(R.id.tv_voice_name, item.getDescription() ?: "")
                // The radio state is derived from selectedVoiceIndex here, so a selection change
                // shows only after a rebind.
                val isSelected = selectedVoiceIndex == position
                holder.setImageResource(
                    R.id.iv_radio_button,
                    if (isSelected) com.welveto.custom.R.drawable.ic_brirolin_global_icon_radio_btn_yes else com.welveto.custom.R.drawable.ic_brirolin_global_icon_radio_btn_no
                )
            }
        }
    }


    private fun setupListener() {
        // 返回按钮
        viewBinding.btnBack.setOnClickListener {
            requireActivity().finish()
        }
        // Reads isChecked after the toggle, so the visibility, the command and the voice fetch all
        // use the new state; voices are fetched only when the switch turns on.
        viewBinding.switchDispenseVoice.setOnClickListener {
            showAddVoice(viewBinding.switchDispenseVoice.isChecked)
            viewModel.sendDispenseVoiceSwitchCommand(viewBinding.switchDispenseVoice.isChecked)
            if (viewBinding.switchDispenseVoice.isChecked) {
                viewModel.getSystemVoice()
            }
        }

        // 自定义语音设置
        viewBinding.layoutCustomVoice.setOnClickListener {
            // Mirrors a list row: if the recording is already selected, a confirmed
            // playSystemVoice runs on the device; otherwise the local file is previewed.
            if (this.selectedVoiceIndex == CUSTOM_VOICE_INDEX) {
                showVoiceSelectionDialog {
                    viewModel.playSystemVoice() // 发送播放命令
                }
            } else {
                playCustomVoice() // 播放本地语音
            }
        }
        viewBinding.btnCustomVoice.setOnClickListener { selectCustomVoice() }
        viewBinding.tvAddCustomVoice.setOnClickListener {
            // Only one custom recording is allowed, so adding is blocked with a toast until the
            // existing one is deleted.
            if (viewModel.hasCustomVoice()) {
                showBottomBlackToast(com.welveto.custom.R.string.text_max_limit_delete_first)
            } else {
                viewModel.sendViewIntent(DispenseFoodVoiceSettingsViewIntent.OpenAddRecord)
            }
        }
        viewBinding.btnCustomVoiceDelete.setOnClickListener {
            showDeleteVoiceDialog {
                // If the deletion succeeds, selection falls back to the first system voice when
                // the list has one; otherwise it is cleared and -1 is saved.
                if (viewModel.deleteCustomVoice()) {
                    updateCustomVoiceDisplay()
                    selectedVoiceIndex = -1

                    if (viewModel.uiState.value.systemVoices.isNotEmpty()) {
                        selectVoice(0)
                        viewModel.sendSystemVoiceCommand(0)
                    } else {
                        selectedVoiceIndex = -1
                        viewModel.saveSelectedVoiceIndex(-1)
                        updateButtons(-1) // 全部取消选中
                    }
                }

            }
        }
    }

    /**
     * 设置RecyclerView
     */
    private fun setupRecyclerView() {
        viewBinding.recyclerViewSystemVoice.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = systemVoiceAdapter
            addItemDecoration(
                DividerItemColorDecoration(
                    context,
                    15.getDp(),
                    0,
                    1,
                    isShowEndDivider = false
                )
            )
        }
    }

    /**
     * 显示或隐藏系统语音列表
     *
     */
    private fun showAddVoice(show: Boolean) {
        // The system voice section and the add-recording entry are shown only while the switch is
        // on.
        viewBinding.layoutSystemVoice.isVisible = show
        viewBinding.tvAddCustomVoice.isVisible = show
    }

    /**
     * 显示删除自定义语音确认对话框
     */
    private fun showDeleteVoiceDialog(onConfirm: () -> Unit) {
        TGAlertDialog(requireActivity()).builder()
            .setTitle(com.welveto.custom.R.string.text_sure_delete_voice)
            .setPositiveButton(com.welveto.custom.R.string.brirolin_confirm.getResStr()) { onConfirm() }
            .setNegativeButton(com.welveto.custom.R.string.brirolin_cancel.getResStr()) { }
            .show()
    }

    /**
     * 显示语音选择确认对话框
     */
    private fun showVoiceSelectionDialog(onConfirm: () -> Unit) {
        TGAlertDialog(requireActivity()).builder()
            .setTitle(com.welveto.custom.R.string.text_play_voice_on_the_device)
            .setPositiveButton(com.welveto.custom.R.string.brirolin_confirm.getResStr()) { onConfirm() }
            .setNegativeButton(com.welveto.custom.R.string.brirolin_cancel.getResStr()) { }
            .show()
    }

    private fun selectCustomVoice() {
        // The recording is selected by setting the sentinel. The full rebind turns every row radio
        // off, and updateButtons turns the custom radio on.
        selectedVoiceIndex = CUSTOM_VOICE_INDEX
        viewModel.saveSelectedVoiceIndex(CUSTOM_VOICE_INDEX)
        systemVoiceAdapter.notifyDataSetChanged()
        updateButtons(CUSTOM_VOICE_INDEX)
        viewModel.sendCustomVoiceCommand()
    }


    /**
     * 更新按钮状态
     * @param selectedIndex 当前选中的语音索引
     */
    private fun updateButtons(selectedIndex: Int) {
        // The custom radio is on only for CUSTOM_VOICE_INDEX; -1 or any list position turns it
        // off.
        viewBinding.btnCustomVoice.setImageResource(if (selectedIndex == CUSTOM_VOICE_INDEX) com.welveto.custom.R.drawable.ic_brirolin_global_icon_radio_btn_yes else com.welveto.custom.R.drawable.ic_brirolin_global_icon_radio_btn_no)
    }


    /**
     * 更新自定义语音显示状态
     */
    private fun updateCustomVoiceDisplay() {
        // Also runs in onResume, so the custom row appears after returning from the recording
        // screen.
        val hasCustomVoice = viewModel.hasCustomVoice()
        viewBinding.layoutCustomVoice.isVisible = hasCustomVoice
    }

    /**
     * 设置语音配置界面
     */
    private fun setVoiceSettings() {
        // Restores the persisted selection. Only the custom radio is updated here, because list
        // rows pick the index up when they are bound.
        val initState = viewModel.restoreVoiceSettings()
        selectedVoiceIndex = initState.selectedVoiceIndex
        updateButtons(selectedVoiceIndex)
    }


    override fun onCollectUiEffect() {
        // Only Toast and BottomToast effects are handled; every other effect is ignored.
        launchWithLifecycle(
            viewModel.uiEffect.onEach { effect ->
                when (effect) {
                    is DispenseFoodVoiceSettingsEffect.Toast -> {
                        showToast(effect.msg)
                    }

                    is DispenseFoodVoiceSettingsEffect.BottomToast -> {
                        showBottomBlackToast(effect.msg)
                    }

                    else -> {}
                }
            },
            lifecycle,
        )
    }

    override fun onCollectUiState() {
        // The comparison on isOpen alone means list or id changes do not re-run this block. Voices
        // are fetched once the switch is on and the list is still empty.
        launchWithLifecycle(
            viewModel.uiState
                .distinctUntilChanged { old, new ->
                    old.isOpen == new.isOpen
                }
                .onEach { state ->
                    viewBinding.switchDispenseVoice.isChecked = state.isOpen
                    showAddVoice(state.isOpen)
                    if (state.isOpen && state.systemVoices.isEmpty()) {
                        viewModel.getSystemVoice()
                    }
                },
            lifecycle,
        )


        // Re-runs only when the voice list or the device's current voice id changes, and
        // re-applies the device selection after each new list.
        launchWithLifecycle(
            viewModel.uiState
                .distinctUntilChanged { old, new ->
                    old.systemVoices == new.systemVoices &&
                            old.currentVoiceId == new.currentVoiceId
                }
                .onEach { state ->
                    val list = state.systemVoices
                    if (list.isNotEmpty()) {
                        viewBinding.viewLine.isVisible = true
                        viewBinding.recyclerViewSystemVoice.isVisible = true
                        systemVoiceAdapter.submitList(list)
                    } else {
                        viewBinding.viewLine.isVisible = false
                        viewBinding.recyclerViewSystemVoice.isVisible = false
                        systemVoiceAdapter.submitList(emptyList())
                    }
                    // 设备端 currentVoiceId：按 id 匹配，为 null 时保持原样
                    applySelectedVoiceFromDevice(
                        state.currentVoiceId,
                        state.systemVoices,
                    )
                },
            lifecycle,
        )

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners and the adapter are set up before the restored index is applied.
        setupListener()
        setupRecyclerView()
        viewBinding.apply {
            updateCustomVoiceDisplay()
            setVoiceSettings()
        }
    }

    override fun onResume() {
        super.onResume()
        updateCustomVoiceDisplay()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player so that a preview does not outlive the fragment.
        mediaPlayerHelper.releaseMediaPlayer()
    }

    private fun playCustomVoice() {
        // A null path means there is no playable recording; it is logged and nothing plays.
        val customVoicePath = viewModel.getCustomVoiceAddWav()
        if (customVoicePath != null) {
            mediaPlayerHelper.playSound(customVoicePath)
        } else{
            TGLog.w(TAG, "Failed to prepare custom voice for playback")
        }
    }

    /**
     * Maps the device's voice id to a selection. A null id keeps the current one; "-1" with a
     * recording present gives CUSTOM_VOICE_INDEX; otherwise the position of the matching id is
     * used, or -1. With ids "1","2","3", id "2" gives 1, and id "7" gives -1, which clears the
     * selection.
     */
    private fun applySelectedVoiceFromDevice(voiceId: String?, voices: List<DeviceBellBean>) {
        val newSelectedIndex = when {
            voiceId == null -> selectedVoiceIndex
            voiceId == "-1" && viewModel.hasCustomVoice() -> CUSTOM_VOICE_INDEX
            else -> {
                val index = voices.indexOfFirst { it.getId() == voiceId }
                if (index != -1) index else -1
            }
        }

        // An id of "-1" with no recording still enters this branch with -1, so the clear happens
        // without saving -1.
        if (newSelectedIndex != -1 || voiceId == "-1") {
            if (newSelectedIndex != selectedVoiceIndex) {
                this@DispenseFoodVoiceEntryFragment.selectedVoiceIndex = newSelectedIndex
                if (newSelectedIndex >= 0) {
                    // Every non-negative index is persisted, including CUSTOM_VOICE_INDEX; -1
                    // reached through "-1" is not.
                    viewModel.saveSelectedVoiceIndex(newSelectedIndex)
                }
                updateButtons(newSelectedIndex)
                systemVoiceAdapter.notifyDataSetChanged()
            }
        } else {
            selectedVoiceIndex = -1
            viewModel.saveSelectedVoiceIndex(-1)
            updateButtons(-1)
            systemVoiceAdapter.notifyDataSetChanged()
        }
    }



    /**
     * Selecting a system voice always turns the custom radio off and sends the list position as
     * the command argument.
     */
    private fun selectVoice(position: Int) {
        selectedVoiceIndex = position
        viewModel.saveSelectedVoiceIndex(position)
        systemVoiceAdapter.notifyDataSetChanged()
        updateButtons(-1)
        viewModel.sendSystemVoiceCommand(position)
    }

    private fun playVoiceOnPhone(item: DeviceBellBean) {
        // A null id plays nothing.
        val voiceId = item.getId() ?: return
        try {
            val voiceIdInt = voiceId.toInt()
            // Only ids above zero that have URLs play their first URL; an id of 0 or below, or an
            // empty list, is silently skipped.
            val soundUrl = if (voiceIdInt > 0 && !item.urls.isNullOrEmpty()) {
                item.urls!![0]
            } else {
                ""
            }
            if (soundUrl.isNotEmpty()) {
                playSoundFile(soundUrl)
            }
        } catch (e: NumberFormatException) {
            TGLog.e(TAG, "无效id: $voiceId")
        }
    }

    private fun playSoundFile(filePath: String) {
        // Any exception thrown by the player is logged, so a bad file or URL does not crash the
        // screen.
        try {
            mediaPlayerHelper.playSound(filePath)
        } catch (e: Exception) {
            TGLog.e(TAG, "播放音频文件失败: $filePath, error: ${e.message}")
        }
    }

    companion object {
        private const val TAG = "DispenseFoodVoiceEntryFragment"

        /**
         * 自定义语音索引常量
         */
        private const val CUSTOM_VOICE_INDEX: Int = 99


        /**
         * Takes no arguments because all state comes from the activity-scoped view model.
         */
        fun newInstance(): DispenseFoodVoiceEntryFragment = DispenseFoodVoiceEntryFragment()
    }

}
