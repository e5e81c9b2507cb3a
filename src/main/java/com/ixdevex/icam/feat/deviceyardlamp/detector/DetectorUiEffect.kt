package com.ixdevex.icam.feat.deviceyardlamp.detector

sealed interface DetectorUiEffect {
    data class Toast(val msg: String) : DetectorUiEffect
}
