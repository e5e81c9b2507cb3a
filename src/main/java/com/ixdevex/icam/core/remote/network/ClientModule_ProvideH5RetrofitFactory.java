/*
 * Builds the H5Retrofit binding from the IhomeRetrofit-qualified Retrofit, in the same way as the
 * Brirolin factory but calling ClientModule.INSTANCE.provideH5Retrofit. The static create() wires
 * in the provider, and get() resolves that provider before delegating, so the Ihome Retrofit and
 * its OkHttpClient are built first.
 */
package com.ixdevex.icam.core.remote.network;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import retrofit2.Retrofit;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata({
    "com.ixdevex.icam.core.remote.network.H5Retrofit",
    "com.ixdevex.icam.core.remote.network.IhomeRetrofit"
})
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ClientModule_ProvideH5RetrofitFactory implements Factory<Retrofit> {
  public final Provider<Retrofit> retrofitProvider;

  public ClientModule_ProvideH5RetrofitFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public Retrofit get() {
    return provideH5Retrofit(retrofitProvider.get());
  }

  public static ClientModule_ProvideH5RetrofitFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new ClientModule_ProvideH5RetrofitFactory(retrofitProvider);
  }

  // Static entry point that works without a factory instance; a null from the module method is
  // rejected with an exception and is not passed on.
  public static Retrofit provideH5Retrofit(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(ClientModule.INSTANCE.provideH5Retrofit(retrofit));
  }
}
