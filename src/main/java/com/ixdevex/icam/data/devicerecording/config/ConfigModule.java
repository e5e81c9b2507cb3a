/*
 * Hilt module in the ViewModel component that binds the three video-record configuration
 * interfaces to concrete classes. The three bindings cover the device-instruct source, the
 * MMKV-named local source and the repository. Injection sites depend only on the interfaces.
 */
package com.ixdevex.icam.data.devicerecording.config;

import com.ixdevex.icam.data.devicerecording.config.source.instruct.DefaultVideoRecordConfigInstructDataSource;
import com.ixdevex.icam.data.devicerecording.config.source.instruct.VideoRecordConfigInstructDataSource;
import com.ixdevex.icam.data.devicerecording.config.source.local.MmkvVideoRecordConfigLocalDataSource;
import com.ixdevex.icam.data.devicerecording.config.source.local.VideoRecordConfigLocalDataSource;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

import org.jetbrains.annotations.NotNull;

@dagger.Module
@InstallIn(ViewModelComponent.class)
public interface ConfigModule {
    /**
     * Serves VideoRecordConfigInstructDataSource with DefaultVideoRecordConfigInstructDataSource,
     * which needs a DeviceClient.
     */
    @Binds
    @NotNull
    VideoRecordConfigInstructDataSource bindsVideoRecordConfigInstructDataSource(@NotNull DefaultVideoRecordConfigInstructDataSource source);

    /**
     * Serves the local data source with MmkvVideoRecordConfigLocalDataSource, whose factory takes
     * no dependencies.
     */
    @Binds
    @NotNull
    VideoRecordConfigLocalDataSource bindsVideoRecordConfigLocalDataSource(@NotNull MmkvVideoRecordConfigLocalDataSource source);

    /**
     * Binds the repository. Its factory takes only the instruct data source, so it does not depend
     * on this local binding.
     */
    @Binds
    @NotNull
    VideoRecordConfigRepository bindsVideoRecordConfigRepository(@NotNull DefaultVideoRecordConfigRepository repository);
}
