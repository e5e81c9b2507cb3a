/*
 * Hilt module in the ViewModel component that binds GeneralRepository to DefaultGeneralRepository.
 * Any ViewModel-scoped injection of the interface therefore resolves to the default class.
 */
package com.ixdevex.icam.data.deviceconfig.di;

import com.ixdevex.icam.data.deviceconfig.general.DefaultGeneralRepository;
import com.ixdevex.icam.data.deviceconfig.general.GeneralRepository;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

import org.jetbrains.annotations.NotNull;

@dagger.Module
@InstallIn({ViewModelComponent.class})
public interface GeneralModule {
   @Binds
   @NotNull
   GeneralRepository bindsDeviceGeneralRepository(@NotNull DefaultGeneralRepository repository);
}
