/*
 * Converts raw recording settings into display form by attaching resource strings to each
 * record-type code and each time value. Every other field is copied unchanged.
 */
@file:JvmName("RecordVideoConfigInfoKt")

package com.ixdevex.icam.data.devicerecording.configold.model

import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.resStr

/**
 * Both map calls keep list order and length, so positions still match the raw settings.
 */
fun RecordVideoConfig.toExternal() =
    RecordVideoConfigInfo(
        recordType = recordType,
        recordTypeList =
            recordTypeList.map {
                // Codes 0 through 3 get a title and subtitle pair. Any other code keeps its number
                // with two empty strings, so it still appears in the list.
                when (it) {
                    0 -> Triple(
                        it,
                        getResStr(R.string.text_mode_close),
                        getResStr(R.string.text_submode_close)
                    )

                    // Code 1 takes the mode_2 strings and code 2 takes the mode_1 strings, so the
                    // number in a code and its resource suffix differ.
                    1 -> Triple(
                        it,
                        getResStr(R.string.text_mode_2),
                        getResStr(R.string.text_submode_2)
                    )

                    2 -> Triple(
                        it,
                        getResStr(R.string.text_mode_1),
                        getResStr(R.string.text_submode_1)
                    )

                    3 -> Triple(
                        it,
                        getResStr(R.string.settings_night_vision_auto),
                        getResStr(R.string.txt_video_mode_auto_tip)
                    )

                    else -> Triple(it, "", "")
                }
            },
        timeMode = timeMode,
        timeConfig =
            timeConfig.map {
                // The number stays as the pair's first element. For 30, resStr receives "30"
                // joined with the second string.
                it to
                    resStr(
                        R.string.settings_times_awake,
                        it.toString() + getResStr(R.string.second)
                    )
            },
        maxTime = maxTime,
        definitionList = definitionList,
        definitionIndex = definitionIndex
    )
