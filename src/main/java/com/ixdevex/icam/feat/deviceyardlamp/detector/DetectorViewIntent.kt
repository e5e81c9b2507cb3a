package com.ixdevex.icam.feat.deviceyardlamp.detector

sealed interface DetectorViewIntent {
    data class OnInitialize(val uuid: String) : DetectorViewIntent

    data class OnCheckStatus(val isOpen: Boolean) : DetectorViewIntent {
        val isOpened: Boolean get() = isOpen
    }
}
