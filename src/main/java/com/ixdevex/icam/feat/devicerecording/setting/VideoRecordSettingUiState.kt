/*
 * Holds the recording settings screen state as one immutable value: the record type and its
 * options, the time mode with its limit and choices, the definition list with a selected index,
 * and a loading flag. Integer fields start at -1 and lists start empty. The getters below only
 * expose these fields under other names and store nothing of their own.
 */
package com.ixdevex.icam.feat.devicerecording.setting

import com.ixdevex.icam.data.devicerecording.configold.model.RecordVideoTimeMode

data class VideoRecordSettingUiState(
    val recordType: Int = -1,
    val recordTypeList: List<Triple<Int, String, String>> = emptyList(),
    val isTypeDialogShowing: Boolean = false,
    val timeMode: RecordVideoTimeMode = RecordVideoTimeMode.NONSUPPORT,
    val maxTime: Int = -1,
    val timeConfig: List<Pair<Int, String>> = listOf(),
    val definitionList: List<String> = listOf(),
    val definitionIndex: Int = -1,
    val isLoading: Boolean = false
) {
    // The setting screen reads the same fields under these names.
    val recordTypeSelect: Int get() = recordType
    val recordTypeOptions: List<Triple<Int, String, String>> get() = recordTypeList
    val recordTypeDialogLoading: Boolean get() = isTypeDialogShowing
    /**
     * Reads the same recordType as recordTypeSelect, so the inline choice and the dialog choice
     * cannot differ.
     */
    val recordTypeDialogSelect: Int get() = recordType
    val recordTypeDialogOptions: List<Triple<Int, String, String>> get() = recordTypeList
    val timeSelect: Int get() = recordType
    /**
     * Returns maxTime, which stays -1 unless it is set.
     */
    val timeSelectSecondOfRange: Int get() = maxTime
    val timeOptionsSecondOfList: List<Pair<Int, String>> get() = timeConfig
    val definitionOptions: List<String> get() = definitionList
    /**
     * The default of -1 matches no entry in definitionOptions until an index is set.
     */
    val definitionSelect: Int get() = definitionIndex
}
