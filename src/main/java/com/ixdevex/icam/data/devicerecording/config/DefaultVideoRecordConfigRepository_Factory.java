/*
 * Dagger factory for DefaultVideoRecordConfigRepository. It holds a provider of the instruct data
 * source, and each get() builds a new repository from a freshly provided source through
 * newInstance().
 */
package com.ixdevex.icam.data.devicerecording.config;

import com.ixdevex.icam.data.devicerecording.config.source.instruct.VideoRecordConfigInstructDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultVideoRecordConfigRepository_Factory implements Factory<DefaultVideoRecordConfigRepository> {
  /**
   * The repository's single constructor dependency. It is read again on every get().
   */
  public final Provider<VideoRecordConfigInstructDataSource> instructDataSourceProvider;

  public DefaultVideoRecordConfigRepository_Factory(
      Provider<VideoRecordConfigInstructDataSource> instructDataSourceProvider) {
    this.instructDataSourceProvider = instructDataSourceProvider;
  }

  @Override
  public DefaultVideoRecordConfigRepository get() {
    // No caching here. Two get() calls yield two repository objects.
    return newInstance(instructDataSourceProvider.get());
  }

  public static DefaultVideoRecordConfigRepository_Factory create(
      Provider<VideoRecordConfigInstructDataSource> instructDataSourceProvider) {
    return new DefaultVideoRecordConfigRepository_Factory(instructDataSourceProvider);
  }

  /**
   * Constructs the repository from an existing data source, without going through a provider.
   */
  public static DefaultVideoRecordConfigRepository newInstance(
      VideoRecordConfigInstructDataSource instructDataSource) {
    return new DefaultVideoRecordConfigRepository(instructDataSource);
  }
}
