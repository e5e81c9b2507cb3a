/*
 * Hilt module that binds the record-video config interface to DefaultRecordVideoConfigRepository
 * in the ViewModel component, so a view model that asks for the interface gets that class.
 */
package com.ixdevex.icam.data.devicerecording.configold;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

import org.jetbrains.annotations.NotNull;

@dagger.Module
@InstallIn({ViewModelComponent.class})
public interface RecordVideoModule {

    @Binds
    @NotNull
    RecordVideoConfigRepository providesRecordVideoRepository(
            @NotNull DefaultRecordVideoConfigRepository recordVideoRepository
    );
}
