package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

/**
 * Must run inside a coroutine; returns the repository result unchanged.
 */
private suspend fun PetFeederHomePageViewModel.getTaskList(uuid: String) = feedRepository.getTimingTasks(uuid)
