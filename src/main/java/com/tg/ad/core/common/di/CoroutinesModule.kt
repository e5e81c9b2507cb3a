package com.tg.ad.core.common.di

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * The ad core's entry in the singleton graph. The shipped component takes no binding from it.
 */
@Module
@InstallIn(SingletonComponent::class)
object CoroutinesModule
