/*
 * Hilt module in the ViewModel component that binds the Bluetooth repository and remote data
 * source interfaces to their Default implementations. Both bindings are ViewModelScoped, so each
 * ViewModel shares one instance of each.
 */
package com.ixdevex.icam.data.bluetooth;

import com.ixdevex.icam.data.bluetooth.source.BluetoothRemoteDataSource;
import com.ixdevex.icam.data.bluetooth.source.DefaultBluetoothRemoteDataSource;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.scopes.ViewModelScoped;

import org.jetbrains.annotations.NotNull;

@InstallIn(ViewModelComponent.class)
@dagger.Module
public interface BluetoothModule {

    @ViewModelScoped
    @Binds
    @NotNull
    BluetoothRepository provideBluetoothRepository(
            @NotNull DefaultBluetoothRepository repository
    );

    @Binds
    @ViewModelScoped
    @NotNull
    BluetoothRemoteDataSource provideBluetoothRemoteDataSource(
            @NotNull DefaultBluetoothRemoteDataSource remoteDataSource
    );

}
