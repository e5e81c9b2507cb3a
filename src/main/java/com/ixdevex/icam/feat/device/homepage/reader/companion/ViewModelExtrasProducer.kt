/*
 * Supplies CreationExtras when a ViewModel is created: the given producer's result if the producer
 * exists and returns non-null, otherwise the activity's default extras.
 */
package com.ixdevex.icam.feat.device.homepage.reader.companion

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class ViewModelExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val factory = extrasProducer?.invoke()
        return if (factory != null) factory else activity.defaultViewModelCreationExtras
    }
}
