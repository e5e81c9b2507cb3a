/*
 * Lists the actions the courtyard light screen can request, as a sealed hierarchy so that a when
 * expression over it must cover every case. Requests without a payload are singleton objects.
 * Requests that need input are data classes carrying the values, such as a brightness level, a
 * schedule's position, its from and to times, or a repeat value.
 */
package com.tg.app.activity.device.settings.courtyardlight

import com.ixdevex.icam.data.common.model.device.Time
import com.ixdevex.icam.data.deviceconfig.courtyardlight.model.CourtyardLightSchedule

sealed class CourtyardLightViewIntent {
    object GetLightOpenState : CourtyardLightViewIntent()
    object GetAutoOpenState : CourtyardLightViewIntent()
    object GetBrightness : CourtyardLightViewIntent()
    object OpenEntry : CourtyardLightViewIntent()
    object OpenScheduleList : CourtyardLightViewIntent()
    object OpenDetectingSwitch : CourtyardLightViewIntent()
    object RefreshTimeList : CourtyardLightViewIntent()
    object OpenAddSchedule : CourtyardLightViewIntent()
    data class UpdateScheduleState(val index: Int, val isEnabled: Boolean) : CourtyardLightViewIntent()
    data class SetBrightness(val brightness: Int) : CourtyardLightViewIntent()
    data class SetLightOpenState(val isOpen: Boolean) : CourtyardLightViewIntent()
    data class SetAutoOpenState(val isAutoOpenState: Boolean) : CourtyardLightViewIntent()
    data class OpenEditSchedule(val index: Int, val schedule: CourtyardLightSchedule) : CourtyardLightViewIntent()
    data class AddSchedule(val from: Time, val to: Time, val repeat: Int) : CourtyardLightViewIntent()
    data class UpdateSchedule(val index: Int, val from: Time, val to: Time, val repeat: Int) : CourtyardLightViewIntent()
    /**
     * Takes a list of indices, so several schedules can be removed in one request.
     */
    data class DeleteSchedules(val indices: List<Int>) : CourtyardLightViewIntent()
}
