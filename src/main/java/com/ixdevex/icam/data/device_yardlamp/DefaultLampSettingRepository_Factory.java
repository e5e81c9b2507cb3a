/*
 * Dagger factory that builds DefaultLampSettingRepository from a local and a remote lamp-setting
 * data source. Both come from providers, so each is resolved only when get() runs.
 */
package com.ixdevex.icam.data.device_yardlamp;

import com.ixdevex.icam.data.device_yardlamp.source.local.LampSettingLocalDataSource;
import com.ixdevex.icam.data.device_yardlamp.source.remote.LampSettingRemoteDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Empty metadata means the repository is unscoped and its dependencies are unqualified.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultLampSettingRepository_Factory implements Factory<DefaultLampSettingRepository> {
  public final Provider<LampSettingLocalDataSource> localDataSourceProvider;

  public final Provider<LampSettingRemoteDataSource> remoteDataSourceProvider;

  public DefaultLampSettingRepository_Factory(
      Provider<LampSettingLocalDataSource> localDataSourceProvider,
      Provider<LampSettingRemoteDataSource> remoteDataSourceProvider) {
    this.localDataSourceProvider = localDataSourceProvider;
    this.remoteDataSourceProvider = remoteDataSourceProvider;
  }

  @Override
  public DefaultLampSettingRepository get() {
    // The local source is resolved before the remote one, matching the constructor order.
    return newInstance(localDataSourceProvider.get(), remoteDataSourceProvider.get());
  }

  public static DefaultLampSettingRepository_Factory create(
      Provider<LampSettingLocalDataSource> localDataSourceProvider,
      Provider<LampSettingRemoteDataSource> remoteDataSourceProvider) {
    // Only stores the two providers; no data source is created here.
    return new DefaultLampSettingRepository_Factory(localDataSourceProvider, remoteDataSourceProvider);
  }

  /**
   * Takes both sources directly, bypassing the providers.
   */
  public static DefaultLampSettingRepository newInstance(
      LampSettingLocalDataSource localDataSource,
      LampSettingRemoteDataSource remoteDataSource) {
    return new DefaultLampSettingRepository(localDataSource, remoteDataSource);
  }
}
