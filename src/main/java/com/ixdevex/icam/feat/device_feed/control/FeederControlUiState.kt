/*
 * Immutable snapshot of the feeder control screen's state: loading and online status, voice call,
 * feed amount limit, selection and picker, and the tease and laser flags.
 */
package com.ixdevex.icam.feat.device_feed.control

data class FeederControlUiState(
    val isLoading: Boolean = false,
    val loadingCount: Int = 0,
    val deviceOnline: Boolean = false,
    val isVoiceCallOpened: Boolean = false,
    val maxFeedAmount: Int = 1,
    val selectedAmount: Int = 1,
    val isFeedAmountPickerShowing: Boolean = false,
    val supportTease: Boolean = false,
    val teaseDialogShowing: Boolean = false,
    val laserOn: Boolean = false,
)
