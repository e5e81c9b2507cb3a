/*
 * Supplies CreationExtras for a view model: it uses the given producer's result when a producer
 * exists, and otherwise the activity's default creation extras.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

class PetFeederHomePageActivityExtras(
    private val extrasProducer: (() -> androidx.lifecycle.viewmodel.CreationExtras)?,
    private val owner: androidx.activity.ComponentActivity
) : () -> androidx.lifecycle.viewmodel.CreationExtras {
    override fun invoke(): androidx.lifecycle.viewmodel.CreationExtras {
        return extrasProducer?.invoke() ?: owner.defaultViewModelCreationExtras
    }
}
