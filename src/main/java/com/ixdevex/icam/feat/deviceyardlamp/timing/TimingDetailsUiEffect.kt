package com.ixdevex.icam.feat.deviceyardlamp.timing

sealed interface TimingDetailsUiEffect {
    data class Toast(val msg: String) : TimingDetailsUiEffect
    object Finish : TimingDetailsUiEffect
}
