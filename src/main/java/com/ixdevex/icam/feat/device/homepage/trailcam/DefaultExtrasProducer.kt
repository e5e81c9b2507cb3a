/*
 * Supplies ViewModel creation extras lazily, using the caller's producer when one was given and
 * otherwise the activity's default creation extras.
 */
package com.ixdevex.icam.feat.device.homepage.trailcam

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class DefaultExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val extrasProducer = extrasProducer
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
