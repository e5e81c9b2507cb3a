/*
 * Hilt module that binds both SD-video interfaces to their default classes in the ViewModel and
 * Activity components, so either component can inject them. The repository binding depends on the
 * data source binding, because DefaultSdVideoRepository is constructed with the data source.
 */
package com.ixdevex.icam.data.devicerecording.video;

import com.ixdevex.icam.data.devicerecording.video.source.instruct.DefaultSDVideoInstructDataSource;
import com.ixdevex.icam.data.devicerecording.video.source.instruct.SDVideoInstructDataSource;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ViewModelComponent;

import org.jetbrains.annotations.NotNull;

@dagger.Module
@InstallIn({ViewModelComponent.class, ActivityComponent.class})
public interface VideoModule {

    @Binds
    @NotNull
    SDVideoInstructDataSource providersDefaultSdVideoDeviceDataSource(
            @NotNull DefaultSDVideoInstructDataSource dataSource
    );

    @Binds
    @NotNull
    SDVideoRepository providersDefaultSdVideoRepository(
            @NotNull DefaultSdVideoRepository repository
    );
}
