/*
 * Hilt module in the ViewModel component that binds DeviceAovRepository to
 * DefaultDeviceAovRepository. Any ViewModel-scoped injection of the interface therefore resolves
 * to the default class.
 */
package com.ixdevex.icam.data.deviceconfig.di;

import com.ixdevex.icam.data.deviceconfig.aov.DefaultDeviceAovRepository;
import com.ixdevex.icam.data.deviceconfig.aov.DeviceAovRepository;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

import org.jetbrains.annotations.NotNull;

@dagger.Module
@InstallIn({ViewModelComponent.class})
public interface AovModule {
   @Binds
   @NotNull
   DeviceAovRepository bindsDeviceAovRepository(@NotNull DefaultDeviceAovRepository repository);
}
