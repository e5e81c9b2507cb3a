/*
 * Hilt module in the ViewModel component that maps the highlight interfaces to their default
 * classes. A ViewModel asking for HighlightRepository receives DefaultHighlightRepository.
 */
package com.ixdevex.icam.data.device_highlight;

import com.ixdevex.icam.data.device_highlight.source.DefaultHighlightRemoteDataSource;
import com.ixdevex.icam.data.device_highlight.source.HighlightRemoteDataSource;

import dagger.Binds;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;

import org.jetbrains.annotations.NotNull;

@dagger.Module
@InstallIn(ViewModelComponent.class)
public interface HighlightModule {
    @Binds
    @NotNull
    HighlightRemoteDataSource providersDefaultHighlightDataSource(@NotNull DefaultHighlightRemoteDataSource dataSource);

    @Binds
    @NotNull
    HighlightRepository providersDefaultHighlightRepository(@NotNull DefaultHighlightRepository repository);
}
