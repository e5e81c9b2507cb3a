package com.ixdevex.icam.feat.device_setting.detection

sealed interface SignalDetectionUiEffect {
    /** The user is done: the screen hands back its result and closes. */
    object Completed : SignalDetectionUiEffect
}
