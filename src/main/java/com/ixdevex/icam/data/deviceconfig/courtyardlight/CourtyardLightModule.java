/*
 * Hilt module that binds the courtyard-light interfaces to their default implementations inside
 * the ViewModel component, so view models asking for the data source or repository receive the
 * default classes.
 */
package com.ixdevex.icam.data.deviceconfig.courtyardlight;

import com.ixdevex.icam.data.deviceconfig.courtyardlight.source.CourtyardLightDataSource;
import com.ixdevex.icam.data.deviceconfig.courtyardlight.source.DefaultCourtyardLightDataSource;

import dagger.Binds;
import dagger.Module;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Hilt module binding the courtyard-light data layer.
 */
@Module
@InstallIn({ViewModelComponent.class})
public interface CourtyardLightModule {

    // Binding the data source here lets the repository factory resolve its
    // CourtyardLightDataSource dependency.
    @NotNull
    @Binds
    CourtyardLightDataSource bindsCourtyardLightDataSource(@NotNull DefaultCourtyardLightDataSource implementation);

    @NotNull
    @Binds
    CourtyardLightRepository bindsCourtyardLightRepository(@NotNull DefaultCourtyardLightRepository implementation);
}
