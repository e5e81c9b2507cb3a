package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

import com.tg.data.bean.DeviceItem
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

class DelayedTaskListLoad(
    private val model: PetFeederHomePageViewModel,
    private val item: DeviceItem
) {
    suspend operator fun invoke() {
        // Cancelling the caller during this one-second wait skips the task-list request entirely.
        delay(1.seconds)
        model.getTaskList(item.uuid)
    }
}

/** Started from init for a feeder that is not a tease-pet model. */
internal suspend fun loadTaskListAfterDelay(model: PetFeederHomePageViewModel, item: DeviceItem) =
    DelayedTaskListLoad(model, item)()
