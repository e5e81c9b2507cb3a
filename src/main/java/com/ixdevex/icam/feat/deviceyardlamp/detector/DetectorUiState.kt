package com.ixdevex.icam.feat.deviceyardlamp.detector

/**
 * The yard lamp's detector: [status] 1 on, 0 off, as the device reports it.
 */
data class DetectorUiState(
    val status: Int = 0,
    val loading: Boolean = false,
) {
    val isOpen: Int get() = status
    val isLoading: Boolean get() = loading
}
