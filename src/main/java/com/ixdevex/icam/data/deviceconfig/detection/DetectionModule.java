/*
 * Hilt module installed in the ViewModel component that binds the detection config repository and
 * instruct data source interfaces to their default classes. A ViewModel that injects either
 * interface therefore receives the default implementation, and the repository gets its data source
 * through the second binding.
 */
package com.ixdevex.icam.data.deviceconfig.detection;

import com.ixdevex.icam.data.deviceconfig.detection.source.DefaultDeviceDetectionConfigInstructDataSource;
import com.ixdevex.icam.data.deviceconfig.detection.source.DeviceDetectionConfigInstructDataSource;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

import org.jetbrains.annotations.NotNull;

@dagger.Module
@InstallIn({ViewModelComponent.class})
public interface DetectionModule {
   @Binds
   @NotNull
   DeviceDetectionConfigRepository bindsDeviceDetectionConfigRepository(@NotNull DefaultDeviceDetectionConfigRepository repository);

   @Binds
   @NotNull
   DeviceDetectionConfigInstructDataSource bindsDeviceDetectionConfigInstructDataSource(@NotNull DefaultDeviceDetectionConfigInstructDataSource dataSource);
}
