/*
 * Suspending shortcut that fetches a device's timed feeding tasks from the view model's
 * repository.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

internal suspend fun PetFeederHomePageViewModel.fetchTaskResult(uuid: String) = feedRepository.getTimingTasks(uuid)
