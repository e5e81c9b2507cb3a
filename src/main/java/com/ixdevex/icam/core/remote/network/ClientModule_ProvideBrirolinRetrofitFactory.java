/*
 * Turns the IhomeRetrofit-qualified Retrofit into the BrirolinRetrofit binding by passing it to
 * ClientModule.INSTANCE.provideBrirolinRetrofit. The input comes from the wrapped provider, so
 * each get() first resolves the Ihome Retrofit and then asks the module for the derived one.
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
    "com.ixdevex.icam.core.remote.network.BrirolinRetrofit",
    "com.ixdevex.icam.core.remote.network.IhomeRetrofit"
})
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ClientModule_ProvideBrirolinRetrofitFactory implements Factory<Retrofit> {
  // This provider is resolved on every get(), and the class itself keeps no cached result.
  public final Provider<Retrofit> retrofitProvider;

  public ClientModule_ProvideBrirolinRetrofitFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public Retrofit get() {
    return provideBrirolinRetrofit(retrofitProvider.get());
  }

  public static ClientModule_ProvideBrirolinRetrofitFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new ClientModule_ProvideBrirolinRetrofitFactory(retrofitProvider);
  }

  // Throws if the module method returns null, so consumers of this binding never receive a null
  // Retrofit.
  public static Retrofit provideBrirolinRetrofit(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(ClientModule.INSTANCE.provideBrirolinRetrofit(retrofit));
  }
}
