/*
 * Hilt bindings that map the device-info instruct data source and repository interfaces to their
 * default implementations. They are installed in both the ViewModel and Activity components, so
 * either can inject them, and @Binds returns the implementation instance itself as the interface.
 */
package com.ixdevex.icam.data.devicemanage.info;

import com.ixdevex.icam.data.devicemanage.info.source.DefaultDeviceInfoInstructDataSource;
import com.ixdevex.icam.data.devicemanage.info.source.DeviceInfoInstructDataSource;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ViewModelComponent;

import org.jetbrains.annotations.NotNull;

@dagger.Module
@InstallIn({ViewModelComponent.class, ActivityComponent.class})
public interface DeviceInfoModule {

    @Binds
    @NotNull
    DeviceInfoInstructDataSource bindsDeviceInfoInstructDataSource(
            @NotNull DefaultDeviceInfoInstructDataSource dataSource);


    @Binds
    @NotNull DeviceInfoRepository bindsDeviceInfoRepository(
            @NotNull DefaultDeviceInfoRepository repository);
}
