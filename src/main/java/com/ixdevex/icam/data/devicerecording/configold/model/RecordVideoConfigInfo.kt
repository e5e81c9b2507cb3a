/*
 * Display form of the recording settings: each record-type code carries two label strings, and
 * each time value carries one label.
 */
package com.ixdevex.icam.data.devicerecording.configold.model

data class RecordVideoConfigInfo(
    val recordType: Int,
    val recordTypeList: List<Triple<Int, String, String>>,
    val timeMode: RecordVideoTimeMode,
    val timeConfig: List<Pair<Int, String>>,
    val maxTime: Int,
    val definitionList: List<String> = emptyList(),
    val definitionIndex: Int
)
