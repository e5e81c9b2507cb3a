/*
 * Backs the reader companion's sitting-posture settings screen: it loads the posture detection
 * config for one device, shows it as two switches and two picker positions, and writes changes
 * back. Each change updates the UI state at once, then a coroutine sends the whole config built
 * from current state and restores only that setting's previous value if the write fails. The
 * picker positions are translated to the device's values in both directions: seconds for frequency
 * and small integers for sensitivity. sensorNumber is read on fetch and echoed back on every
 * write.
 */
package com.ixdevex.icam.feat.device_setting.reader_companion.sitting_position

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.core.widget.dialog.RadioOptions
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.NetworkBadPostureConfig
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.NetworkPostureDetectConfig
import com.ixdevex.icam.data.deviceconfig.reader_companion.source.ReaderCompanionDeviceRepository
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class SittingPositionSettingViewModel @Inject constructor(
    savedStateHandle : SavedStateHandle,
    private val readCompanionRepository: ReaderCompanionDeviceRepository
) : MviViewModel<SittingPositionSettingViewIntent, SittingPositionSettingUiState, SittingPositionSettingUiEffect>(
    initialState = { SittingPositionSettingUiState() }
) {


    val TAG = SittingPositionSettingViewModel::class.java.simpleName

    // One job per setting; each setter cancels its own previous job before launching, so rapid
    // toggling of one setting leaves only the latest write running, while different settings can
    // still overlap.
    private var abnormalSittingChangeJob : Job? = null
    private var abnormalSittingVoicePromptSwitchChangedJob : Job? = null
    private var setFrequencyChangeJob : Job? = null
    private var setSensitivityChangeJob : Job? = null

    // Throws at construction if the navigation argument under this key is missing.
    val deviceItem : DeviceItem = savedStateHandle.get<DeviceItem>("arg_device_item")!!
    // Stays 0 until a fetch succeeds, and changeJob sends whatever value it holds at that moment.
    var sensorNumber = 0

    // The option lists are set before the fetch starts, so the pickers have labels even while
    // loading or after a failed fetch.
    init {
        setFrequencyOptions()
        setSensitivityOptions()
        fetchPostureDetectData()
    }



    // Shows loading, reads the config once and maps device values to picker positions; on failure
    // the state keeps its defaults and only a toast is shown.
    private fun fetchPostureDetectData(){
        updateUiState { copy(isLoading = true) }
        viewModelScope.launch {
            val result = readCompanionRepository.getPostureDetectConfig(deviceItem.uuid)
            when (result) {
                is Result.Success -> {
                    val data = result.data
                    TGLog.i(TAG,"fetchPostureDetectData  = $data")
                    sensorNumber = data.sensorNum
                    // Sensitivity values 1 and 2 keep their value as the position; any other
                    // value, including 0, becomes position 0.
                    val sensitivityOfCheckPosition = when(data.pDetInfo.sensitivity){
                        1 ->  1
                        2 ->  2
                        else ->  0
                    }
                    // Detection interval in seconds to picker position
                    val frequencyOfCheckPosition = when (data.pDetInfo.detectionFrequency){
                        // For example, 600 seconds gives position 1 and 1800 gives 2; 300 or any
                        // unlisted interval falls to position 0, which changeJob later writes back
                        // as 300.
                        10*60 -> 1
                        30*60 -> 2
                        else -> 0
                    }
                    TGLog.w(TAG, "data-flow-FetchDataSuccess->abnormalSittingOpened =${data.postureSwitch == 1},sensitivityOfCheckPosition =$sensitivityOfCheckPosition,frequencyOfCheckPosition =$frequencyOfCheckPosition,")

                    // Both switches treat only the value 1 as on, so any other number shows as
                    // off.
                    updateUiState {
                        copy(
                            abnormalSittingOpened = data.postureSwitch == 1,
                            abnormalSittingVoicePromptOpened = data.audioSwitch == 1,
                            frequencyOfCheckPosition = frequencyOfCheckPosition,
                            sensitivityOfCheckPosition = sensitivityOfCheckPosition
                        )
                    }
                    TGLog.w(TAG, "data-flow-FetchDataSuccess->state =${state}")
                    updateUiState { copy(isLoading = false) }
                }
                is Result.Failed -> {

                    updateUiEffect { SittingPositionSettingUiEffect.Toast(getResStr(R.string.network_error)) }
                    TGLog.w(TAG, "data-flow-FetchDataFail->")
                    updateUiState { copy(isLoading = false) }
                }
            }
        }
    }

    // Optimistic toggle: oldState is captured before the state changes, so the rollback restores
    // the value the user saw before this tap.
    private fun setAbnormalSittingChange(newValue : Boolean){
        val oldState = state.abnormalSittingOpened
        TGLog.w(TAG, "data-flow-setAbnormalSittingChange->newValue =$newValue,oldValue=${oldState}")
        abnormalSittingChangeJob?.cancel()
        updateUiState { copy(abnormalSittingOpened = newValue) }
        abnormalSittingChangeJob = viewModelScope.launch {

            changeJob{
                TGLog.w("fbPost message", "message = $oldState")
                updateUiState { copy(abnormalSittingOpened = oldState) }
            }
        }
    }

    // Sends the current settings to the device; on failure runs the given rollback
    suspend fun changeJob(function : () -> Unit){
        // Reads every field from the current state, not only the one that changed, so each write
        // also carries any pending optimistic values of the other settings.
        updateUiState { copy(isLoading = true) }
        val sensitivityOfCheckPosition = when(state.sensitivityOfCheckPosition){
            1 -> 1
            2 -> 2
            else -> 0
        }
        // Picker position to detection interval in seconds
        val frequencyOfCheckPosition = when (state.frequencyOfCheckPosition){
            // Inverse of the fetch mapping: position 1 gives 600 seconds, 2 gives 1800, and 0 or
            // any other position gives 300.
            1 -> 5*60*2
            2 -> 30*60
            else ->  5*60
        }
        // Switch flags are sent as 1 for on and 0 for off, the same encoding the fetch reads back.
        val postureDetectConfig = NetworkBadPostureConfig(
            if(state.abnormalSittingOpened) 1 else 0,
            if(state.abnormalSittingVoicePromptOpened) 1 else 0,
            sensorNumber,
            NetworkPostureDetectConfig(
                detectionFrequency = frequencyOfCheckPosition,
                sensitivity = sensitivityOfCheckPosition
            )
        )
        TGLog.i(TAG,"postureDetectConfig = $postureDetectConfig,uuid = ${deviceItem.uuid}")
        when(val result = readCompanionRepository.setPostureDetectConfig(deviceItem.uuid,postureDetectConfig)){
            is Result.Success ->{
                updateUiState { copy(isLoading = false) }
            }
            is Result.Failed -> {
                // The rollback runs before loading is cleared, so the reverted value is already in
                // state when the spinner disappears.
                function.invoke()
                updateUiEffect { SittingPositionSettingUiEffect.Toast(getResStr(R.string.change_wifi_failed)) }
                updateUiState { copy(isLoading = false) }
            }
        }
    }

    // Same optimistic pattern as the switch: the new position shows at once and oldState is
    // restored only if the write fails.
    private fun setFrequencyChange(currentPosition: Int){

        val oldState = state.frequencyOfCheckPosition
        updateUiState { copy(frequencyOfCheckPosition = currentPosition) }
        setFrequencyChangeJob?.cancel()
        setFrequencyChangeJob = viewModelScope.launch {
            changeJob{
                updateUiState { copy(frequencyOfCheckPosition = oldState) }
            }
        }
    }

    // Voice prompt counterpart of setAbnormalSittingChange; it shares changeJob, so this write
    // also sends the current posture switch, frequency and sensitivity.
    private fun setAbnormalSittingVoicePromptSwitchChanged(newValue : Boolean){
        val oldState = state.abnormalSittingVoicePromptOpened
        updateUiState { copy(
            abnormalSittingVoicePromptOpened = newValue,
        ) }
        abnormalSittingVoicePromptSwitchChangedJob?.cancel()
        abnormalSittingVoicePromptSwitchChangedJob = viewModelScope.launch {
            changeJob{
                updateUiState { copy(
                    abnormalSittingVoicePromptOpened = oldState,
                ) }
            }
        }
    }

    // List index is the frequency position, so this order must match the mapping in changeJob and
    // fetchPostureDetectData (index 0, 1, 2 for 300, 600, 1800 seconds).
    private fun setFrequencyOptions(){
        updateUiState { copy(
            frequencyOptions = listOf(
                    RadioOptions(getResStr(R.string.five_minus),""),
            RadioOptions(getResStr(R.string.ten_minus),""),
            RadioOptions(getResStr(R.string.thirdty_minus),"")
        ))
        }
    }

    // Sensitivity position is stored as is; changeJob sends positions 1 and 2 unchanged and any
    // other value as 0.
    private fun setSensitivityChange(currentPosition: Int){
        val oldState = state.sensitivityOfCheckPosition
        updateUiState { copy(sensitivityOfCheckPosition = currentPosition) }
        setSensitivityChangeJob?.cancel()
        setSensitivityChangeJob = viewModelScope.launch {
            changeJob{
                updateUiState { copy(sensitivityOfCheckPosition = oldState) }
            }
        }
    }

    // List index is the sensitivity position, so the order of these three options must follow the
    // position values used in changeJob.
    private fun setSensitivityOptions(){
        updateUiState { copy(sensitivityOptions = listOf(
                RadioOptions(getResStr(R.string.high_sensity),getResStr(R.string.high_sensity_desc)),
                RadioOptions(getResStr(R.string.middle_sensity),getResStr(R.string.middle_sensity_desc)),
                RadioOptions(getResStr(R.string.low_sensity),getResStr(R.string.low_sensity_desc))
            )) }

    }

    // Click and cancel intents only toggle picker visibility; value intents start a write.
    override fun onViewIntent(viewIntent: SittingPositionSettingViewIntent) {
        when(viewIntent){
            is SittingPositionSettingViewIntent.AbnormalSittingSwitchChanged -> {
                TGLog.i(TAG,"data-flow-onViewIntent->state =${state.abnormalSittingOpened},isChecked =${viewIntent.isChecked}")
                // Intents that match the current state are ignored, so re-delivering an unchanged
                // value starts no network write.
                if(viewIntent.isChecked != state.abnormalSittingOpened){
                    setAbnormalSittingChange(viewIntent.isChecked)
                }

            }
            SittingPositionSettingViewIntent.FrequencyOfCheckClick -> {
                updateUiState { copy(frequencyPickerShowing = true) }
            }
            is SittingPositionSettingViewIntent.FrequencyPickerResult -> {
                // Choosing the already selected position sends nothing.
                if(viewIntent.position != state.frequencyOfCheckPosition) {
                    setFrequencyChange(viewIntent.position)
                }
            }
            SittingPositionSettingViewIntent.FrequencyPickerCancel -> {
                updateUiState { copy(frequencyPickerShowing = false) }
            }
            SittingPositionSettingViewIntent.SensitivityOfCheckClick -> {
                updateUiState { copy(sensitivityPickerShowing = true) }
            }
            is SittingPositionSettingViewIntent.SensitivityPickerResult -> {
                // Same guard for sensitivity: only a different position triggers
                // setSensitivityChange.
                if(viewIntent.position != state.sensitivityOfCheckPosition) {
                    setSensitivityChange(viewIntent.position)
                }
            }
            SittingPositionSettingViewIntent.SensitivityPickerCancel -> {
                updateUiState { copy(sensitivityPickerShowing = false) }
            }
            is SittingPositionSettingViewIntent.AbnormalSittingVoicePromptSwitchChanged -> {
                if(viewIntent.isChecked != state.abnormalSittingVoicePromptOpened){
                    setAbnormalSittingVoicePromptSwitchChanged(viewIntent.isChecked)
                }
            }
        }
    }
}
