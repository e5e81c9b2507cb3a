/*
 * Supplies DefaultReadCompanionNetWorkRepository objects to Dagger, each built from two Retrofit
 * instances told apart only by the BrirolinRetrofit and H5Retrofit qualifiers. get() reads both
 * stored providers in Brirolin-then-H5 order and passes them to newInstance, which forwards them
 * in that same order to the repository constructor. create keeps the same argument order when it
 * builds the factory.
 */
package com.ixdevex.icam.data.deviceconfig.reader_companion.repository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import retrofit2.Retrofit;

@ScopeMetadata
@QualifierMetadata({
    "com.ixdevex.icam.core.remote.network.BrirolinRetrofit",
    "com.ixdevex.icam.core.remote.network.H5Retrofit"
})
@DaggerGenerated
public final class DefaultReadCompanionNetWorkRepository_Factory implements Factory<DefaultReadCompanionNetWorkRepository> {
  public final Provider<Retrofit> brirolinRetrofitProvider;

  // Provider for the Retrofit qualified as H5Retrofit; it has the same type as the Brirolin
  // provider, so only field and parameter position tell the two apart.
  public final Provider<Retrofit> h5RetrofitProvider;

  // Order matters here. The first provider must be the Brirolin one and the second the H5 one, and
  // the compiler cannot catch a swap of two Provider<Retrofit> arguments.
  public DefaultReadCompanionNetWorkRepository_Factory(Provider<Retrofit> brirolinRetrofitProvider,
      Provider<Retrofit> h5RetrofitProvider) {
    this.brirolinRetrofitProvider = brirolinRetrofitProvider;
    this.h5RetrofitProvider = h5RetrofitProvider;
  }

  @Override
  public DefaultReadCompanionNetWorkRepository get() {
    return newInstance(brirolinRetrofitProvider.get(), h5RetrofitProvider.get());
  }

  public static DefaultReadCompanionNetWorkRepository_Factory create(
      Provider<Retrofit> brirolinRetrofitProvider, Provider<Retrofit> h5RetrofitProvider) {
    return new DefaultReadCompanionNetWorkRepository_Factory(brirolinRetrofitProvider, h5RetrofitProvider);
  }

  public static DefaultReadCompanionNetWorkRepository newInstance(Retrofit brirolinRetrofit,
      Retrofit h5Retrofit) {
    return new DefaultReadCompanionNetWorkRepository(brirolinRetrofit, h5Retrofit);
  }
}
