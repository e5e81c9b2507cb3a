package com.ixdevex.icam.data.device_highlight.source;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import retrofit2.Retrofit;

/**
 * The single Retrofit dependency is requested with the BrirolinRetrofit qualifier, so an unqualified
 * Retrofit binding would not satisfy it. Unscoped, so every get() builds a new instance.
 */
@ScopeMetadata
@QualifierMetadata("com.ixdevex.icam.core.remote.network.BrirolinRetrofit")
@DaggerGenerated
public final class DefaultHighlightRemoteDataSource_Factory implements Factory<DefaultHighlightRemoteDataSource> {
  public final Provider<Retrofit> retrofitProvider;

  public DefaultHighlightRemoteDataSource_Factory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DefaultHighlightRemoteDataSource get() {
    return newInstance(retrofitProvider.get());
  }

  public static DefaultHighlightRemoteDataSource_Factory create(
      Provider<Retrofit> retrofitProvider) {
    return new DefaultHighlightRemoteDataSource_Factory(retrofitProvider);
  }

  public static DefaultHighlightRemoteDataSource newInstance(Retrofit retrofit) {
    return new DefaultHighlightRemoteDataSource(retrofit);
  }
}
