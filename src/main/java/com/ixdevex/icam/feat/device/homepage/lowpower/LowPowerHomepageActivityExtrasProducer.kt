/*
 * Provides ViewModel creation extras for the low-power homepage, using a given producer first and
 * the activity's defaults otherwise.
 */
package com.ixdevex.icam.feat.device.homepage.lowpower

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class LowPowerHomepageActivityExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // The activity defaults apply only when no producer was passed, since a given producer's
        // result is returned unchanged.
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
