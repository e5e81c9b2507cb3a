/*
 * Backs the video-recording management screen: it reads the camera's recording mode and resolution
 * and its SD card status, lets the user switch between two resolutions, and formats the SD card.
 * Every change is written by copying the current state and passing the copy to setState. User
 * actions enter through onViewIntent and go to private handlers. A resolution change is accepted
 * only after the first read of the mode and resolution has succeeded, because the change is built
 * by copying that stored value.
 */
package com.ixdevex.icam.feat.devicerecording.manage

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.welveto.custom.R
import com.ixdevex.icam.core.common.di.IODispatcher
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.getResStrList
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.devicemanage.info.DefaultDeviceInfoRepository
import com.ixdevex.icam.data.devicemanage.maintenance.DeviceMaintenanceRepository
import com.ixdevex.icam.data.devicerecording.config.VideoRecordConfigRepository
import com.ixdevex.icam.data.devicerecording.config.model.VideoRecordModeAndResolution
import com.ixdevex.icam.data.devicerecording.config.model.VideoRecordResolution
import com.tg.appcommon.android.TGLog
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class VideoRecordManageViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    @IODispatcher
    private val dispatcher: CoroutineDispatcher,
    private val videoRecordConfigRepository: VideoRecordConfigRepository,
    private val deviceInfoRepository: DefaultDeviceInfoRepository,
    private val deviceMaintenanceRepository: DeviceMaintenanceRepository,
) : MviViewModel<VideoRecordManageViewIntent, VideoRecordManageUiState, VideoRecordManageUiEffect>({
    /**
     * The string array is reversed so that index 0 labels HD and index 1 labels SD; the array
     * needs at least two entries or this throws.
     */
    VideoRecordManageUiState(
        resolutionOptions = mutableListOf<VideoRecordResolutionItem>().apply {
            val names = getResStrList(R.array.camera_live_resolution_fhd).reversed()
            add(VideoRecordResolutionItem(names[0], VideoRecordResolution.HD, false))
            add(VideoRecordResolutionItem(names[1], VideoRecordResolution.SD, false))
        }
    )
}) {

    // The `!!` throws if the screen was opened without a DeviceItem under this key.
    val deviceItem = savedStateHandle.get<DeviceItem>("arg_device_item")!!

    init {
        viewModelScope.launch {
            setState(state.copy(isLoading = true))
            // Both reads run concurrently, with the repository calls on the IO dispatcher. Loading
            // clears only after both have finished, whichever order they complete in.
            val fetchVideoRecord = async { fetchVideoRecordInfo() }
            val fetchSdInfo = async { fetchSDInfo() }
            fetchVideoRecord.await()
            fetchSdInfo.await()
            setState(state.copy(isLoading = false))
        }
    }

    // Maps totalSize to a card state: a positive size gives Succeed with the sizes in G, -3 gives
    // Formating, 0 gives NoCard and any other negative value gives ERROR; a failed request gives
    // Failure.
    private suspend fun fetchSDInfo() {
        when (val result = withContext(dispatcher) { deviceInfoRepository.getDeviceSDInfo(deviceItem.uuid) }) {
            is Result.Failed -> setState(state.copy(sdInfo = SDInfoUiState.Failure))
            is Result.Success -> {
                result.data.let {
                    setState(
                        state.copy(
                            sdInfo = when {
                                it.totalSize > 0 -> {
                                    SDInfoUiState.Succeed(
                                        total = it.getSdTotalSizeG(),
                                        free = it.getSdFreeSizeG()
                                    )
                                }

                                else -> {
                                    when (it.totalSize) {
                                        -3 -> SDInfoUiState.Formating
                                        0 -> SDInfoUiState.NoCard
                                        else -> SDInfoUiState.ERROR
                                    }
                                }
                            }
                        )
                    )
                }
            }
        }
    }

    // Holds the last mode and resolution confirmed by the device; it is set only by a successful
    // read or a successful update.
    private lateinit var videoRecordModeAndResolution: VideoRecordModeAndResolution

    private suspend fun fetchVideoRecordInfo() {
        when (val result = withContext(dispatcher) { videoRecordConfigRepository.getVideoRecordModeAndResolution(deviceItem.uuid) }) {
            is Result.Failed -> {
                // HD is shown as checked, but the stored config stays uninitialized, so later
                // resolution taps are ignored by the guard in updateVideoRecordResolution.
                updateCheckedVideoRecordResolutionState(resolution = VideoRecordResolution.HD)
                sendUiEffect(VideoRecordManageUiEffect.Toast(getResStr(R.string.read_set_fail)))
            }

            is Result.Success -> {
                videoRecordModeAndResolution = result.data
                updateCheckedVideoRecordResolutionState(videoRecordModeAndResolution.resolution)
            }
        }
    }

    private var mUpdateResolutionJob: Job? = null

    // Checks the tapped option first and compares it with the confirmed resolution; a request is
    // sent only when they differ. For example, with HD confirmed, a tap on position 1 selects SD
    // and sends an update. On failure the check reverts to the confirmed value.
    private fun updateVideoRecordResolution(position: Int) {
        if (!::videoRecordModeAndResolution.isInitialized) return
        // Cancelling the earlier job stops a pending update from applying its result over this
        // newer selection.
        mUpdateResolutionJob?.cancel()
        setState(state.copy(isLoading = true))
        updateCheckedVideoRecordResolutionState(position)

        // The position indexes resolutionOptions directly, so a position outside 0 and 1 throws.
        val checkedResolution = state.resolutionOptions[position].resolution
        // Tapping the option that is already confirmed only clears loading; no request is sent.
        if (checkedResolution == videoRecordModeAndResolution.resolution) {
            setState(state.copy(isLoading = false))
            return
        }
        mUpdateResolutionJob = viewModelScope.launch {
            // Only the resolution changes; the recording mode keeps the confirmed value.
            val newVideoRecordModeAndResolution = videoRecordModeAndResolution.copy(resolution = checkedResolution)
            when (videoRecordConfigRepository.updateVideoRecordModeAndResolution(deviceItem.uuid, newVideoRecordModeAndResolution)) {
                is Result.Failed -> {
                    updateCheckedVideoRecordResolutionState(videoRecordModeAndResolution.resolution)
                }

                is Result.Success -> {
                    videoRecordModeAndResolution = newVideoRecordModeAndResolution
                }
            }
            setState(state.copy(isLoading = false))
        }
    }

    // Checks only the item at this index; every other item is unchecked.
    private fun updateCheckedVideoRecordResolutionState(position: Int) = setState(
        state.copy(resolutionOptions = state.resolutionOptions.mapIndexed { index, item ->
            item.copy(isChecked = index == position)
        })
    )

    // Checks each item whose resolution equals the given value; if none match, no item is checked.
    private fun updateCheckedVideoRecordResolutionState(resolution: VideoRecordResolution) = setState(
        state.copy(resolutionOptions = state.resolutionOptions.map {
            it.copy(isChecked = it.resolution == resolution)
        })
    )

    // Formatting counts as successful only when the call succeeds and its data reports
    // isSuccessful. On success the SD info is read again so the new card state shows before
    // loading clears.
    private fun formatSdDisk() {
        viewModelScope.launch {
            setState(state.copy(isLoading = true))
            val result = deviceMaintenanceRepository.formatSDDisk(deviceItem.uuid)
            if (result is Result.Success && result.data.isSuccessful) {
                TGLog.d("格式化", result.toString())
                sendUiEffect(VideoRecordManageUiEffect.Toast(getResStr(R.string.format_success)))
                fetchSDInfo()
            } else {
                sendUiEffect(VideoRecordManageUiEffect.Toast(getResStr(R.string.format_failed)))
            }
            setState(state.copy(isLoading = false))
        }
    }

    // The when covers both intent types, and each branch returns the result of a handler that
    // launches its own work.
    override fun onViewIntent(viewIntent: VideoRecordManageViewIntent) = when (viewIntent) {
        is VideoRecordManageViewIntent.ResolutionOptionsClick -> {
            updateVideoRecordResolution(viewIntent.position)
        }

        VideoRecordManageViewIntent.DiskFormattingClick -> {
            formatSdDisk()
        }
    }
}
