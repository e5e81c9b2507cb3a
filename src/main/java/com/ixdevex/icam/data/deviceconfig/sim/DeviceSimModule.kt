/*
 * Hilt module installed in ViewModelComponent, so its bindings are resolved per ViewModel. It
 * binds DefaultDeviceSimDataSource and DefaultDeviceSimRepository to their interfaces and supplies
 * a SharedPreferences.
 */
package com.ixdevex.icam.data.deviceconfig.sim

import android.content.Context
import android.content.SharedPreferences
import com.ixdevex.icam.data.deviceconfig.sim.source.DefaultDeviceSimDataSource
import com.ixdevex.icam.data.deviceconfig.sim.source.DeviceSimDataSource
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.qualifiers.ApplicationContext

@Module
@InstallIn(ViewModelComponent::class)
interface DeviceSimModule {

    @Binds
    fun bindsDeviceSimInstructDataSource(
        source: DefaultDeviceSimDataSource
    ): DeviceSimDataSource

    companion object {
        @Provides
        fun provideSimSettingsSharedPreferences(@ApplicationContext context: Context): SharedPreferences {
            // This provider is unqualified and unscoped, so each injection opens the app-private
            // "sim_settings" file again.
            return context.getSharedPreferences("sim_settings", Context.MODE_PRIVATE)
        }
    }

    @Binds
    fun bindsDeviceSimRepository(repository: DefaultDeviceSimRepository): DeviceSimRepository
}
