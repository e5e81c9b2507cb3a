/*
 * Hilt bindings, used only in the ViewModel component, that connect the work-mode interfaces to
 * their default implementations. The repository needs a DeviceWorkNetworkDataSource, and the
 * second binding supplies it.
 */
package com.ixdevex.icam.data.deviceconfig.work;

import com.ixdevex.icam.data.deviceconfig.work.source.DefaultDeviceWorkNetworkDataSource;
import com.ixdevex.icam.data.deviceconfig.work.source.DeviceWorkNetworkDataSource;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

import org.jetbrains.annotations.NotNull;

@dagger.Module
@InstallIn({ViewModelComponent.class})
public interface WorkingModule {
   // This binding depends on the one below, because DefaultDeviceWorkRepository's factory asks for
   // a DeviceWorkNetworkDataSource.
   @Binds
   @NotNull
   DeviceWorkRepository bindsDeviceBatteryWorkRepository(@NotNull DefaultDeviceWorkRepository repository);

   @Binds
   @NotNull
   DeviceWorkNetworkDataSource bindsDeviceBatteryWorkInstructDataSource(@NotNull DefaultDeviceWorkNetworkDataSource dataSource);
}
