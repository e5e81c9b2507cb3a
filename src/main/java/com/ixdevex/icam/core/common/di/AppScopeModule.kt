package com.ixdevex.icam.core.common.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Qualifier
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * Application-wide scope on the IO dispatcher; it lives as long as the process.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class IOAppScope

@Module
@InstallIn(SingletonComponent::class)
object AppScopeModule {

    /**
     * A failed child does not cancel the scope, so one failed job leaves the others running.
     */
    @IOAppScope
    @Provides
    @Singleton
    fun providesIOAppScope(@IODispatcher dispatcher: CoroutineDispatcher): CoroutineScope =
        CoroutineScope(SupervisorJob() + dispatcher)
}
