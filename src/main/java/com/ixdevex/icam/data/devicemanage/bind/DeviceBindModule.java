/*
 * Tells Hilt to satisfy requests for the bind network data source and bind repository interfaces
 * with their default implementations. It is installed in the ViewModel component, so both bindings
 * resolve from ViewModel-scoped injection.
 */
package com.ixdevex.icam.data.devicemanage.bind;

import com.ixdevex.icam.data.devicemanage.bind.source.DefaultDeviceBindNetWorkDataSource;
import com.ixdevex.icam.data.devicemanage.bind.source.DeviceBindNetWorkDataSource;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

import org.jetbrains.annotations.NotNull;

@dagger.Module
@InstallIn(ViewModelComponent.class)
public interface DeviceBindModule {
   @Binds
    @NotNull DeviceBindNetWorkDataSource bindsDeviceBindNetWorkDataSource(
            @NotNull DefaultDeviceBindNetWorkDataSource dataSource);
    @Binds
    @NotNull DeviceBindRepository bindsDeviceBindRepository(@NotNull DefaultDeviceBindRepository repository);

}
