/*
 * Lists the one-off events the courtyard light view model can emit to its screens: text toasts,
 * opening each settings page, editing a schedule at a given list index, and RestoreState.
 */
package com.tg.app.activity.device.settings.courtyardlight

import com.ixdevex.icam.data.deviceconfig.courtyardlight.model.CourtyardLightSchedule

sealed class CourtyardLightEffect {
    data class Toast(val msg: String) : CourtyardLightEffect()
    data class BottomToast(val msg: String) : CourtyardLightEffect()

    object NavOpenEntry : CourtyardLightEffect()
    object NavOpenDetectingSwitch : CourtyardLightEffect()
    object NavOpenScheduleList : CourtyardLightEffect()
    object NavOpenAddSchedule : CourtyardLightEffect()
    data class NavOpenEditSchedule(val index: Int, val schedule: CourtyardLightSchedule) :
        CourtyardLightEffect()

    object RestoreState : CourtyardLightEffect()
}
