package com.ixdevex.icam.feat.device.homepage.reader.companion

sealed class AiReaderCompanionUiEffect {
    data class Toast(val message: String) : AiReaderCompanionUiEffect()
}
