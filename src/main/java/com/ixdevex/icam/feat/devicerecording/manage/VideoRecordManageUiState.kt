/*
 * Holds the record management screen state; storage info defaults to a Succeed value with both
 * figures zero.
 */
package com.ixdevex.icam.feat.devicerecording.manage

data class VideoRecordManageUiState(
    val isLoading: Boolean = false,
    val resolutionOptions: List<VideoRecordResolutionItem> = listOf(),
    val sdInfo: SDInfoUiState = SDInfoUiState.Succeed(0f, 0f)
)
