/*
 * Supplies CreationExtras for view model creation, returning the given producer's result, or the
 * activity's default extras when no producer was passed.
 */
package com.ixdevex.icam.feat.deviceyardlamp.timing

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

private class TimingTasksExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity,
) : () -> CreationExtras {

    override fun invoke(): CreationExtras = extrasProducer?.invoke()
        ?: activity.defaultViewModelCreationExtras
}
