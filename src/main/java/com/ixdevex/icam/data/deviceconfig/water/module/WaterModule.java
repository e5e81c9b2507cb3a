/*
 * Tells Hilt to supply DefaultWaterRepository wherever WaterRepository is injected, in both the
 * ViewModel and Activity components.
 */
package com.ixdevex.icam.data.deviceconfig.water.module;

import com.ixdevex.icam.data.deviceconfig.water.repository.DefaultWaterRepository;
import com.ixdevex.icam.data.deviceconfig.water.source.WaterRepository;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ViewModelComponent;

import org.jetbrains.annotations.NotNull;

@dagger.Module
@InstallIn({ViewModelComponent.class, ActivityComponent.class})
public interface WaterModule {
   // The method has no body: Dagger links the parameter type directly to the returned interface
   // type.
   @Binds
   @NotNull
   WaterRepository bindsWaterRepository(@NotNull DefaultWaterRepository repository);
}
