/*
 * Raw video recording settings, with numeric record-type codes and time values that toExternal
 * turns into labelled entries.
 */
package com.ixdevex.icam.data.devicerecording.configold.model

data class RecordVideoConfig(
    val recordType: Int,
    val recordTypeList: List<Int>,
    val timeMode: RecordVideoTimeMode,
    val timeConfig: List<Int>,
    val maxTime: Int,
    val definitionList: List<String> = emptyList(),
    val definitionIndex: Int
)
