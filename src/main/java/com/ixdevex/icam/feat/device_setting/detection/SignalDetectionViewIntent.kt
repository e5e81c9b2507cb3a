package com.ixdevex.icam.feat.device_setting.detection

sealed interface SignalDetectionViewIntent {
    object CompletedClick : SignalDetectionViewIntent
    object RefreshClick : SignalDetectionViewIntent
    object PauseLoadVideo : SignalDetectionViewIntent
}
