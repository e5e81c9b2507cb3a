/*
 * Hilt module in the ViewModel component that binds the hotspot repository and hotspot data source
 * interfaces to their default classes. Together they form the repository-to-data-source chain that
 * the hotspot repository factory wires up.
 */
package com.ixdevex.icam.data.deviceconfig.hotspot;

import com.ixdevex.icam.data.deviceconfig.hotspot.source.DefaultDeviceHotspotDataSource;
import com.ixdevex.icam.data.deviceconfig.hotspot.source.DeviceHotspotDataSource;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

import org.jetbrains.annotations.NotNull;

@dagger.Module
@InstallIn({ViewModelComponent.class})
public interface DeviceHotspotModule {
   @Binds
   @NotNull
   DeviceHotspotRepository bindsDeviceHotspotRepository(@NotNull DefaultDeviceHotspotRepository repository);

   @Binds
   @NotNull
   DeviceHotspotDataSource bindsDeviceHotspotInstructDataSource(@NotNull DefaultDeviceHotspotDataSource dataSource);
}
