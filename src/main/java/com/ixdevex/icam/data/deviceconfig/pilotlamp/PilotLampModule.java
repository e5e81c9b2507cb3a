package com.ixdevex.icam.data.deviceconfig.pilotlamp;

import com.ixdevex.icam.data.deviceconfig.pilotlamp.source.DefaultDevicePilotLampConfigInstructDataSource;
import com.ixdevex.icam.data.deviceconfig.pilotlamp.source.DevicePilotLampConfigInstructDataSource;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

import org.jetbrains.annotations.NotNull;

@dagger.Module
@InstallIn({ViewModelComponent.class})
public interface PilotLampModule {
   @Binds
   @NotNull
   DevicePilotLampConfigRepository bindsDevicePilotLampConfigRepository(@NotNull DefaultDevicePilotLampConfigRepository repository);

   @Binds
   @NotNull
   DevicePilotLampConfigInstructDataSource bindsDevicePilotLampConfigInstructDataSource(@NotNull DefaultDevicePilotLampConfigInstructDataSource source);
}
