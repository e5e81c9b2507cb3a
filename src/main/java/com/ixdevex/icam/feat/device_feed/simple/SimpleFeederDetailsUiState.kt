package com.ixdevex.icam.feat.device_feed.simple

/**
 * The simple feeder page: the portion choices, whether the device is connected, and whether a
 * feed request is in flight.
 */
data class SimpleFeederDetailsUiState(
    val copiesOptions: List<CopiesItem> = emptyList(),
    val deviceOnline: Boolean = false,
    val isLoading: Boolean = false,
)
