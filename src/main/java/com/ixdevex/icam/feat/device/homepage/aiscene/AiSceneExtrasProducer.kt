/*
 * Acts as a plain function, so it can be passed wherever a CreationExtras producer lambda is
 * expected.
 */
package com.ixdevex.icam.feat.device.homepage.aiscene

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * viewModels 委托的 [CreationExtras] 提供者：优先使用 extrasProducer，否则使用 Activity 的默认值
 */
internal class AiSceneExtrasProducer(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    /**
     * A producer that returns null also falls back.
     */
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
