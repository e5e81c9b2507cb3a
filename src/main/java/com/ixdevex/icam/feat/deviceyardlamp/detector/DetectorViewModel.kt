/*
 * Runs a lamp detector switch screen. An initialize intent stores the uuid and loads the current
 * status, with loading shown meanwhile. A check-status intent changes the status at once, then
 * sends it. Failed responses restore the state and emit a toast, so initialization should come
 * first.
 */
package com.ixdevex.icam.feat.deviceyardlamp.detector

import androidx.lifecycle.viewModelScope
import com.ixdevex.icam.core.common.ktx.launchIn
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.device_yardlamp.LampSettingRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onEach

@HiltViewModel
class DetectorViewModel @Inject constructor(
    private val lampSettingRepository: LampSettingRepository
) : MviViewModel<DetectorViewIntent, DetectorUiState, DetectorUiEffect>(DetectorUiState()) {
    /**
     * Set only by OnInitialize and read by every later status update.
     */
    private var uuid: String = ""

    private suspend fun updateDetectorSetting(isOpen: Boolean) {
        // Captured before the optimistic change so a failed request can restore it, e.g. 0 goes
        // back to 0 if switching on fails.
        val originStatus = state.status
        // Status is encoded as 1 for open and 0 for closed, the same value sent to the repository.
        setState(state.copy(status = if (isOpen) 1 else 0))
        val response = lampSettingRepository.updateLampDetectorStatus(uuid, if (isOpen) 1 else 0)
        if (!response.isSuccessful) {
            // Roll back the optimistic status change
            setState(state.copy(status = originStatus))
            setEffect(DetectorUiEffect.Toast(response.msg))
        }
    }


    override fun onCollectViewIntent() {
        viewIntent.filterIsInstance<DetectorViewIntent.OnInitialize>().onEach {
            uuid = it.uuid
        }.map {
            setState(state.copy(loading = true))
            lampSettingRepository.getLampDetectorSetting(it.uuid)
        }.launchIn(viewModelScope) {
            if (it.isSuccessful) {
                setState(
                    state.copy(
                        status = it.data.status,
                        loading = false
                    )
                )
            } else {
                setState(state.copy(loading = false))
                setEffect(DetectorUiEffect.Toast(it.msg))
            }
        }
        // mapLatest cancels any update still running when a newer toggle arrives.
        viewIntent.filterIsInstance<DetectorViewIntent.OnCheckStatus>().mapLatest {
            updateDetectorSetting(it.isOpened)
        }.launchIn(viewModelScope)
    }
}
