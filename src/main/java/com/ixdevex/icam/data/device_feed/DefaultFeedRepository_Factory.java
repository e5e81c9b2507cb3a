/*
 * Dagger factory for DefaultFeedRepository, which takes two FeedRemoteDataSource instances. get()
 * resolves the primary provider first and the secondary one second, because Java evaluates
 * arguments left to right, and then passes both to newInstance. newInstance calls the constructor
 * directly, and create() wraps the two providers.
 */
package com.ixdevex.icam.data.device_feed;

import com.ixdevex.icam.data.device_feed.source.FeedRemoteDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultFeedRepository_Factory implements Factory<DefaultFeedRepository> {
  /**
   * Neither provider has a qualifier (the QualifierMetadata is empty), so primary and secondary
   * both come from the single unqualified FeedRemoteDataSource binding, which FeedModule binds to
   * DefaultFeedRemoteDataSource.
   */
  public final Provider<FeedRemoteDataSource> primaryRemoteDataSourceProvider;

  public final Provider<FeedRemoteDataSource> secondaryRemoteDataSourceProvider;

  public DefaultFeedRepository_Factory(
      Provider<FeedRemoteDataSource> primaryRemoteDataSourceProvider,
      Provider<FeedRemoteDataSource> secondaryRemoteDataSourceProvider) {
    this.primaryRemoteDataSourceProvider = primaryRemoteDataSourceProvider;
    this.secondaryRemoteDataSourceProvider = secondaryRemoteDataSourceProvider;
  }

  @Override
  public DefaultFeedRepository get() {
    // Any reuse between the two sources is decided by the providers, since each get() calls both
    // of them again.
    return newInstance(primaryRemoteDataSourceProvider.get(), secondaryRemoteDataSourceProvider.get());
  }

  public static DefaultFeedRepository_Factory create(
      Provider<FeedRemoteDataSource> primaryRemoteDataSourceProvider,
      Provider<FeedRemoteDataSource> secondaryRemoteDataSourceProvider) {
    return new DefaultFeedRepository_Factory(primaryRemoteDataSourceProvider, secondaryRemoteDataSourceProvider);
  }

  public static DefaultFeedRepository newInstance(FeedRemoteDataSource primaryRemoteDataSource,
      FeedRemoteDataSource secondaryRemoteDataSource) {
    return new DefaultFeedRepository(primaryRemoteDataSource, secondaryRemoteDataSource);
  }
}
