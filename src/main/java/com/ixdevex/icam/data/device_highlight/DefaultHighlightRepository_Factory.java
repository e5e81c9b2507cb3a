/*
 * Dagger factory that builds DefaultHighlightRepository from a highlight remote data source taken
 * from a provider.
 */
package com.ixdevex.icam.data.device_highlight;

import com.ixdevex.icam.data.device_highlight.source.HighlightRemoteDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Empty qualifier metadata means the data source is requested without a qualifier.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultHighlightRepository_Factory implements Factory<DefaultHighlightRepository> {
  public final Provider<HighlightRemoteDataSource> remoteDataSourceProvider;

  public DefaultHighlightRepository_Factory(
      Provider<HighlightRemoteDataSource> remoteDataSourceProvider) {
    this.remoteDataSourceProvider = remoteDataSourceProvider;
  }

  @Override
  public DefaultHighlightRepository get() {
    // Each call asks the provider for a data source, then builds a new repository around it.
    return newInstance(remoteDataSourceProvider.get());
  }

  public static DefaultHighlightRepository_Factory create(
      Provider<HighlightRemoteDataSource> remoteDataSourceProvider) {
    // Only stores the provider; nothing is built here.
    return new DefaultHighlightRepository_Factory(remoteDataSourceProvider);
  }

  public static DefaultHighlightRepository newInstance(HighlightRemoteDataSource remoteDataSource) {
    return new DefaultHighlightRepository(remoteDataSource);
  }
}
