/*
 * Dagger factory that creates DefaultSdVideoRepository from a provider of the SD-video instruct
 * data source: create builds the factory, get resolves the provider, and newInstance calls the
 * constructor.
 */
package com.ixdevex.icam.data.devicerecording.video;

import com.ixdevex.icam.data.devicerecording.video.source.instruct.SDVideoInstructDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultSdVideoRepository_Factory implements Factory<DefaultSdVideoRepository> {
  /**
   * The provider is resolved on each get, so the graph decides whether the data source is shared
   * or fresh.
   */
  public final Provider<SDVideoInstructDataSource> sdVideoInstructDataSourceProvider;

  public DefaultSdVideoRepository_Factory(
      Provider<SDVideoInstructDataSource> sdVideoInstructDataSourceProvider) {
    this.sdVideoInstructDataSourceProvider = sdVideoInstructDataSourceProvider;
  }

  @Override
  public DefaultSdVideoRepository get() {
    // Each call constructs a new repository, because the factory itself keeps no instance.
    return newInstance(sdVideoInstructDataSourceProvider.get());
  }

  public static DefaultSdVideoRepository_Factory create(
      Provider<SDVideoInstructDataSource> sdVideoInstructDataSourceProvider) {
    return new DefaultSdVideoRepository_Factory(sdVideoInstructDataSourceProvider);
  }

  public static DefaultSdVideoRepository newInstance(
      SDVideoInstructDataSource sdVideoInstructDataSource) {
    return new DefaultSdVideoRepository(sdVideoInstructDataSource);
  }
}
