/*
 * Hilt module in the ViewModel component that binds the lamp-setting interfaces to their default
 * classes. Injecting LampSettingRepository into a ViewModel therefore yields
 * DefaultLampSettingRepository.
 */
package com.ixdevex.icam.data.device_yardlamp;

import com.ixdevex.icam.data.device_yardlamp.source.local.DefaultLampSettingLocalLocalDataSource;
import com.ixdevex.icam.data.device_yardlamp.source.local.LampSettingLocalDataSource;
import com.ixdevex.icam.data.device_yardlamp.source.remote.DefaultLampSettingRemoteDataSource;
import com.ixdevex.icam.data.device_yardlamp.source.remote.LampSettingRemoteDataSource;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

import org.jetbrains.annotations.NotNull;

@dagger.Module
@InstallIn(ViewModelComponent.class)
public interface LampSettingModule {
    /**
     * The local interface is bound to DefaultLampSettingLocalLocalDataSource, named exactly as
     * shown.
     */
    @Binds
    @NotNull
    LampSettingLocalDataSource providesLampLocalDataSource(@NotNull DefaultLampSettingLocalLocalDataSource dataSource);

    @Binds
    @NotNull
    LampSettingRemoteDataSource providesLampRemoteDataSource(@NotNull DefaultLampSettingRemoteDataSource dataSource);

    @Binds
    @NotNull
    LampSettingRepository providesLampRepository(@NotNull DefaultLampSettingRepository repository);
}
