/*
 * Hilt module in the ViewModel component that binds FeedRepository and FeedRemoteDataSource to
 * their Default implementations. Neither @Binds method has a scope annotation, unlike
 * BluetoothModule.
 */
package com.ixdevex.icam.data.device_feed;

import com.ixdevex.icam.data.device_feed.source.DefaultFeedRemoteDataSource;
import com.ixdevex.icam.data.device_feed.source.FeedRemoteDataSource;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

import org.jetbrains.annotations.NotNull;

@InstallIn(ViewModelComponent.class)
@dagger.Module
public interface FeedModule {

    @Binds
    @NotNull
    FeedRepository providersDefaultFeedRepository(
            @NotNull DefaultFeedRepository repository
    );

    @Binds
    @NotNull
    FeedRemoteDataSource providersDefaultFeedDataSource(
            @NotNull DefaultFeedRemoteDataSource dataSource
    );

}
