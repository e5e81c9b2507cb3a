/*
 * Supplies DefaultEnterSitNetWorkRepository objects to Dagger. get() pulls a Retrofit from the
 * stored provider and hands it to newInstance, which calls the repository constructor. create
 * builds the factory around a provider. newInstance lets a caller skip the provider when it
 * already holds a Retrofit.
 */
package com.ixdevex.icam.data.deviceconfig.reader_companion.repository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import retrofit2.Retrofit;

@ScopeMetadata
@QualifierMetadata("com.ixdevex.icam.core.remote.network.BrirolinRetrofit")
@DaggerGenerated
public final class DefaultEnterSitNetWorkRepository_Factory implements Factory<DefaultEnterSitNetWorkRepository> {
  /**
   * Holds the provider for the Retrofit qualified as BrirolinRetrofit in the metadata above; it is
   * read again on every get() rather than once at construction.
   */
  public final Provider<Retrofit> brirolinRetrofitProvider;

  public DefaultEnterSitNetWorkRepository_Factory(Provider<Retrofit> brirolinRetrofitProvider) {
    this.brirolinRetrofitProvider = brirolinRetrofitProvider;
  }

  @Override
  public DefaultEnterSitNetWorkRepository get() {
    return newInstance(brirolinRetrofitProvider.get());
  }

  public static DefaultEnterSitNetWorkRepository_Factory create(
      Provider<Retrofit> brirolinRetrofitProvider) {
    return new DefaultEnterSitNetWorkRepository_Factory(brirolinRetrofitProvider);
  }

  public static DefaultEnterSitNetWorkRepository newInstance(Retrofit brirolinRetrofit) {
    return new DefaultEnterSitNetWorkRepository(brirolinRetrofit);
  }
}
