/*
 * Dagger factory that builds DefaultFeedRemoteDataSource from a DeviceClient and a Retrofit
 * instance. Both are pulled from providers only when get() runs, so their creation is deferred
 * until a data source is needed.
 */
package com.ixdevex.icam.data.device_feed.source;

import com.ixdevex.icam.core.remote.instruct.DeviceClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import retrofit2.Retrofit;

/**
 * Empty scope metadata means unscoped, so every get() builds a new data source. A dependency is
 * requested with the BrirolinRetrofit qualifier, so that qualified binding must exist.
 */
@ScopeMetadata
@QualifierMetadata("com.ixdevex.icam.core.remote.network.BrirolinRetrofit")
@DaggerGenerated
public final class DefaultFeedRemoteDataSource_Factory implements Factory<DefaultFeedRemoteDataSource> {
  /**
   * Resolved on each get(); it returns a shared client only if its own binding is scoped.
   */
  public final Provider<DeviceClient> clientProvider;

  public final Provider<Retrofit> retrofitProvider;

  public DefaultFeedRemoteDataSource_Factory(Provider<DeviceClient> clientProvider,
      Provider<Retrofit> retrofitProvider) {
    this.clientProvider = clientProvider;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DefaultFeedRemoteDataSource get() {
    // Providers are called in argument order, client first, then Retrofit.
    return newInstance(clientProvider.get(), retrofitProvider.get());
  }

  /**
   * Only wraps the providers; nothing is resolved until get().
   */
  public static DefaultFeedRemoteDataSource_Factory create(
      Provider<DeviceClient> clientProvider, Provider<Retrofit> retrofitProvider) {
    return new DefaultFeedRemoteDataSource_Factory(clientProvider, retrofitProvider);
  }

  /**
   * Skips the providers, for callers that already hold both dependencies.
   */
  public static DefaultFeedRemoteDataSource newInstance(DeviceClient client, Retrofit retrofit) {
    return new DefaultFeedRemoteDataSource(client, retrofit);
  }
}
