package com.ixdevex.icam.feat.device.homepage.reader.companion

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.resStr
import com.ixdevex.icam.core.mvi2.MviViewModel
import com.ixdevex.icam.data.common.result.Result
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.CountData
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.LearningInfo
import com.ixdevex.icam.data.deviceconfig.reader_companion.source.ReadCompanionNetWorkRepository
import com.ixdevex.icam.feat.device.homepage.reader.companion.bean.WeekCalendar
import com.tg.data.bean.DeviceItem
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Reading-companion home page: the service state comes from the device's service entrances, the
 * call, study and posture figures from [ReadCompanionNetWorkRepository]. The page's day strip is
 * the last seven days; picking a day shows that day's counts and study time.
 */
@HiltViewModel
class AiReaderCompanionViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: ReadCompanionNetWorkRepository
) : MviViewModel<AiReaderCompanionViewIntent, AiReaderCompanionUiState, AiReaderCompanionUiEffect>(
    AiReaderCompanionUiState()
) {
    private val deviceItem: DeviceItem = savedStateHandle.get<DeviceItem>("ext_device_info") ?: DeviceItem()

    private var countData = CountData()
    private var learningInfo: LearningInfo? = null

    init {
        val today = LocalDate.now()
        val companion = deviceItem.findService(SERVICE_AI)
        val learning = deviceItem.findServiceBySubType(SUB_SERVICE_LEARNING)
        val companionOpen = companion != null && !companion.isNonactivated && !companion.isExpired
        val learnOpen = learning != null && !learning.isNonactivated && !learning.isExpired
        val week = (6 downTo 0).map { daysBack ->
            val date = today.minusDays(daysBack.toLong())
            WeekCalendar(isLocked = !learnOpen && date != today, date = date)
        }
        setState(
            state.copy(
                deviceName = deviceItem.name ?: "",
                cover = deviceItem.image_path,
                isFromShare = deviceItem.isShare(),
                aiCompanionServiceOpen = companionOpen,
                aiCompanionServiceStatus = companion?.text,
                aiCompanionServiceExpireDate = companion?.takeIf { !it.isNonactivated }?.let {
                    resStr(
                        if (it.isExpired) com.welveto.custom.R.string.expiration_date else com.welveto.custom.R.string.ontime_date,
                        it.expirationDate("yyyy/MM/dd")
                    )
                },
                aiLearnServerOpened = learnOpen,
                showLearningArea = companionOpen,
                webUrl = learning?.url?.takeIf { it.isNotBlank() },
                todayDate = today,
                weekDate = week,
                currentWeekPosition = week.lastIndex,
                isLoading = true,
            )
        )
        loadData()
    }

    private fun loadData() = viewModelScope.launch {
        val deviceId = deviceItem.id.toString()
        val uuid = deviceItem.uuid ?: ""
        when (val result = repository.getDoorTypeLastCallTime(deviceId, uuid)) {
            is Result.Success -> {
                val ts = result.data.call_merge
                setState(
                    state.copy(
                        lastCallDate = if (ts <= 0) getResStr(com.welveto.custom.R.string.no_call_logs_available) else dayText(ts),
                        lastCallTime = if (ts <= 0) "" else TIME.format(toDateTime(ts)),
                    )
                )
            }
            is Result.Failed -> showFailure(result)
        }
        when (val result = repository.getLearnDuration(deviceId, uuid)) {
            is Result.Success -> {
                val latest = result.data.maxByOrNull { it.lastLearnDuration }
                if (latest != null && latest.lastLearnDuration > 0) {
                    setState(
                        state.copy(
                            lastLearnDate = dayText(latest.lastLearnDuration),
                            lastLearnTime = TIME.format(toDateTime(latest.lastLearnDuration)),
                            cover = latest.last_image_path.ifEmpty { state.cover },
                        )
                    )
                }
            }
            is Result.Failed -> showFailure(result)
        }
        when (val result = repository.getEventCount(deviceId, uuid)) {
            is Result.Success -> countData = result.data
            is Result.Failed -> showFailure(result)
        }
        when (val result = repository.getDurationHistory(deviceId, uuid)) {
            is Result.Success -> learningInfo = result.data
            is Result.Failed -> showFailure(result)
        }
        setState(
            showDay(state.currentWeekPosition).copy(
                isShowHomeWork = learningInfo?.list.isNullOrEmpty().not(),
                isLoading = false,
            )
        )
    }

    /** The state with [position] of the day strip selected and that day's figures in it. */
    private fun showDay(position: Int): AiReaderCompanionUiState {
        val key = DATE.format(state.weekDate[position].date)
        val seconds = learningInfo?.list?.firstOrNull { it.date == key }?.duration ?: 0
        return state.copy(
            currentWeekPosition = position,
            sitDownCount = countData.enter[key] ?: 0,
            sitIncorrectlyCount = countData.bad_posture[key] ?: 0,
            learnDuration = (seconds / 60).toString(),
        )
    }

    override fun onViewIntent(viewIntent: AiReaderCompanionViewIntent) {
        when (viewIntent) {
            is AiReaderCompanionViewIntent.CalendarClick -> if (viewIntent.position in state.weekDate.indices) {
                setState(showDay(viewIntent.position).copy(weekIndex = viewIntent.position))
            }
            AiReaderCompanionViewIntent.LearningPickerClick -> setState(state.copy(learningPickerShowing = true))
            AiReaderCompanionViewIntent.LearningPickerCancel -> setState(state.copy(learningPickerShowing = false))
        }
    }

    private fun showFailure(failed: Result.Failed) {
        if (failed.msg.isNotEmpty()) setEffect(AiReaderCompanionUiEffect.Toast(failed.msg))
    }

    /** "Today" text for today's stamps, else the yyyy-MM-dd date the page parses back. */
    private fun dayText(seconds: Long): String {
        val date = toDateTime(seconds).toLocalDate()
        return if (date == LocalDate.now()) getResStr(com.welveto.custom.R.string.doorbell_today) else DATE.format(date)
    }

    private fun toDateTime(seconds: Long) = Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDateTime()

    private companion object {
        const val SERVICE_AI = "CLOUD_SERVICE_AI"
        const val SUB_SERVICE_LEARNING = "CLOUD_SERVICE_AI_LEARNING"
        val DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
    }
}
