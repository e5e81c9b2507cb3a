/*
 * Hilt module installed in the ViewModel component. It maps each maintenance interface to its
 * default implementation, so code injected there asks for the interfaces only.
 */
package com.ixdevex.icam.data.devicemanage.maintenance;

import com.ixdevex.icam.data.devicemanage.maintenance.source.DefaultDeviceMaintenanceInstructDataSource;
import com.ixdevex.icam.data.devicemanage.maintenance.source.DeviceMaintenanceInstructDataSource;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

import org.jetbrains.annotations.NotNull;

@dagger.Module
@InstallIn(ViewModelComponent.class)
public interface DeviceMaintenanceModule {
    /**
     * A request for DeviceMaintenanceInstructDataSource is served by
     * DefaultDeviceMaintenanceInstructDataSource. Dagger uses that type's own factory to build it.
     */
    @Binds
    @NotNull
    DeviceMaintenanceInstructDataSource bindsDeviceMaintenanceInstructDataSource(@NotNull DefaultDeviceMaintenanceInstructDataSource source);

    /**
     * Lets DefaultDeviceMaintenanceRepository satisfy the repository interface, which in turn
     * pulls the instruct data source bound above.
     */
    @Binds
    @NotNull
    DeviceMaintenanceRepository bindsDeviceMaintenanceRepository(@NotNull DefaultDeviceMaintenanceRepository repository);
}
